// Stand-in for Minecraft TridentItem: the item kind the mod tests for with instanceof.
package net.minecraft.world.item;

public class TridentItem extends Item {
    public TridentItem(Item.Properties properties) {
        super(properties);
    }
}
