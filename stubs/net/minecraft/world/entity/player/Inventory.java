// Stand-in for Minecraft Inventory: 36 main slots (0-8 hotbar), 4 armor (36-39), offhand (40).
package net.minecraft.world.entity.player;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public final List<ItemStack> items = Arrays.asList(filled(36));
    public final List<ItemStack> armor = Arrays.asList(filled(4));
    public final List<ItemStack> offhand = Arrays.asList(filled(1));
    private final List<List<ItemStack>> compartments = List.of(items, armor, offhand);
    public int selected;
    public final Player player;

    public Inventory(Player player) {
        this.player = player;
    }

    private static ItemStack[] filled(int n) {
        ItemStack[] a = new ItemStack[n];
        Arrays.fill(a, ItemStack.EMPTY);
        return a;
    }

    public ItemStack getSelected() {
        return items.get(selected);
    }

    // Merges into matching stacks, then empty main slots; shrinks the stack, true when some went in
    public boolean add(ItemStack stack) {
        int before = stack.getCount();
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
                ItemStack here = items.get(i);
                if (pass == 0 && ItemStack.isSameItemSameComponents(here, stack)) {
                    // Only main slots are tried, unlike Minecraft, which first tries to stack onto
                    // the selected and offhand slots.
                    int move = Math.min(stack.getCount(), Math.min(here.getMaxStackSize(), getMaxStackSize()) - here.getCount());
                    if (move > 0) {
                        here.grow(move);
                        stack.shrink(move);
                    }
                } else if (pass == 1 && here.isEmpty()) {
                    items.set(i, stack.split(Math.min(stack.getMaxStackSize(), getMaxStackSize())));
                }
            }
        }
        return stack.getCount() < before;
    }

    public void tick() {
        for (List<ItemStack> list : compartments) {
            for (int i = 0; i < list.size(); i++) {
                if (!list.get(i).isEmpty()) list.get(i).inventoryTick(player.level(), player, i, selected == i);
            }
        }
    }

    public ListTag save(ListTag tag) {
        for (int i = 0; i < getContainerSize(); i++) {
            if (getItem(i).isEmpty()) continue;
            CompoundTag slot = new CompoundTag();
            // Armor and offhand slots are saved as 36 to 40 here, unlike Minecraft, which numbers
            // them 100 to 103 and 150.
            slot.putByte("Slot", (byte) i);
            tag.add(getItem(i).save(player.registryAccess(), slot));
        }
        return tag;
    }

    public void load(ListTag tag) {
        clearContent();
        HolderLookup.Provider registries = player.registryAccess();
        for (int i = 0; i < tag.size(); i++) {
            CompoundTag slot = tag.getCompound(i);
            setItem(slot.getByte("Slot") & 255, ItemStack.parseOptional(registries, slot));
        }
    }

    // Global slot index -> its compartment and index
    private List<ItemStack> listOf(int slot) {
        return slot < 36 ? items : slot < 40 ? armor : offhand;
    }

    private int indexOf(int slot) {
        return slot < 36 ? slot : slot < 40 ? slot - 36 : 0;
    }

    @Override
    public int getContainerSize() {
        return 41;
    }

    @Override
    public boolean isEmpty() {
        return compartments.stream().allMatch(l -> l.stream().allMatch(ItemStack::isEmpty));
    }

    @Override
    public ItemStack getItem(int slot) {
        return listOf(slot).get(indexOf(slot));
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        listOf(slot).set(indexOf(slot), stack);
    }

    @Override
    public void setChanged() {
    }

    @Override
    public boolean stillValid(Player player) {
        // Always true here, unlike Minecraft, which is false once the player is removed or too far
        // away.
        return true;
    }

    @Override
    public void clearContent() {
        compartments.forEach(l -> Collections.fill(l, ItemStack.EMPTY));
    }
}
