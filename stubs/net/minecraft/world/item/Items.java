// Stand-in for Minecraft Items: the vanilla items the mod names and a run needs, registered as minecraft:<name>.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class Items {
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item STONE = block("stone", Blocks.STONE, 0);
    public static final Item DIRT = block("dirt", Blocks.DIRT, 0);
    /**
     * Oak planks are a plain Item here, not a BlockItem as in Minecraft, so using them on a block
     * places nothing.
     */
    public static final Item OAK_PLANKS = register("oak_planks", new Item(new Item.Properties()), 300);
    public static final Item CHEST = block("chest", Blocks.CHEST, 300);
    public static final Item FURNACE = block("furnace", Blocks.FURNACE, 0);
    public static final Item COAL_ORE = block("coal_ore", Blocks.COAL_ORE, 0);
    public static final Item DEEPSLATE_COAL_ORE = block("deepslate_coal_ore", Blocks.DEEPSLATE_COAL_ORE, 0);
    public static final Item COAL_BLOCK = block("coal_block", Blocks.COAL_BLOCK, 16000);
    public static final Item ICE = block("ice", Blocks.ICE, 0);
    public static final Item PACKED_ICE = block("packed_ice", Blocks.PACKED_ICE, 0);
    public static final Item BLUE_ICE = block("blue_ice", Blocks.BLUE_ICE, 0);
    public static final Item COAL = register("coal", new Item(new Item.Properties()), 1600);
    public static final Item CHARCOAL = register("charcoal", new Item(new Item.Properties()), 1600);
    public static final Item STICK = register("stick", new Item(new Item.Properties()), 100);
    public static final Item DIAMOND = register("diamond", new Item(new Item.Properties()));
    public static final Item IRON_INGOT = register("iron_ingot", new Item(new Item.Properties()));
    public static final Item SNOWBALL = register("snowball", new Item(new Item.Properties().stacksTo(16)));
    /**
     * Snowballs and buckets are plain Items here, unlike Minecraft's SnowballItem and BucketItem,
     * so using them does nothing.
     */
    public static final Item BUCKET = register("bucket", new Item(new Item.Properties().stacksTo(16)));
    public static final Item WATER_BUCKET = register("water_bucket", new Item(new Item.Properties().stacksTo(1).craftRemainder(BUCKET)));
    public static final Item LAVA_BUCKET = register("lava_bucket", new Item(new Item.Properties().stacksTo(1).craftRemainder(BUCKET)), 20000);
    public static final Item DIAMOND_SWORD = register("diamond_sword", new SwordItem(new Item.Properties().durability(1561)));
    public static final Item DIAMOND_PICKAXE = register("diamond_pickaxe", new PickaxeItem(new Item.Properties().durability(1561)));
    public static final Item BOW = register("bow", new BowItem(new Item.Properties().durability(384)), 300);
    public static final Item SHIELD = register("shield", new ShieldItem(new Item.Properties().durability(336)));
    public static final Item ENCHANTED_BOOK = register("enchanted_book", new EnchantedBookItem(new Item.Properties().stacksTo(1)));

    private static Item block(String name, Block block, int burnTime) {
        return register(name, new BlockItem(block, new Item.Properties()), burnTime);
    }

    private static Item register(String name, Item item) {
        return register(name, item, 0);
    }

    private static Item register(String name, Item item, int burnTime) {
        item.burnTime = burnTime;
        return BuiltInRegistries.ITEM.register(ResourceLocation.withDefaultNamespace(name), item);
    }
}
