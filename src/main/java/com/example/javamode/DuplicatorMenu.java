/*
 * Menu for a duplicator block that shows the block entity's input and output slots, a 24-cell
 * read-only grid of the player's researched items, and the player inventory. On the server,
 * broadcastChanges claims research for the viewer and rebuilds the grid from a cached,
 * search-filtered catalog offset by the scroll row. A grid click either picks a duplication target
 * on the block entity or, in erase mode, removes that item from research. Client actions (scroll,
 * erase toggle, undo, stop) travel as menu button ids and are decoded in clickMenuButton. Machine
 * numbers arrive through a 13-entry ContainerData, with 32-bit values split across two 16-bit
 * entries.
 */
package com.example.javamode;

import com.example.javamode.registration.ModMenuTypes;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

/**
 * Menu slot indices: 0 is input, 1 is output, 2–25 is the grid, 26–52 is the main inventory and
 * 53–61 is the hotbar; clicked and quickMoveStack rely on these ranges.
 */
public class DuplicatorMenu extends AbstractContainerMenu implements SearchableMenu, DuplicationLimitSettable, Voidable {
    public static final int INPUT_SLOT_X = 14, INPUT_SLOT_Y = 25;
    public static final int OUTPUT_SLOT_X = 144, OUTPUT_SLOT_Y = 25;

    /**
     * A grid cell at row r and column c is drawn at (GRID_X[c], GRID_Y[r]).
     */
    public static final int[] GRID_X = {38, 57, 76, 94, 113, 132};
    public static final int GRID_Y[] = {59, 78, 96, 115};

    public static final int INVENTORY_X = 8, INVENTORY_Y = 140, HOTBAR_Y = 198;

    private final BlockEntity blockEntity;
    private final IItemHandler itemHandler;
    private final ContainerData data;

    /**
     * Holds one-count display copies that updateGridItems rewrites; the grid slots forbid both
     * placing and taking.
     */
    private final SimpleContainer gridContainer = new SimpleContainer(24);
    private final Player player;

    /**
     * Counted in rows of six cells, so row 2 starts the grid at list entry 12.
     */
    private int scrollRow = 0;
    private String searchQuery = "";
    private int filteredCount = 0;
    private boolean eraseMode = false;
    private java.util.List<ItemStack> cachedFilteredResults = java.util.List.of();
    /**
     * Counts down once per updateGridItems call; setting it to 0 forces a fresh catalog query on
     * the next call.
     */
    private int catalogRefreshTimer = 0;

    public BlockEntity getBlockEntity() { return blockEntity; }

    /**
     * The input slot can be used only when nobody is researching or the researcher is this player;
     * a block entity of another type imposes no limit.
     */
    private boolean canTouchInputSlot() {
        if (blockEntity instanceof DuplicatorBlockEntity duplicatorBE) {
            java.util.UUID claimant = duplicatorBE.getResearchingPlayer();
            return claimant == null || claimant.equals(player.getUUID());
        }
        return true;
    }

    /**
     * Client-side constructor: it reads the block position from the buffer and starts with empty
     * data that the server fills through sync.
     */
    public DuplicatorMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf buf) {
        this(containerId, playerInventory, playerInventory.player.level().getBlockEntity(buf.readBlockPos()),
                new SimpleContainerData(13));
    }

    public DuplicatorMenu(int containerId, Inventory playerInventory, BlockEntity be, ContainerData data) {
        super(ModMenuTypes.DUPLICATOR_MENU.get(), containerId);
        // Fails fast unless the data has at least 13 entries, since the getters read up to index
        // 12.
        checkContainerDataCount(data, 13);
        this.blockEntity = be;
        this.data = data;
        this.player = playerInventory.player;
        // A missing or foreign block entity gets a blank 26-slot handler, so the slot setup below
        // can still run.
        if (be instanceof DuplicatorBlockEntity duplicatorBE) {
            this.itemHandler = duplicatorBE.getItemHandler();
        } else {
            this.itemHandler = new net.neoforged.neoforge.items.ItemStackHandler(26);
        }
        // Data slots are matched between client and server by registration order, so these 13
        // entries and the three custom slots must be added in the same order on both sides.
        addDataSlots(data);
        this.addDataSlot(new DataSlot() {
            @Override public int get() { return scrollRow; }
            @Override public void set(int value) { scrollRow = value; }
        });
        this.addDataSlot(new DataSlot() {
            @Override public int get() { return filteredCount; }
            @Override public void set(int value) { filteredCount = value; }
        });
        this.addDataSlot(new DataSlot() {
            @Override public int get() { return eraseMode ? 1 : 0; }
            @Override public void set(int value) { eraseMode = value != 0; }
        });
        this.addSlot(new SlotItemHandler(itemHandler, 0, INPUT_SLOT_X, INPUT_SLOT_Y) {
            @Override
            public boolean mayPlace(ItemStack stack) { return canTouchInputSlot(); }
            @Override
            public boolean mayPickup(Player player) { return canTouchInputSlot(); }
        });
        this.addSlot(new SlotItemHandler(itemHandler, 1, OUTPUT_SLOT_X, OUTPUT_SLOT_Y));
        // Grid indices run row by row from 0 to 23; row 1, column 2 gives index 8 and menu slot
        // 10.
        int slotIndex = 2;
        for (int row = 0; row < 4; ++row) {
            for (int col = 0; col < 6; ++col) {
                final int idx = slotIndex - 2;
                this.addSlot(new Slot(gridContainer, idx, GRID_X[col], GRID_Y[row]) {
                    @Override public boolean mayPlace(ItemStack stack) { return false; }
                    @Override public boolean mayPickup(Player player) { return false; }
                });
                slotIndex++;
            }
        }
        for (int row = 0; row < 3; ++row) {
            for (int col = 0; col < 9; ++col) {
                // Inventory indices 9–35; row 2, column 3 gives index 30 at x 62, y 176.
                this.addSlot(new Slot(playerInventory, 9 + col + row * 9, INVENTORY_X + col * 18, INVENTORY_Y + row * 18));
            }
        }
        for (int col = 0; col < 9; ++col) {
            // Hotbar indices 0–8 sit in their own row at HOTBAR_Y.
            this.addSlot(new Slot(playerInventory, col, INVENTORY_X + col * 18, HOTBAR_Y));
        }
    }

    /**
     * Joins two 16-bit entries into one int, and the masks stop a negative entry from filling the
     * high bits. For example, low 0x2345 and high 0x0001 give 0x12345, which is 74565.
     */
    public int getEnergy() {
        int low = this.data.get(0) & 0xFFFF;
        int high = this.data.get(1) & 0xFFFF;
        return (high << 16) | low;
    }
    public int getMaxEnergy() {
        int low = this.data.get(2) & 0xFFFF;
        int high = this.data.get(3) & 0xFFFF;
        return (high << 16) | low;
    }
    public int getProgress() { return this.data.get(4); }
    public int getMaxProgress() { return this.data.get(5); }
    public int getEaten() { return this.data.get(6); }
    public int getRequired() { return this.data.get(7); }
    public int getActiveMode() { return this.data.get(8); }
    /**
     * True only when entry 9 is exactly 1.
     */
    public boolean isInputResearched() { return this.data.get(9) == 1; }

    /**
     * The low half comes from entry 10 and the high half from entry 12; entry 11 is not used here.
     * For example, 0x86A0 and 0x0001 give 100000.
     */
    public int getDuplicationLimit() {
        return (this.data.get(10) & 0xFFFF) | ((this.data.get(12) & 0xFFFF) << 16);
    }

    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // Grid slots never reach the default click handling, even when they are empty.
        if (slotId >= 2 && slotId < 26) {
            Slot slot = this.slots.get(slotId);
            if (slot != null && slot.hasItem()) {
                ItemStack target = slot.getItem();
                if (eraseMode) {
                    // The client only plays a sound, while the server removes the research entry
                    // and zeroes the timer so the grid re-queries at once.
                    if (player.level().isClientSide()) {
                        player.playSound(net.minecraft.sounds.SoundEvents.ITEM_BREAK, 0.5F, 1.0F);
                    } else {
                        JavaModeWorldData.removeResearchedItem(player.level(), player.getUUID(), target);
                        this.catalogRefreshTimer = 0;
                        this.updateGridItems();
                    }
                } else {
                    if (player.level().isClientSide())
                        player.playSound(net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK.value(), 0.5F, 1.0F);
                    if (this.blockEntity instanceof DuplicatorBlockEntity duplicatorBE) {
                        // A plain click asks for 64 and a right click (button 1) asks for 1.
                        // Shift-click is checked first, so a shift right-click asks for 10.
                        int limit = 64;
                        if (clickType == ClickType.QUICK_MOVE) limit = 10;
                        else if (button == 1) limit = 1;
                        duplicatorBE.selectDuplicationTarget(target, limit);
                    }
                }
            }
            return;
        }
        super.clicked(slotId, button, clickType, player);
    }

    @Override
    public boolean stillValid(Player player) {
        // A null block entity always counts as valid; otherwise the block must still exist and the
        // player must be within 8 blocks (64 is 8 squared) of its centre.
        return this.blockEntity == null || !this.blockEntity.isRemoved() && player.distanceToSqr(
                this.blockEntity.getBlockPos().getX() + 0.5,
                this.blockEntity.getBlockPos().getY() + 0.5,
                this.blockEntity.getBlockPos().getZ() + 0.5) <= 64.0;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        ItemStack result = ItemStack.EMPTY;
        Slot slot = this.slots.get(index);
        if (slot != null && slot.hasItem()) {
            ItemStack slotStack = slot.getItem();
            result = slotStack.copy();
            if (index < 2) {
                if (!this.moveItemStackTo(slotStack, 26, 62, true)) return ItemStack.EMPTY;
            } else if (index < 26) {
                return ItemStack.EMPTY;
            } else {
                if (!this.moveItemStackTo(slotStack, 0, 1, false)) return ItemStack.EMPTY;
            }
            if (slotStack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
            else slot.setChanged();
            // An unchanged count means nothing was transferred.
            if (slotStack.getCount() == result.getCount()) return ItemStack.EMPTY;
            slot.onTake(player, slotStack);
        }
        return result;
    }

    public int getScrollRow() { return scrollRow; }

    /**
     * On the client, the row is sent as a menu button id, which clickMenuButton reads as a scroll
     * row because it is 0 or more.
     */
    public void setScrollRow(int row) {
        this.scrollRow = row;
        if (this.blockEntity != null && this.blockEntity.getLevel() != null && this.blockEntity.getLevel().isClientSide()) {
            Minecraft.getInstance().gameMode.handleInventoryButtonClick(this.containerId, row);
        }
    }
    /**
     * Returns the size of the filtered list, not of the whole catalog.
     */
    public int getTotalResearchedCount() { return filteredCount; }
    public String getSearchQuery() { return searchQuery; }

    @Override
    public void setSearchQueryFromClient(String query) {
        // A null query counts as empty; the scroll goes back to the top and the timer is zeroed so
        // results refresh right away.
        this.searchQuery = query == null ? "" : query;
        this.scrollRow = 0;
        this.catalogRefreshTimer = 0;
        this.updateGridItems();
    }

    /**
     * Needs a level, so it does nothing until the block entity is placed.
     */
    public void updateGridItems() {
        if (this.blockEntity == null || this.blockEntity.getLevel() == null) return;
        // The timer refreshes the cache once every 20 calls: 0 drops to -1 and refreshes, then the
        // next 19 calls reuse the cache.
        if (--catalogRefreshTimer <= 0) {
            catalogRefreshTimer = 20;
            cachedFilteredResults = JavaModeWorldData.getFilteredSortedResearchedItems(player.getUUID(), searchQuery);
        }
        java.util.List<ItemStack> filtered = cachedFilteredResults;
        this.filteredCount = filtered.size();
        for (int i = 0; i < 24; ++i) {
            // With scrollRow 2, cells 0–23 show entries 12–35, and cells past the list end are
            // cleared.
            int targetIndex = this.scrollRow * 6 + i;
            if (targetIndex >= 0 && targetIndex < filtered.size()) {
                // Copies are set to count 1 so the grid never changes the cached stacks.
                ItemStack copy = filtered.get(targetIndex).copy();
                copy.setCount(1);
                this.gridContainer.setItem(i, copy);
            } else {
                this.gridContainer.setItem(i, ItemStack.EMPTY);
            }
        }
    }

    @Override
    public void broadcastChanges() {
        // Server only: the research claim and the grid rebuild happen on every broadcast, before
        // super sends the changed slots and data.
        if (this.blockEntity != null && this.blockEntity.getLevel() != null && !this.blockEntity.getLevel().isClientSide()) {
            if (this.blockEntity instanceof DuplicatorBlockEntity duplicatorBE) {
                duplicatorBE.claimResearchIfUnclaimed(this.player.getUUID());
            }
            this.updateGridItems();
        }
        super.broadcastChanges();
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (id == -3) {
            if (this.blockEntity instanceof DuplicatorBlockEntity duplicatorBE) {
                return duplicatorBE.stopDuplication();
            }
            return false;
        }
        if (id == -2) {
            if (this.blockEntity instanceof DuplicatorBlockEntity duplicatorBE) {
                return duplicatorBE.undoResearch(player);
            }
            return false;
        }
        if (id == -1) {
            this.eraseMode = !this.eraseMode;
            return true;
        }
        if (id >= 0) {
            this.scrollRow = id;
            if (this.blockEntity != null && this.blockEntity.getLevel() != null && !this.blockEntity.getLevel().isClientSide()) {
                this.updateGridItems();
            }
            return true;
        }
        return false;
    }

    public boolean isEraseMode() { return eraseMode; }

    public void toggleEraseMode() {
        // Flips the client copy at once and sends -1 so the server flips too; the erase data slot
        // then syncs the server's value back.
        this.eraseMode = !this.eraseMode;
        if (this.blockEntity != null && this.blockEntity.getLevel() != null && this.blockEntity.getLevel().isClientSide()) {
            Minecraft.getInstance().gameMode.handleInventoryButtonClick(this.containerId, -1);
        }
    }

    public void requestUndo() {
        if (this.blockEntity != null && this.blockEntity.getLevel() != null && this.blockEntity.getLevel().isClientSide()) {
            Minecraft.getInstance().gameMode.handleInventoryButtonClick(this.containerId, -2);
        }
    }

    public void requestStop() {
        if (this.blockEntity != null && this.blockEntity.getLevel() != null && this.blockEntity.getLevel().isClientSide()) {
            Minecraft.getInstance().gameMode.handleInventoryButtonClick(this.containerId, -3);
        }
    }

    /**
     * Returns 0 when the block entity is not a duplicator.
     */
    public int getStickyDuplicationAmount() {
        if (this.blockEntity instanceof DuplicatorBlockEntity duplicatorBE) {
            return duplicatorBE.getStickyDuplicationAmount();
        }
        return 0;
    }

    /**
     * Returns a neutral multiplier of 1 when the block entity is not a duplicator.
     */
    public int getCurrentYieldMultiplier() {
        if (this.blockEntity instanceof DuplicatorBlockEntity duplicatorBE) {
            return duplicatorBE.getCurrentYieldMultiplier();
        }
        return 1;
    }

    @Override
    public void setDuplicationLimitFromClient(int limit) {
        if (this.blockEntity instanceof DuplicatorBlockEntity duplicatorBE) {
            // Passes the value to the block entity as is and is ignored for other block entity
            // types.
            duplicatorBE.setDuplicationLimitDirect(limit);
        }
    }

    @Override
    public void requestVoidFromClient() {
        if (!(this.blockEntity instanceof DuplicatorBlockEntity duplicatorBE)) return;
        // The block entity decides whether this request arms the void or carries it out, and each
        // listed result shows an action-bar message to the player.
        DuplicatorBlockEntity.VoidResult result = duplicatorBE.requestVoid();
        switch (result) {
            case ARMED ->
                player.displayClientMessage(net.minecraft.network.chat.Component.literal("§e[Advanced Research] §cPress Void again within 10 seconds to permanently delete everything in this Duplicator's slots and its linked storage, if any!"), true);
            case EXECUTED ->
                player.displayClientMessage(net.minecraft.network.chat.Component.literal("§e[Advanced Research] §aVoided the Duplicator's input and output slots."), true);
            case EXECUTED_WITH_STORAGE ->
                player.displayClientMessage(net.minecraft.network.chat.Component.literal("§e[Advanced Research] §aVoided the Duplicator's input and output slots, and its linked storage container."), true);
        }
    }
}
