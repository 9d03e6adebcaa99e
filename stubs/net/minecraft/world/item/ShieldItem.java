// Stand-in for Minecraft ShieldItem: the item kind the mod tests for with instanceof.
package net.minecraft.world.item;

public class ShieldItem extends Item {
    public ShieldItem(Item.Properties properties) {
        super(properties);
    }
}
