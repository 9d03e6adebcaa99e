// Stand-in for Minecraft SwordItem: the item kind the mod tests for with instanceof.
package net.minecraft.world.item;

public class SwordItem extends Item {
    public SwordItem(Item.Properties properties) {
        super(properties);
    }
}
