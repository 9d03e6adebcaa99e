/*
 * Item carrying a fixed upgrade-kind flag and a tier, both set at construction and read through
 * two getters.
 */
package com.example.javamode;

import net.minecraft.world.item.Item;

// Generator upgrade: speed (slot 0) or energy storage (slot 1), tiers 1-3
public class SchematicItem extends Item {
    /**
     * A value of false means the storage kind.
     */
    private final boolean speed;
    private final int tier;

    public SchematicItem(Properties properties, boolean speed, int tier) {
        super(properties);
        this.speed = speed;
        this.tier = tier;
    }

    public boolean isSpeed() {
        return speed;
    }

    public int getTier() {
        return tier;
    }
}
