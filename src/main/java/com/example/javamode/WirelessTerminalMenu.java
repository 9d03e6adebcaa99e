/*
 * Drives the wireless terminal's container screen on both client and server. Its input and output
 * slots hold no stacks of their own: a two-slot container reads and writes them as entries in the
 * custom data of the terminal held in the opening hand. Most other state also lives in that tag,
 * including the duplication target and limit, mode, progress and active research item. On the
 * server, broadcastChanges copies the tag's values and the player's research records into thirteen
 * synced integers, refreshes the 24-slot catalog grid, and then lets the base class send
 * everything; the client reads these values through the getters. Client actions such as scrolling,
 * toggling erase, undo and stop travel as menu-button ids handled by clickMenuButton, while grid
 * clicks are handled in clicked.
 */
package com.example.javamode;

import com.example.javamode.registration.ModMenuTypes;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MaceItem;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.ShearsItem;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.item.component.CustomData;

/**
 * Slot indices are fixed by construction order: 0 is input, 1 is output, 2 to 25 are the catalog
 * grid, 26 to 52 are the main inventory and 53 to 61 are the hotbar. clicked, quickMoveStack and
 * broadcastChanges depend on these ranges.
 */
public class WirelessTerminalMenu extends AbstractContainerMenu implements SearchableMenu, DuplicationLimitSettable {

    // UI layout constants
    public static final int INPUT_SLOT_X = 14;
    public static final int INPUT_SLOT_Y = 25;
    public static final int OUTPUT_SLOT_X = 144;
    public static final int OUTPUT_SLOT_Y = 25;

    /**
     * Column x positions and row y positions of the 6 by 4 catalog grid; the grid slot at row r
     * and column c uses GRID_X[c] and GRID_Y[r].
     */
    public static final int[] GRID_X = {38, 57, 76, 94, 113, 132};
    public static final int[] GRID_Y = {59, 78, 96, 115};

    /**
     * Main inventory rows start at INVENTORY_Y and step 18 pixels, while the hotbar sits on its
     * own row at HOTBAR_Y.
     */
    public static final int INVENTORY_X = 8;
    public static final int INVENTORY_Y = 140;
    public static final int HOTBAR_Y = 198;

    /**
     * Every read or write of terminal data looks up the stack in this hand again, so the menu
     * follows whatever terminal is there now rather than a stored reference.
     */
    private final InteractionHand hand;
    private final Player player;

    // Virtual Container containing INPUT and OUTPUT items, dynamically routed to NBT
    private final Container ioContainer = new Container() {
        @Override
        public int getContainerSize() {
            return 2;
        }
        @Override
        public boolean isEmpty() {
            return getItem(0).isEmpty() && getItem(1).isEmpty();
        }
        @Override
        public ItemStack getItem(int slot) {
            // Each call rebuilds the stack from a copy of the tag, so the returned stack is a
            // fresh object. Changing it in place stores nothing until setItem writes it back. Slot
            // 0 maps to InputItem and any other slot to OutputItem, and without a terminal in the
            // hand both read as empty.
            ItemStack terminal = player.getItemInHand(hand);
            if (!(terminal.getItem() instanceof WirelessTerminalItem)) return ItemStack.EMPTY;
            CompoundTag tag = terminal.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
            String key = (slot == 0) ? "InputItem" : "OutputItem";
            if (tag.contains(key)) {
                return ItemStack.parseOptional(player.registryAccess(), tag.getCompound(key));
            }
            return ItemStack.EMPTY;
        }
        @Override
        public ItemStack removeItem(int slot, int amount) {
            ItemStack current = getItem(slot);
            if (current.isEmpty()) return ItemStack.EMPTY;
            // split takes up to amount from current and leaves the rest in it, and the remainder
            // is then written back. For example, with 40 stored, removing 16 returns 16 and stores
            // 24.
            ItemStack result = current.split(amount);
            setItem(slot, current);
            return result;
        }
        @Override
        public ItemStack removeItemNoUpdate(int slot) {
            ItemStack current = getItem(slot);
            setItem(slot, ItemStack.EMPTY);
            return current;
        }
        @Override
        public void setItem(int slot, ItemStack stack) {
            ItemStack terminal = player.getItemInHand(hand);
            // With no terminal in the hand the write is dropped without effect.
            if (!(terminal.getItem() instanceof WirelessTerminalItem)) return;
            CompoundTag tag = terminal.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
            String key = (slot == 0) ? "InputItem" : "OutputItem";
            // An empty stack removes the key instead of storing an empty entry, so getItem's
            // contains check then yields EMPTY.
            if (!stack.isEmpty()) {
                tag.put(key, stack.saveOptional(player.registryAccess()));
            } else {
                tag.remove(key);
            }
            // The tag is a copy, so the change takes effect only once the new custom data is set
            // back on the terminal.
            terminal.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }
        // Nothing happens here because setItem already persists each write; code that only mutates
        // a returned stack and then calls setChanged stores nothing.
        @Override
        public void setChanged() {}
        @Override
        public boolean stillValid(Player player) {
            return true;
        }
        @Override
        public void clearContent() {
            setItem(0, ItemStack.EMPTY);
            setItem(1, ItemStack.EMPTY);
        }
    };

    /**
     * Thirteen synced integers filled by broadcastChanges on the server: 0 and 1 are the energy
     * low and high halves, 2 and 3 the max energy halves, 4 progress, 5 max progress, 6 eaten, 7
     * required, 8 active mode, 9 the input-researched flag, 10 and 12 the limit low and high
     * halves, and 11 the filtered catalog count.
     */
    private final ContainerData data;
    /**
     * Display-only copies for the 24 grid slots, rewritten by updateGridItems; the grid slots
     * refuse both placing and taking.
     */
    private final SimpleContainer gridContainer = new SimpleContainer(24);

    // Track current scroll row
    private int scrollRow = 0;

    // Track in-memory search query and total search results
    private String searchQuery = "";
    /**
     * Size of the cached filtered list, published to the client through data index 11.
     */
    private int filteredCount = 0;
    /**
     * When set, grid clicks delete researched entries instead of choosing a duplication target;
     * the value reaches the client through a data slot.
     */
    private boolean eraseMode = false;

    // Cached catalog results and refresh countdown
    private List<ItemStack> cachedFilteredResults = List.of();
    /**
     * Counts down on each updateGridItems call, and the list is reloaded when it reaches zero or
     * below. Setting it to 0 forces a reload on the next call.
     */
    private int catalogRefreshTimer = 0;

    // Client constructor
    public WirelessTerminalMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf buf) {
        // Reads the hand that the server wrote when opening the screen, then runs the same setup
        // so slots and data slots are registered in the same order on both sides.
        this(containerId, playerInventory, buf.readEnum(InteractionHand.class));
    }

    // Server constructor
    public WirelessTerminalMenu(int containerId, Inventory playerInventory, InteractionHand hand) {
        super(ModMenuTypes.WIRELESS_TERMINAL_MENU.get(), containerId);
        this.hand = hand;
        this.player = playerInventory.player;
        // Data slots are matched between sides by registration order: first the thirteen values,
        // then the scroll row, then the erase flag.
        this.data = new SimpleContainerData(13);
        this.addDataSlots(this.data);

        // Register virtual data slot to track search scroll row across client/server sides automatically
        this.addDataSlot(new DataSlot() {
            @Override
            public int get() {
                return scrollRow;
            }

            @Override
            public void set(int value) {
                scrollRow = value;
            }
        });

        // Register virtual data slot to sync eraseMode toggle status down to the client
        this.addDataSlot(new DataSlot() {
            @Override
            public int get() {
                return eraseMode ? 1 : 0;
            }

            @Override
            public void set(int value) {
                eraseMode = value != 0;
            }
        });

        // 1. INPUT and OUTPUT slots
        // A terminal put into its own slots would leave the hand that holds them, and be lost
        this.addSlot(new Slot(ioContainer, 0, INPUT_SLOT_X, INPUT_SLOT_Y) {
            @Override public boolean mayPlace(ItemStack stack) { return !(stack.getItem() instanceof WirelessTerminalItem); }
        });
        this.addSlot(new Slot(ioContainer, 1, OUTPUT_SLOT_X, OUTPUT_SLOT_Y) {
            @Override public boolean mayPlace(ItemStack stack) { return !(stack.getItem() instanceof WirelessTerminalItem); }
        });

        // 2. Catalog Grid slots (Slot indices 2 to 25)
        int slotIndex = 2;
        // Grid position idx equals row * 6 + col, so menu slot 2 + idx shows entry scrollRow * 6 +
        // idx of the filtered list.
        for (int row = 0; row < 4; ++row) {
            for (int col = 0; col < 6; ++col) {
                final int idx = slotIndex - 2;
                this.addSlot(new Slot(gridContainer, idx, GRID_X[col], GRID_Y[row]) {
                    @Override
                    public boolean mayPlace(ItemStack stack) {
                        return false; // Cannot place items in the visual grid slots
                    }
                    @Override
                    public boolean mayPickup(Player player) {
                        return false; // Controlled strictly in clicked() override
                    }
                });
                slotIndex++;
            }
        }

        // 3. Player inventory slots (Slot indices 26 to 52)
        for (int row = 0; row < 3; ++row) {
            for (int col = 0; col < 9; ++col) {
                // Inventory indices 9 to 35 are the main inventory, and col + row * 9 + 9 walks
                // them row by row.
                this.addSlot(new Slot(playerInventory, col + row * 9 + 9, INVENTORY_X + col * 18, INVENTORY_Y + row * 18));
            }
        }

        // 4. Hotbar slots (Slot indices 53 to 61)
        for (int col = 0; col < 9; ++col) {
            // Inventory indices 0 to 8 are the hotbar.
            this.addSlot(new Slot(playerInventory, col, INVENTORY_X + col * 18, HOTBAR_Y));
        }
    }

    // Accessors for UI updates
    public int getEnergy() {
        // Data slots are synced as 16-bit shorts, so the client can receive a high low half as
        // negative; masking restores it. For example, 100000 is sent as low 34464 and high 1, and
        // (1 << 16) | 34464 gives 100000.
        int low = this.data.get(0) & 0xFFFF;
        int high = this.data.get(1) & 0xFFFF;
        return (high << 16) | low;
    }

    public int getMaxEnergy() {
        int low = this.data.get(2) & 0xFFFF;
        int high = this.data.get(3) & 0xFFFF;
        return (high << 16) | low;
    }
    public int getProgress() {
        return this.data.get(4);
    }
    public int getMaxProgress() {
        return this.data.get(5);
    }
    public int getEaten() {
        return this.data.get(6);
    }
    public int getRequired() {
        return this.data.get(7);
    }
    public int getActiveMode() {
        return this.data.get(8);
    }
    public boolean isInputResearched() {
        return this.data.get(9) == 1;
    }
    public int getDuplicationLimit() {
        // Index 10 holds the low half of the limit and index 12 the high half.
        return (this.data.get(10) & 0xFFFF) | ((this.data.get(12) & 0xFFFF) << 16);
    }
    public InteractionHand getHand() {
        return this.hand;
    }
    public int getScrollRow() {
        return this.scrollRow;
    }
    /**
     * On the client the row is sent as a menu-button id. clickMenuButton on the server treats any
     * id of zero or more as a scroll row, which leaves negative ids free for the other actions.
     */
    public void setScrollRow(int row) {
        this.scrollRow = row;
        if (this.player.level().isClientSide()) {
            Minecraft.getInstance().gameMode.handleInventoryButtonClick(this.containerId, row);
        }
    }
    public int getTotalResearchedCount() {
        return this.data.get(11);
    }
    public String getSearchQuery() {
        return searchQuery;
    }
    @Override
    public void setSearchQueryFromClient(String query) {
        // A null query is treated as empty, and resetting the timer makes the call below reload
        // the list for the new query.
        this.searchQuery = query == null ? "" : query;
        this.scrollRow = 0; // New search resets scroll to row 0
        this.catalogRefreshTimer = 0; // Force catalog refresh
        this.updateGridItems();
    }

    public void updateGridItems() {
        // 1. Refresh the filtered item list at most once every 20 calls
        if (--catalogRefreshTimer <= 0) {
            catalogRefreshTimer = 20;
            cachedFilteredResults = JavaModeWorldData.getFilteredSortedResearchedItems(this.player.getUUID(), this.searchQuery);
        }

        // 2. Populate grid visuals using cached database list
        List<ItemStack> filtered = cachedFilteredResults;
        this.filteredCount = filtered.size();

        for (int i = 0; i < 24; ++i) {
            // For example, scrollRow 2 shows filtered entries 12 to 35, and positions past the end
            // of the list are cleared.
            int targetIndex = scrollRow * 6 + i;
            if (targetIndex >= 0 && targetIndex < filtered.size()) {
                // Copies with count 1 keep the grid from showing stored counts and from touching
                // the cached list's stacks.
                ItemStack copy = filtered.get(targetIndex).copy();
                copy.setCount(1);
                gridContainer.setItem(i, copy);
            } else {
                gridContainer.setItem(i, ItemStack.EMPTY);
            }
        }
    }
    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // Intercept clicks on grid slots (slot indices 2 to 25)
        if (slotId >= 2 && slotId < 26) {
            Slot slot = this.slots.get(slotId);
            if (slot != null && slot.hasItem()) {
                ItemStack target = slot.getItem();

                // Check if erase mode is toggled on
                if (this.eraseMode) {
                    // Eraser mode is active! Clicking removes the researched snapshot permanently from database
                    if (player.level().isClientSide()) {
                        player.playSound(SoundEvents.ITEM_BREAK, 0.5f, 1.0f);
                    } else {
                        JavaModeWorldData.removeResearchedItem(player.level(), player.getUUID(), target);
                        this.catalogRefreshTimer = 0; // Force refresh catalog list
                        this.updateGridItems();
                    }
                    return;
                }

                if (player.level().isClientSide()) {
                    player.playSound(SoundEvents.UI_BUTTON_CLICK.value(), 0.5f, 1.0f);
                }

                ItemStack terminal = player.getItemInHand(hand);
                if (terminal.getItem() instanceof WirelessTerminalItem) {
                    CompoundTag tag = terminal.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();

                    // Missing keys read as an empty target, a limit of 0 and a sticky amount of 0.
                    ItemStack currentTarget = tag.contains("DuplicationTarget")
                            ? ItemStack.parseOptional(player.registryAccess(), tag.getCompound("DuplicationTarget"))
                            : ItemStack.EMPTY;
                    int limit = tag.contains("DuplicationLimit") ? tag.getInt("DuplicationLimit") : 0;
                    int stickyAmount = tag.contains("StickyDuplicationAmount") ? tag.getInt("StickyDuplicationAmount") : 0;

                    int amountToAdd = 64;
                    // maxLimit caps every duplication limit computed here at 1000.
                    int maxLimit = 1000;

                    boolean sameTarget = ItemStack.isSameItemSameComponents(currentTarget, target);

                    // If Sticky Duplication mode is ON, force the limit to match the chosen sticky amount
                    if (stickyAmount > 0) {
                        if (!sameTarget) {
                            currentTarget = target.copy();
                        }
                        limit = Math.min(maxLimit, stickyAmount); // Apply clamped sticky amount!
                    } else {
                        if (clickType == ClickType.QUICK_MOVE) {
                            amountToAdd = 10; // Shift-click duplicates 10 items
                        } else if (button == 1) {
                            amountToAdd = 1; // Right-click duplicates 1 item
                        } else {
                            amountToAdd = 64; // Left-click duplicates 64 items
                        }

                        // Repeated clicks on the same target accumulate. For example, a limit of
                        // 980 plus a left-click's 64 becomes min(1000, 1044) = 1000, while a
                        // different item replaces the target and starts from the click amount.
                        if (sameTarget) {
                            limit = Math.min(maxLimit, limit + amountToAdd);
                        } else {
                            currentTarget = target.copy();
                            limit = amountToAdd;
                        }
                    }

                    // Writing a target always switches the terminal to mode 2 and restarts
                    // progress at 0 out of 5.
                    tag.put("DuplicationTarget", currentTarget.save(player.registryAccess()));
                    tag.putInt("DuplicationLimit", limit);
                    tag.putInt("ActiveMode", 2); // MODE 2: Duplication
                    tag.putInt("Progress", 0);
                    tag.putInt("MaxProgress", 5);

                    terminal.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
                }
            }
            return; // Grid slots never fall through to default click handling
        }

        super.clicked(slotId, button, clickType, player);
    }
    /**
     * Enchantment takes priority over tool type, so an enchanted pickaxe needs 5 and a plain one
     * needs 3. Any damageable item counts as a tool even if it is not one of the listed classes.
     */
    static int getRequiredResearchCount(ItemStack stack) {
        Item item = stack.getItem();
        if (stack.isEnchanted() || item instanceof EnchantedBookItem) {
            return 5; // Enchantments take 5 eaten items
        }
        if (item instanceof SwordItem || item instanceof PickaxeItem || item instanceof AxeItem ||
                item instanceof ShovelItem || item instanceof HoeItem || item instanceof ArmorItem ||
                item instanceof BowItem || item instanceof CrossbowItem || item instanceof TridentItem ||
                item instanceof ShearsItem || item instanceof MaceItem || item instanceof ShieldItem ||
                item instanceof FishingRodItem || stack.isDamageableItem()) {
            return 3; // Un-enchanted tool takes 3 eaten items
        }
        return 100; // Normal items take 100 eaten items
    }
    /**
     * Maps the required count to a duration: 5 gives 240, 3 gives 160 and anything else gives 80.
     */
    static int getResearchDuration(ItemStack stack) {
        int req = getRequiredResearchCount(stack);
        if (req == 5) return 240;
        if (req == 3) return 160;
        return 80;
    }
    /**
     * Cancels the active research and refunds every item consumed so far, plus any matching stack
     * still in the input slot. It returns false when no terminal is held or no research is active,
     * and a stored research item that parses to empty is removed without any refund.
     */
    public boolean undoResearch(Player player) {
        ItemStack terminal = player.getItemInHand(hand);
        if (!(terminal.getItem() instanceof WirelessTerminalItem)) return false;
        CompoundTag tag = terminal.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();

        if (!tag.contains("ActiveResearchItem")) return false;

        ItemStack activeResearchItem = ItemStack.parseOptional(player.registryAccess(), tag.getCompound("ActiveResearchItem"));
        if (activeResearchItem.isEmpty()) {
            tag.remove("ActiveResearchItem");
            terminal.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
            return false;
        }

        ItemStack toReturn = activeResearchItem.copy();
        int eaten = JavaModeWorldData.getEatenCount(player.getUUID(), activeResearchItem);

        ItemStack inputStack = this.getSlot(0).getItem();
        // Only an input stack with the same item and components counts toward the refund. For
        // example, 70 eaten plus 30 still waiting gives 100 returned.
        int stillInSlot = ItemStack.isSameItemSameComponents(inputStack, activeResearchItem) ? inputStack.getCount() : 0;

        int returnCount = eaten + stillInSlot;

        // Clear the eaten count database for this item
        JavaModeWorldData.clearEatenCount(player.level(), player.getUUID(), activeResearchItem);

        // The refunded input leaves with the tag written below; another item stays
        if (stillInSlot > 0) tag.remove("InputItem");

        // Reset mode tag
        tag.remove("ActiveResearchItem");
        tag.putInt("ActiveMode", 0); // Idle
        tag.putInt("Progress", 0);
        tag.putInt("ResearchEnergyAccum", 0);
        terminal.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));

        // Give the item back (drop excess on ground if needed)
        int maxStackSize = toReturn.getMaxStackSize();
        // Items come back in chunks of the item's max stack size, so 100 of a 64-stack item gives
        // 64 and then 36. A chunk the inventory will not take is dropped at the player.
        while (returnCount > 0) {
            int chunk = Math.min(maxStackSize, returnCount);
            ItemStack give = toReturn.copy();
            give.setCount(chunk);
            if (!player.getInventory().add(give)) {
                player.drop(give, false);
            }
            returnCount -= chunk;
        }

        return true;
    }

    /**
     * Returns false only when there is no target and the limit is zero or below; otherwise it
     * clears the target, limit, progress and duplication energy accumulator. The mode is reset
     * only if it is 2, so another running mode is left alone.
     */
    public boolean stopDuplication(Player player) {
        ItemStack terminal = player.getItemInHand(hand);
        if (!(terminal.getItem() instanceof WirelessTerminalItem)) return false;
        CompoundTag tag = terminal.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();

        if (!tag.contains("DuplicationTarget") && tag.getInt("DuplicationLimit") <= 0) {
            return false;
        }

        tag.remove("DuplicationTarget");
        tag.putInt("DuplicationLimit", 0);
        if (tag.getInt("ActiveMode") == 2) {
            tag.putInt("ActiveMode", 0); // Reset to Idle
        }
        tag.putInt("Progress", 0);
        tag.putInt("DuplicationEnergyAccum", 0);

        terminal.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return true;
    }

    /**
     * Reads straight from the held terminal instead of synced data, so on the client it reflects
     * the client's copy of the stack.
     */
    public int getStickyDuplicationAmount() {
        ItemStack terminal = player.getItemInHand(hand);
        if (!(terminal.getItem() instanceof WirelessTerminalItem)) return 0;
        CustomData data = terminal.get(DataComponents.CUSTOM_DATA);
        if (data == null) return 0;
        return data.copyTag().getInt("StickyDuplicationAmount");
    }

    @Override
    public void setDuplicationLimitFromClient(int limit) {
        ItemStack terminal = player.getItemInHand(hand);
        if (!(terminal.getItem() instanceof WirelessTerminalItem)) return;
        CompoundTag tag = terminal.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();

        // The value is clamped to 0 to 1000, so 1500 stores 1000 and -5 stores 0. The sticky
        // amount is always stored, but the active limit changes only while a target exists.
        int clamped = Math.max(0, Math.min(1000, limit));
        tag.putInt("StickyDuplicationAmount", clamped);

        // If currently duplicating, update the active duplication limit immediately so it takes effect!
        if (tag.contains("DuplicationTarget")) {
            tag.putInt("DuplicationLimit", clamped);
            
            // If changed to zero, abort duplication
            if (clamped <= 0) {
                tag.remove("DuplicationTarget");
                if (tag.getInt("ActiveMode") == 2) {
                    tag.putInt("ActiveMode", 0);
                }
                tag.putInt("Progress", 0);
                tag.putInt("DuplicationEnergyAccum", 0);
            }
        }

        terminal.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    public boolean isEraseMode() {
        return this.eraseMode;
    }

    /**
     * Flips the flag locally; on the client it also sends id -1 so that clickMenuButton flips the
     * server's flag, and the erase data slot then keeps both sides in step.
     */
    public void toggleEraseMode() {
        this.eraseMode = !this.eraseMode;
        if (player.level().isClientSide()) {
            Minecraft.getInstance().gameMode.handleInventoryButtonClick(this.containerId, -1);
        }
    }

    /**
     * Ids -2 and -3 are acted on only by clickMenuButton on the server, so these request methods
     * do nothing when called server-side.
     */
    public void requestUndo() {
        if (player.level().isClientSide()) {
            Minecraft.getInstance().gameMode.handleInventoryButtonClick(this.containerId, -2);
        }
    }

    public void requestStop() {
        if (player.level().isClientSide()) {
            Minecraft.getInstance().gameMode.handleInventoryButtonClick(this.containerId, -3);
        }
    }
    @Override
    public void broadcastChanges() {
        // ONLY MANIPULATE NBT ON SERVER
        if (this.player.level().isClientSide()) {
            super.broadcastChanges();
            return;
        }

        ItemStack terminal = player.getItemInHand(hand);
        if (terminal.getItem() instanceof WirelessTerminalItem) {
            CompoundTag tag = terminal.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();

            int energy = tag.contains("Energy") ? tag.getInt("Energy") : 0;
            int activeMode = tag.contains("ActiveMode") ? tag.getInt("ActiveMode") : 0;
            int progress = tag.contains("Progress") ? tag.getInt("Progress") : 0;
            // A missing MaxProgress reads as 100, not 0.
            int maxProgress = tag.contains("MaxProgress") ? tag.getInt("MaxProgress") : 100;
            int limit = tag.contains("DuplicationLimit") ? tag.getInt("DuplicationLimit") : 0;

            ItemStack inputItem = this.getSlot(0).getItem();

            // Each 32-bit value is split into 16-bit halves for data-slot sync, and getEnergy and
            // getMaxEnergy rejoin them.
            this.data.set(0, energy & 0xFFFF);
            this.data.set(1, energy >> 16 & 0xFFFF);
            this.data.set(2, WirelessTerminalItem.MAX_ENERGY & 0xFFFF);
            this.data.set(3, WirelessTerminalItem.MAX_ENERGY >> 16 & 0xFFFF);
            this.data.set(4, progress);
            this.data.set(5, maxProgress);

            // Eaten and required counts of active & input research
            int eaten = 0;
            // With neither an active research item nor an input, the screen shows 0 eaten out of
            // 100.
            int req = 100;

            ItemStack activeResearchItem = tag.contains("ActiveResearchItem")
                    ? ItemStack.parseOptional(player.registryAccess(), tag.getCompound("ActiveResearchItem"))
                    : ItemStack.EMPTY;

            // The active research item takes priority over whatever sits in the input slot.
            if (!activeResearchItem.isEmpty()) {
                eaten = JavaModeWorldData.getEatenCount(this.player.getUUID(), activeResearchItem);
                req = getRequiredResearchCount(activeResearchItem);
            } else if (!inputItem.isEmpty()) {
                eaten = JavaModeWorldData.getEatenCount(this.player.getUUID(), inputItem);
                req = getRequiredResearchCount(inputItem);
            }

            this.data.set(6, eaten);
            this.data.set(7, req);
            this.data.set(8, activeMode);
            // Checks every researched snapshot by item and components, so a copy with different
            // components counts as unresearched.
            boolean isInputResearched = !inputItem.isEmpty() && JavaModeWorldData.getResearchedItems(player.getUUID()).stream().anyMatch(s -> ItemStack.isSameItemSameComponents(s, inputItem));
            this.data.set(9, isInputResearched ? 1 : 0);
            this.data.set(10, limit & 0xFFFF);
            // The grid is refreshed before its filtered count is published to index 11.
            this.updateGridItems();

            this.data.set(11, this.filteredCount);
            this.data.set(12, limit >> 16 & 0xFFFF);
        }
        // This runs whether or not a terminal is held, so the grid keeps refreshing; the refresh
        // timer limits how often the list itself is reloaded.
        updateGridItems();
        super.broadcastChanges();
    }
    /**
     * Scans every menu slot first, including the input, output and grid slots, and returns the
     * first terminal found. Only then does it fall back to the opening hand, and it returns EMPTY
     * if neither has one.
     */
    public ItemStack getTerminalStack() {
        // Find the wireless terminal in slots (if players placed it inside inventory) or hand
        for (Slot slot : this.slots) {
            ItemStack stack = slot.getItem();
            if (stack.getItem() instanceof WirelessTerminalItem) {
                return stack;
            }
        }

        // Fallback: check the hand that opened the menu
        ItemStack handStack = player.getItemInHand(hand);
        if (handStack.getItem() instanceof WirelessTerminalItem) {
            return handStack;
        }

        return ItemStack.EMPTY;
    }
    @Override
    public boolean stillValid(Player player) {
        // The input and output live on the terminal in the hand that opened the menu
        return player.getItemInHand(hand).getItem() instanceof WirelessTerminalItem;
    }
    /**
     * Decodes button ids: -3 stops duplication, -2 undoes research, -1 toggles erase mode, and any
     * id of 0 or more sets the scroll row. Other negative ids are refused, and the results of undo
     * and stop become the return value.
     */
    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (id == -3) {
            return this.stopDuplication(player);
        }
        if (id == -2) {
            return this.undoResearch(player);
        }
        if (id == -1) {
            this.eraseMode = !this.eraseMode;
            return true;
        }
        if (id >= 0) {
            this.scrollRow = id;
            this.updateGridItems();
            return true;
        }
        return false;
    }

    // Fast Quick Move handling (Shift-click)
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        ItemStack result = ItemStack.EMPTY;
        Slot slot = this.slots.get(index);
        if (slot != null && slot.hasItem()) {
            ItemStack slotStack = slot.getItem();
            result = slotStack.copy();

            // If in INPUT/OUTPUT slots (0 to 1)
            if (index < 2) {
                // Move to player inventory and hotbar slots (26 to 61)
                if (!this.moveItemStackTo(slotStack, 26, 62, true)) {
                    return ItemStack.EMPTY;
                }
            } else {
                // If in grid slots
                if (index < 26) {
                    return ItemStack.EMPTY; // Grid restricted
                }
                // Move to INPUT slot
                int inputCount = this.getSlot(0).getItem().getCount();
                if (!this.moveItemStackTo(slotStack, 0, 1, false)) {
                    return ItemStack.EMPTY;
                }
                // getItem hands out a rebuilt copy, so a merge that grows it in place is not
                // stored; this line rewrites slot 0 with the old count plus the amount that left
                // slotStack. For example, 10 in the input plus 20 shift-clicked and all accepted
                // gives 10 + 20 - 0 = 30.
                if (inputCount > 0) this.getSlot(0).set(result.copyWithCount(inputCount + result.getCount() - slotStack.getCount()));
            }

            if (slotStack.isEmpty()) {
                slot.setByPlayer(ItemStack.EMPTY);
            } else {
                slot.set(slotStack);
            }

            // If nothing left the source slot, EMPTY is reported so the caller stops.
            if (slotStack.getCount() == result.getCount()) {
                return ItemStack.EMPTY;
            }

            slot.onTake(player, slotStack);
        }
        return result;
    }
}
