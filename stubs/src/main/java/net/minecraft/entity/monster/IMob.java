// Stand-in for Minecraft 1.7.10 (with Forge's additions), written for this project: not the game's code.
package net.minecraft.entity.monster;

/** Marks hostile mobs. */
public interface IMob {
}
