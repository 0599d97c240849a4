// Stand-in for Minecraft 1.7.10 (with Forge's additions), written for this project: not the game's code.
package net.minecraft.entity.player;

public class PlayerCapabilities {
    /** Flying. */
    public boolean field_75100_b;
    /** Creative mode. */
    public boolean field_75098_d;
}
