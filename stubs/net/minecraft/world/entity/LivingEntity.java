// Stand-in for Minecraft LivingEntity: an entity with health that damage lowers.
package net.minecraft.world.entity;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private float health = 20.0f;

    protected LivingEntity(Level level) {
        super(level);
    }

    public float getHealth() {
        return health;
    }

    /**
     * The source is ignored, unlike Minecraft, which also applies armor and invulnerability.
     */
    public boolean hurt(DamageSource source, float amount) {
        if (!isAlive()) return false;
        health = Math.max(0, health - amount);
        return true;
    }

    public boolean isAlive() {
        return health > 0;
    }
}
