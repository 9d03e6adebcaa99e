// Stand-in for Minecraft DiggerItem: the item kind the mod tests for with instanceof.
package net.minecraft.world.item;

public class DiggerItem extends Item {
    public DiggerItem(Item.Properties properties) {
        super(properties);
    }
}
