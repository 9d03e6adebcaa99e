// Stand-in for Minecraft Enchantment: enchantments are data-driven; here one is known by its key (Enchantments).
package net.minecraft.world.item.enchantment;

public final class Enchantment {
    private Enchantment() {
    }
}
