// Stand-in for Minecraft EnchantedBookItem: the item kind the mod tests for with instanceof.
package net.minecraft.world.item;

public class EnchantedBookItem extends Item {
    public EnchantedBookItem(Item.Properties properties) {
        super(properties);
    }
}
