// Stand-in for Minecraft PickaxeItem: the item kind the mod tests for with instanceof.
package net.minecraft.world.item;

public class PickaxeItem extends DiggerItem {
    public PickaxeItem(Item.Properties properties) {
        super(properties);
    }
}
