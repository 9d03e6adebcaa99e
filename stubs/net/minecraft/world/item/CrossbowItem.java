// Stand-in for Minecraft CrossbowItem: the item kind the mod tests for with instanceof.
package net.minecraft.world.item;

public class CrossbowItem extends Item {
    public CrossbowItem(Item.Properties properties) {
        super(properties);
    }
}
