// Stand-in for Minecraft 1.7.10 (with Forge's additions), written for this project: not the game's code.
package net.minecraft.entity;

import net.minecraft.util.DamageSource;
import net.minecraft.world.World;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public class EntityLivingBase extends Entity {
    public float health = 20.0F;
    public float maxHealth = 20.0F;

    public EntityLivingBase(World world) {
        super(world);
    }

    public float func_110143_aJ() {
        return health;
    }

    public float func_110138_aP() {
        return maxHealth;
    }

    /**
     * Host side: a hit as the game deals it. The attack and hurt events are posted on the Forge
     * bus, the hurt amount is taken from health, and at zero health the death event follows.
     */
    public boolean attackEntityFrom(DamageSource source, float amount) {
        if (health <= 0.0F) {
            return false;
        }
        MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount));
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        MinecraftForge.EVENT_BUS.post(hurt);
        health = Math.max(0.0F, health - hurt.ammount);
        if (health <= 0.0F) {
            MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source));
        }
        return true;
    }
}
