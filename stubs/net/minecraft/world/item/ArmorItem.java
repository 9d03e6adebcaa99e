// Stand-in for Minecraft ArmorItem: the item kind the mod tests for with instanceof.
package net.minecraft.world.item;

public class ArmorItem extends Item {
    public ArmorItem(Item.Properties properties) {
        super(properties);
    }
}
