// Stand-in for Minecraft HoeItem: the item kind the mod tests for with instanceof.
package net.minecraft.world.item;

public class HoeItem extends DiggerItem {
    public HoeItem(Item.Properties properties) {
        super(properties);
    }
}
