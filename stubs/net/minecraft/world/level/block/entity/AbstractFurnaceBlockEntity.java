// Stand-in for Minecraft AbstractFurnaceBlockEntity: input 0, fuel 1, output 2 (no smelting here).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public abstract class AbstractFurnaceBlockEntity extends BaseContainerBlockEntity {
    protected AbstractFurnaceBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state, 3);
    }

    // Nothing goes into the output; only fuel into the fuel slot
    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        return slot == 0 || slot == 1 && stack.getBurnTime(null) > 0;
    }
}
