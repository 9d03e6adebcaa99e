// Stand-in for Minecraft ShovelItem: the item kind the mod tests for with instanceof.
package net.minecraft.world.item;

public class ShovelItem extends DiggerItem {
    public ShovelItem(Item.Properties properties) {
        super(properties);
    }
}
