// Stand-in for Minecraft FishingRodItem: the item kind the mod tests for with instanceof.
package net.minecraft.world.item;

public class FishingRodItem extends Item {
    public FishingRodItem(Item.Properties properties) {
        super(properties);
    }
}
