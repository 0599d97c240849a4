// Stand-in for Minecraft 1.7.10 (with Forge's additions), written for this project: not the game's code.
package net.minecraft.entity.player;

import net.minecraft.world.World;

/** The server's player. */
public class EntityPlayerMP extends EntityPlayer {
    public EntityPlayerMP(World world, String name) {
        super(world, name);
    }
}
