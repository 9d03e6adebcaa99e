// Stand-in for Minecraft MaceItem: the item kind the mod tests for with instanceof.
package net.minecraft.world.item;

public class MaceItem extends Item {
    public MaceItem(Item.Properties properties) {
        super(properties);
    }
}
