// Stand-in for Minecraft 1.7.10, written for this project: not the game's code.
package net.minecraft.util;

import net.minecraft.entity.Entity;

public class DamageSource {
    /** The damage type name. */
    public final String field_76373_n;
    private final Entity directEntity;
    private final Entity responsibleEntity;

    /** directEntity is the projectile, or the attacker itself; responsibleEntity the attacker. */
    public DamageSource(String damageType, Entity directEntity, Entity responsibleEntity) {
        this.field_76373_n = damageType;
        this.directEntity = directEntity;
        this.responsibleEntity = responsibleEntity;
    }

    public Entity func_76346_g() {
        return responsibleEntity;
    }

    public Entity func_76364_f() {
        return directEntity;
    }
}
