// Stand-in for Minecraft 1.7.10 (with Forge's additions), written for this project: not the game's code.
package net.minecraft.entity;

import net.minecraft.world.World;

public class EntityLiving extends EntityLivingBase {
    private EntityLivingBase attackTarget;

    public EntityLiving(World world) {
        super(world);
    }

    public EntityLivingBase func_70638_az() {
        return attackTarget;
    }

    public void setAttackTarget(EntityLivingBase target) {
        this.attackTarget = target;
    }
}
