// Stand-in for Minecraft BowItem: the item kind the mod tests for with instanceof.
package net.minecraft.world.item;

public class BowItem extends Item {
    public BowItem(Item.Properties properties) {
        super(properties);
    }
}
