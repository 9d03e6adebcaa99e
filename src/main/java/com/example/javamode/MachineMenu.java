/*
 * Base container menu that lays out machine slots first, at indices 0 to n-1 and the x positions
 * given, followed by 27 main-inventory slots and 9 hotbar slots. Shift-click moves depend on this
 * index order.
 */
package com.example.javamode;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

// Shared by the generator and upgrade menus: a row of machine slots over the player inventory
abstract class MachineMenu extends AbstractContainerMenu {
    public static final int SLOT_Y = 35;
    public static final int INVENTORY_X = 8, INVENTORY_Y = 84, HOTBAR_Y = 142;

    protected final BlockEntity blockEntity;
    /**
     * Number of machine slots, which is also the boundary between machine and player slot indices.
     */
    private final int machineSlots;

    protected MachineMenu(MenuType<?> type, int containerId, Inventory playerInventory, BlockEntity blockEntity,
                          IItemHandler handler, int... slotX) {
        super(type, containerId);
        this.blockEntity = blockEntity;
        this.machineSlots = slotX.length;
        for (int i = 0; i < slotX.length; i++) {
            addSlot(new SlotItemHandler(handler, i, slotX[i], SLOT_Y));
        }
        for (int row = 0; row < 3; ++row) {
            for (int col = 0; col < 9; ++col) {
                // Player inventory indices 9-35 form the main grid, laid out in 18-pixel cells.
                addSlot(new Slot(playerInventory, 9 + col + row * 9, INVENTORY_X + col * 18, INVENTORY_Y + row * 18));
            }
        }
        for (int col = 0; col < 9; ++col) {
            addSlot(new Slot(playerInventory, col, INVENTORY_X + col * 18, HOTBAR_Y));
        }
    }

    // Machine slots go to the player inventory, the player's items into the machine slots that take them
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        // Filling in reverse from the machine side puts stacks into the hotbar end first. Example
        // with 3 machine slots: slot 1 moves into 3..38, and slot 10 moves into 0..2.
        boolean moved = index < machineSlots
                ? this.moveItemStackTo(stack, machineSlots, this.slots.size(), true)
                : this.moveItemStackTo(stack, 0, machineSlots, false);
        // Returning EMPTY stops the caller's repeat loop, while returning the original copy lets
        // it try again.
        if (!moved) return ItemStack.EMPTY;
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        slot.onTake(player, stack);
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        // 64 is 8 blocks squared, measured from the block's center.
        return !blockEntity.isRemoved() && player.distanceToSqr(
                blockEntity.getBlockPos().getX() + 0.5,
                blockEntity.getBlockPos().getY() + 0.5,
                blockEntity.getBlockPos().getZ() + 0.5) <= 64.0;
    }
}
