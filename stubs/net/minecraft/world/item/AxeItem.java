// Stand-in for Minecraft AxeItem: the item kind the mod tests for with instanceof.
package net.minecraft.world.item;

public class AxeItem extends DiggerItem {
    public AxeItem(Item.Properties properties) {
        super(properties);
    }
}
