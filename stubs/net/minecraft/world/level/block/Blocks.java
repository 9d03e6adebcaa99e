// Stand-in for Minecraft Blocks: the vanilla blocks the mod and a run need, registered as minecraft:<name>.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.FurnaceBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;

public class Blocks {
    /**
     * Apart from the chest and the furnace, each block here is a plain Block with default
     * properties, while the game uses its own classes, such as AirBlock, DropExperienceBlock for
     * the coal ores and IceBlock for ice.
     */
    public static final Block AIR = register("air", new Block(Properties.of()));
    public static final Block STONE = register("stone", new Block(Properties.of()));
    public static final Block DIRT = register("dirt", new Block(Properties.of()));
    public static final Block CHEST = register("chest", new ContainerBlock(ChestBlockEntity::new));
    public static final Block FURNACE = register("furnace", new ContainerBlock(FurnaceBlockEntity::new));
    public static final Block COAL_ORE = register("coal_ore", new Block(Properties.of()));
    public static final Block DEEPSLATE_COAL_ORE = register("deepslate_coal_ore", new Block(Properties.of()));
    public static final Block COAL_BLOCK = register("coal_block", new Block(Properties.of()));
    public static final Block ICE = register("ice", new Block(Properties.of()));
    public static final Block PACKED_ICE = register("packed_ice", new Block(Properties.of()));
    public static final Block BLUE_ICE = register("blue_ice", new Block(Properties.of()));

    private static Block register(String name, Block block) {
        BuiltInRegistries.BLOCK.register(ResourceLocation.withDefaultNamespace(name), block);
        return block;
    }

    // The chest and the furnace: blocks holding a container block entity (no menus or smelting here)
    private static class ContainerBlock extends Block implements EntityBlock {
        private final BlockEntityType.BlockEntitySupplier<?> factory;

        ContainerBlock(BlockEntityType.BlockEntitySupplier<?> factory) {
            super(Properties.of());
            this.factory = factory;
        }

        @Override
        public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
            return factory.create(pos, state);
        }
    }
}
