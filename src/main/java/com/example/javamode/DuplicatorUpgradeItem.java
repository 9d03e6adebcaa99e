/*
 * Item whose upgrade kind and tier are fixed at construction. The three boolean getters each
 * compare the kind, so callers test one upgrade type at a time, and the tier is stored without any
 * range check.
 */
package com.example.javamode;

import net.minecraft.world.item.Item;

// Duplicator upgrade: speed and fuel tiers 1-3, double (yield) tiers 1-6
public class DuplicatorUpgradeItem extends Item {
    public enum Kind { SPEED, FUEL, DOUBLE }

    private final Kind kind;
    private final int tier;

    public DuplicatorUpgradeItem(Properties properties, Kind kind, int tier) {
        super(properties);
        this.kind = kind;
        this.tier = tier;
    }

    public boolean isSpeed() {
        return kind == Kind.SPEED;
    }

    public boolean isFuel() {
        return kind == Kind.FUEL;
    }

    public boolean isDouble() {
        return kind == Kind.DOUBLE;
    }

    public int getTier() {
        return tier;
    }
}
