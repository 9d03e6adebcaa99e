// Stand-in for Minecraft ShearsItem: the item kind the mod tests for with instanceof.
package net.minecraft.world.item;

public class ShearsItem extends Item {
    public ShearsItem(Item.Properties properties) {
        super(properties);
    }
}
