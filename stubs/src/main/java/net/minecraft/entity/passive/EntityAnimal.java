// Stand-in for Minecraft 1.7.10 (with Forge's additions), written for this project: not the game's code.
package net.minecraft.entity.passive;

import net.minecraft.entity.EntityLiving;
import net.minecraft.world.World;

/** A passive animal. */
public class EntityAnimal extends EntityLiving {
    public EntityAnimal(World world) {
        super(world);
    }
}
