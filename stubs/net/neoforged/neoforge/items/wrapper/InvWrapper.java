// Stand-in for NeoForge InvWrapper: a vanilla Container (chest, furnace) seen as an item handler.
package net.neoforged.neoforge.items.wrapper;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * NeoForge's InvWrapper also implements IItemHandlerModifiable, but this one cannot set a slot
 * directly.
 */
public class InvWrapper implements IItemHandler {
    private final Container inv;

    public InvWrapper(Container inv) {
        this.inv = inv;
    }

    @Override
    public int getSlots() {
        return inv.getContainerSize();
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        return inv.getItem(slot);
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (stack.isEmpty()) return ItemStack.EMPTY;
        ItemStack inSlot = inv.getItem(slot);
        if (!inv.canPlaceItem(slot, stack) || !inSlot.isEmpty() && !ItemStack.isSameItemSameComponents(stack, inSlot)) return stack;
        int n = Math.min(stack.getCount(), Math.min(stack.getMaxStackSize(), getSlotLimit(slot)) - inSlot.getCount());
        if (n <= 0) return stack;
        if (!simulate) {
            inv.setItem(slot, stack.copyWithCount(inSlot.getCount() + n));
            inv.setChanged();
        }
        return n == stack.getCount() ? ItemStack.EMPTY : stack.copyWithCount(stack.getCount() - n);
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        ItemStack inSlot = inv.getItem(slot);
        if (amount == 0 || inSlot.isEmpty()) return ItemStack.EMPTY;
        if (simulate) return inSlot.copyWithCount(Math.min(amount, inSlot.getCount()));
        ItemStack taken = inv.removeItem(slot, Math.min(amount, inSlot.getCount()));
        inv.setChanged();
        return taken;
    }

    @Override
    public int getSlotLimit(int slot) {
        return inv.getMaxStackSize();
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        return inv.canPlaceItem(slot, stack);
    }
}
