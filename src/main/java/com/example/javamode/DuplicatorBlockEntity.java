/*
 * Runs a server-ticked machine that researches an item for one player and duplicates a chosen
 * target item into its output slot up to a limit. Research consumes a required number of copies,
 * then spends energy over timed steps. Each tick reads the three upgrade slots to scale speed,
 * energy cost, yield and research count, then researches if a player has claimed the machine,
 * otherwise duplicates if a target is set, otherwise idles. Eaten counts and researched lists per
 * player live in JavaModeWorldData, while progress, energy accumulators, targets and the claim are
 * fields here that the player-facing methods reset and persist. State changes are marked dirty and
 * pushed to clients through block updates, and a ContainerData view exposes the numbers to the
 * menu.
 */
package com.example.javamode;

import com.example.javamode.registration.ModBlockEntities;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.MaceItem;
import net.minecraft.world.item.ShearsItem;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.EnergyStorage;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

public class DuplicatorBlockEntity extends BlockEntity implements MenuProvider {

    /**
     * Twenty-six slots, of which this code reads only slot 0 (input) and slot 1 (output); each
     * change marks the block entity dirty so it is saved.
     */
    private final ItemStackHandler itemHandler = new ItemStackHandler(26) {
        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
        }

        // Only the input and output slots are shown, so nothing is put into the others
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return slot < 2;
        }
    };

    // Slots: 0 speed, 1 fuel, 2 double
    private final ItemStackHandler upgradeHandler = new ItemStackHandler(3) {
        // Besides marking dirty, a change in any of the three slots asks the linked generator or
        // power bank to recompute the bonuses it gives from this duplicator's upgrades.
        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
            if (slot == 0 || slot == 1 || slot == 2) {
                notifyConnectedSourceOfUpgradeChange();
            }
        }

        // Each slot accepts only a DuplicatorUpgradeItem of its matching kind, so an upgrade of
        // the wrong kind or any other item is refused.
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            Item item = stack.getItem();
            if (item instanceof DuplicatorUpgradeItem upgrade) {
                if (slot == 0) return upgrade.isSpeed();
                if (slot == 1) return upgrade.isFuel();
                if (slot == 2) return upgrade.isDouble();
            }
            return false;
        }
    };

    /**
     * The subclass below replaces these capacity and receive values with ones taken from the
     * upgrades; a max extract of 0 makes the library's extractEnergy refuse outside draws, so
     * energy is spent only through extractEnergyInternal.
     */
    private final DuplicatorEnergyStorage energyStorage = new DuplicatorEnergyStorage(100000, 10000, 0);
    /**
     * Steps toward maxProgress, shared by research and duplication and reset whenever the task
     * changes.
     */
    private int progress = 0;
    private int maxProgress = 100;
    /**
     * Energy drawn so far toward the next progress step; research and duplication each keep their
     * own, so one step can be paid for over several ticks.
     */
    private int researchEnergyAccum = 0;
    private int duplicationEnergyAccum = 0;
    /**
     * Single-count copy of the item under research; it stays set after the input slot empties, so
     * research continues on copies already eaten.
     */
    private ItemStack activeResearchItem = ItemStack.EMPTY;
    private int eatenCount = 0;
    /**
     * Single-count copy of the item to duplicate; empty means there is no duplication task.
     */
    private ItemStack duplicationTarget = ItemStack.EMPTY;
    /**
     * Items still to produce for the current target, counted down by each output and capped at
     * 1000 when set through selectDuplicationTarget.
     */
    private int duplicationLimit = 64;
    /**
     * When above zero, selectDuplicationTarget uses this fixed amount as the limit instead of
     * adding scaled requests.
     */
    private int stickyDuplicationAmount = 0;
    /**
     * 0 idle, 1 research, 2 duplication, as set by tick.
     */
    private int activeMode = 0;
    /**
     * Position of the energy source this duplicator is linked to, or null when unlinked.
     */
    private BlockPos connectedGenerator = null;

    // Timer for the dual-action void button. -1 = not armed, otherwise game-time deadline.
    private long voidArmedUntilTick = -1L;

    // UUID of the player who "locked in" the current research task. Null when no active research.
    @Nullable
    private UUID researchingPlayer = null;

    public DuplicatorBlockEntity(BlockPos pos, BlockState blockState) {
        super(ModBlockEntities.DUPLICATOR_BE.get(), pos, blockState);
    }

    public ItemStackHandler getItemHandler() { return itemHandler; }
    public ItemStackHandler getUpgradeHandler() { return upgradeHandler; }

    /**
     * A separate provider, so the upgrade screen opens a DuplicatorUpgradeMenu over this same
     * block entity instead of the main menu.
     */
    public MenuProvider getUpgradeMenuProvider() {
        return new MenuProvider() {
            @Override public Component getDisplayName() {
                return Component.translatable("container.javamode.duplicator_upgrade");
            }
            @Nullable @Override
            public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
                return new DuplicatorUpgradeMenu(containerId, playerInventory, DuplicatorBlockEntity.this);
            }
        };
    }

    public ItemStack getActiveResearchItem() { return activeResearchItem; }
    public int getActiveMode() { return activeMode; }
    public ItemStack getDuplicationTarget() { return duplicationTarget; }

    public IEnergyStorage getEnergyStorage() { return energyStorage; }

    @Nullable
    public BlockPos getConnectedGenerator() { return connectedGenerator; }

    public void setConnectedGenerator(@Nullable BlockPos generatorPos) {
        BlockPos oldGenerator = this.connectedGenerator;
        this.connectedGenerator = generatorPos;
        this.setChanged();
        if (level != null) {
            // Flag 3 re-sends the block so clients receive the new link through getUpdatePacket.
            level.sendBlockUpdated(worldPosition, this.getBlockState(), this.getBlockState(), 3);
        }
        // Both the source that lost the link and the one that gained it are refreshed so each
        // recomputes from the current link; a null position is skipped by the helper.
        refreshConnectedSourceBonuses(oldGenerator);
        refreshConnectedSourceBonuses(generatorPos);
    }

    private void notifyConnectedSourceOfUpgradeChange() {
        refreshConnectedSourceBonuses(connectedGenerator);
    }

    /**
     * Dispatches on the type found at the position, since generators and power banks each have
     * their own refresh method; a null level or position, or any other block entity, does nothing.
     */
    private void refreshConnectedSourceBonuses(@Nullable BlockPos sourcePos) {
        if (level == null || sourcePos == null) return;
        var be = level.getBlockEntity(sourcePos);
        if (be instanceof GeneratorBlockEntity generator) {
            generator.refreshLinkedDuplicatorBonuses();
        } else if (be instanceof PowerBankBlockEntity powerBank) {
            powerBank.refreshLinkedSpeedBoost();
        }
    }

    /**
     * Reads the double upgrade in slot 2; for example a tier 3 double upgrade gives 8, and no
     * double upgrade gives 1.
     */
    public int getCurrentYieldMultiplier() {
        ItemStack doubleUpgrade = upgradeHandler.getStackInSlot(2);
        Item item = doubleUpgrade.getItem();
        if (item instanceof DuplicatorUpgradeItem dui && dui.isDouble()) {
            return getDoubleYieldMultiplier(dui.getTier());
        }
        return 1;
    }

    /**
     * Yield doubles per tier: tier 1 and any unlisted tier give 2, up to 64 at tier 6.
     */
    private int getDoubleYieldMultiplier(int tier) {
        return switch (tier) {
            case 2 -> 4;
            case 3 -> 8;
            case 4 -> 16;
            case 5 -> 32;
            case 6 -> 64;
            default -> 2;
        };
    }

    /**
     * Energy cost grows faster than yield: tier 1 costs 3 times the base energy for 2 items per
     * cycle, tier 6 costs 160 times for 64 items.
     */
    private float getDoubleEnergyMultiplier(int tier) {
        return switch (tier) {
            case 2 -> 7.0f;
            case 3 -> 16.0f;
            case 4 -> 35.0f;
            case 5 -> 75.0f;
            case 6 -> 160.0f;
            default -> 3.0f;
        };
    }

    /**
     * Stored-energy capacity depends only on the double upgrade; without one, or with a tier
     * outside 1 to 6, it is 100000, and tier 6 at 2,000,000,000 still fits in an int.
     */
    private int getYieldEnergyCapacity() {
        ItemStack stack = upgradeHandler.getStackInSlot(2);
        Item item = stack.getItem();
        if (item instanceof DuplicatorUpgradeItem dui && dui.isDouble()) {
            return switch (dui.getTier()) {
                case 1 -> 1_000_000;
                case 2 -> 5_000_000;
                case 3 -> 20_000_000;
                case 4 -> 100_000_000;
                case 5 -> 500_000_000;
                case 6 -> 2_000_000_000;
                default -> 100_000;
            };
        }
        return 100_000;
    }

    /**
     * Per-call receive cap from the speed upgrade; tier 3 uses Integer.MAX_VALUE, so only the free
     * capacity limits what is accepted.
     */
    private int getSpeedReceiveRate() {
        ItemStack stack = upgradeHandler.getStackInSlot(0);
        Item item = stack.getItem();
        if (item instanceof DuplicatorUpgradeItem dui && dui.isSpeed()) {
            return switch (dui.getTier()) {
                case 1 -> 100_000;
                case 2 -> 1_000_000;
                case 3 -> Integer.MAX_VALUE;
                default -> 10_000;
            };
        }
        return 10_000;
    }

    /**
     * True only for a speed upgrade in slot 0 at exactly tier 3.
     */
    public boolean hasSpeedTier3() {
        Item item = upgradeHandler.getStackInSlot(0).getItem();
        return item instanceof DuplicatorUpgradeItem dui && dui.isSpeed() && dui.getTier() == 3;
    }

    /**
     * Ignored while research runs. Sets or extends the duplication task and then resets step
     * progress and its energy accumulator, so the new limit starts from a fresh cycle.
     */
    public void selectDuplicationTarget(ItemStack target, int limit) {
        if (activeMode == 1) return;

        ItemStack output = itemHandler.getStackInSlot(1);
        ItemStack doubleUpgrade = upgradeHandler.getStackInSlot(2);
        Item item = doubleUpgrade.getItem();
        int maxCap = 1000;

        boolean sameTarget = ItemStack.isSameItemSameComponents(duplicationTarget, target);

        // With a sticky amount the target is replaced only if it differs, and the limit is set to
        // that amount, so repeated requests do not add up.
        if (stickyDuplicationAmount > 0) {
            if (!sameTarget) {
                duplicationTarget = target.copy();
                duplicationTarget.setCount(1);
            }
            duplicationLimit = Math.min(maxCap, stickyDuplicationAmount);
        } else {
            // Otherwise the request is scaled by the double upgrade; for example a limit of 10
            // with a tier 2 upgrade adds 40.
            int yieldMultiplier = 1;
            if (item instanceof DuplicatorUpgradeItem dui && dui.isDouble()) {
                yieldMultiplier = getDoubleYieldMultiplier(dui.getTier());
            }
            int limitToAdd = limit * yieldMultiplier;

            // For the same target the remaining limit grows, for example 45 + 40 = 85, capped at
            // 1000.
            if (sameTarget) {
                duplicationLimit = Math.min(maxCap, duplicationLimit + limitToAdd);
            } else {
                duplicationTarget = target.copy();
                duplicationTarget.setCount(1);

                // A new target starts its limit from the matching output count, so with 5 already
                // in the output and 40 requested the limit is 45; a non-matching output counts as
                // 0.
                int current = 0;
                if (!output.isEmpty() && ItemStack.isSameItemSameComponents(output, target)) {
                    current = output.getCount();
                }

                duplicationLimit = Math.min(maxCap, current + limitToAdd);
            }
        }

        this.progress = 0;
        this.duplicationEnergyAccum = 0;
        this.setChanged();
        if (level != null) level.sendBlockUpdated(worldPosition, this.getBlockState(), this.getBlockState(), 3);
    }

    public int getStickyDuplicationAmount() {
        return stickyDuplicationAmount;
    }

    /**
     * Clamps to 0..1000 (1500 becomes 1000, -3 becomes 0) and stores the result as the sticky
     * amount; if a target exists its remaining limit is overwritten too, and 0 ends the task,
     * moving mode 2 to idle and clearing progress.
     */
    public void setDuplicationLimitDirect(int limit) {
        int clamped = Math.max(0, Math.min(1000, limit));
        stickyDuplicationAmount = clamped;

        if (!duplicationTarget.isEmpty()) {
            duplicationLimit = clamped;
            if (clamped <= 0) {
                duplicationTarget = ItemStack.EMPTY;
                if (activeMode == 2) activeMode = 0;
                progress = 0;
                duplicationEnergyAccum = 0;
            }
        }

        this.setChanged();
        if (level != null) {
            level.sendBlockUpdated(worldPosition, this.getBlockState(), this.getBlockState(), 3);
        }
    }

    /**
     * Only the claiming player can undo. It refunds every eaten copy recorded for that player plus
     * matching items still in the input, clears the research state and the claim, syncs, and then
     * hands the items back.
     */
    public boolean undoResearch(Player player) {
        if (activeResearchItem.isEmpty() || level == null) return false;
        if (researchingPlayer == null || !researchingPlayer.equals(player.getUUID())) return false;

        ItemStack toReturn = activeResearchItem.copy();
        // The eaten count is read before clearEatenCount below; clearing first would refund
        // nothing.
        int eaten = JavaModeWorldData.getEatenCount(researchingPlayer, activeResearchItem);
        ItemStack inputStack = itemHandler.getStackInSlot(0);
        // Non-matching input is left in the slot and is not refunded.
        int stillInSlot = ItemStack.isSameItemSameComponents(inputStack, activeResearchItem) ? inputStack.getCount() : 0;
        int returnCount = eaten + stillInSlot;

        JavaModeWorldData.clearEatenCount(level, researchingPlayer, activeResearchItem);
        if (stillInSlot > 0) itemHandler.setStackInSlot(0, ItemStack.EMPTY);

        activeResearchItem = ItemStack.EMPTY;
        progress = 0;
        researchEnergyAccum = 0;
        activeMode = 0;
        researchingPlayer = null;
        setChanged();
        level.sendBlockUpdated(worldPosition, this.getBlockState(), this.getBlockState(), 3);

        // The refund is split into stacks of the item's max size; for example 100 eaten plus 20 in
        // the slot with a max of 64 gives 64 then 56, and whatever the inventory cannot take is
        // dropped at the player.
        int maxStackSize = toReturn.getMaxStackSize();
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
     * Returns false only when there is neither a target nor a remaining limit; otherwise it clears
     * both, moves duplication mode to idle and resets step progress, leaving research state
     * untouched.
     */
    public boolean stopDuplication() {
        if (duplicationTarget.isEmpty() && duplicationLimit <= 0) return false;
        duplicationTarget = ItemStack.EMPTY;
        duplicationLimit = 0;
        if (activeMode == 2) activeMode = 0;
        progress = 0;
        duplicationEnergyAccum = 0;
        this.setChanged();
        if (level != null) {
            level.sendBlockUpdated(worldPosition, this.getBlockState(), this.getBlockState(), 3);
        }
        return true;
    }

    /**
     * Result of a void request. {@link #ARMED} means the caller should re-prompt for confirmation;
     * {@link #EXECUTED} means the void actually ran.
     */
    public enum VoidResult { ARMED, EXECUTED, EXECUTED_WITH_STORAGE }

    /**
     * Handle a void button press.
     *  - If not currently armed (or the previous arm expired), arm the button for 10 seconds.
     *  - If already armed and within the window, wipe the local input/output slots AND any
     *    wireless-item-linked storage blocks on this dimension, then disarm.
     */
    public VoidResult requestVoid() {
        // With no level the time reads 0, which is still past the disarmed value of -1.
        long now = level != null ? level.getGameTime() : 0;
        // An expired deadline or the -1 sentinel means this press only arms; for example a press
        // at tick 1000 arms until 1200, and a second press at 1150 executes.
        if (now > voidArmedUntilTick) {
            // Arm for 10 seconds (200 ticks).
            voidArmedUntilTick = now + 200;
            return VoidResult.ARMED;
        }
        // Confirmed — execute the void.
        voidArmedUntilTick = -1;

        // setStackInSlot goes through the handler, so its onContentsChanged marks the entity
        // dirty.
        itemHandler.setStackInSlot(0, ItemStack.EMPTY);
        itemHandler.setStackInSlot(1, ItemStack.EMPTY);

        boolean clearedStorage = false;
        if (level != null) {
            String currentDim = level.dimension().location().toString();
            // Only links whose source is this block and whose dimension string matches the current
            // level are wiped, so a link from the same coordinates in another dimension is
            // skipped.
            for (JavaModeWorldData.WirelessItemLink link : JavaModeWorldData.getItemLinks()) {
                if (link.source.equals(worldPosition) && link.dimension.equals(currentDim)) {
                    IItemHandler cap = level.getCapability(Capabilities.ItemHandler.BLOCK, link.target, null);
                    if (cap != null) {
                        // Wipe every slot in the storage block.
                        for (int i = 0; i < cap.getSlots(); i++) {
                            int safetyCounter = 0;
                            // extractItem may remove less than the whole stack per call, so each
                            // slot is drained in a loop bounded at 10000 calls per slot.
                            while (!cap.getStackInSlot(i).isEmpty() && safetyCounter < 10000) {
                                cap.extractItem(i, Integer.MAX_VALUE, false);
                                safetyCounter++;
                            }
                        }
                        // Set once any linked target exposes an item handler, even if its slots
                        // were already empty.
                        clearedStorage = true;
                    }
                }
            }
        }

        this.setChanged();
        if (level != null) {
            level.sendBlockUpdated(worldPosition, this.getBlockState(), this.getBlockState(), 3);
        }
        return clearedStorage ? VoidResult.EXECUTED_WITH_STORAGE : VoidResult.EXECUTED;
    }

    @Nullable
    public UUID getResearchingPlayer() { return researchingPlayer; }

    /** Claims research for the given player if no one currently owns it. */
    public void claimResearchIfUnclaimed(UUID playerId) {
        // Claims only while the input holds an item, so an empty machine never gets an owner.
        if (researchingPlayer == null && !itemHandler.getStackInSlot(0).isEmpty()) {
            this.researchingPlayer = playerId;
            this.setChanged();
        }
    }

    /**
     * Reloads the shared world data, then scans the player's researched list; a match needs the
     * same item and the same components, so an enchanted copy differs from a plain one, while
     * count is ignored.
     */
    private boolean isResearched(@Nullable UUID player, ItemStack stack) {
        if (player == null || stack.isEmpty() || level == null) return false;
        JavaModeWorldData.loadGlobalData(level);
        List<ItemStack> researched = JavaModeWorldData.getResearchedItems(player);
        for (ItemStack s : researched) {
            if (ItemStack.isSameItemSameComponents(s, stack)) return true;
        }
        return false;
    }

    /**
     * Copies needed to research: 5 for enchanted items or enchanted books, 3 for tools, weapons,
     * armor and other damageable items, 100 otherwise, each then reduced by the fuel upgrade.
     * Enchantments are checked first, so an enchanted sword needs 5, not 3.
     */
    private int getRequiredResearchCount(ItemStack stack) {
        if (stack.isEmpty()) return applyFuelResearchReduction(100);
        ItemEnchantments enchants = stack.get(DataComponents.ENCHANTMENTS);
        if (enchants != null && !enchants.isEmpty()) return applyFuelResearchReduction(5);
        ItemEnchantments storedEnchants = stack.get(DataComponents.STORED_ENCHANTMENTS);
        if (storedEnchants != null && !storedEnchants.isEmpty()) return applyFuelResearchReduction(5);
        if (stack.is(Items.ENCHANTED_BOOK)) return applyFuelResearchReduction(5);

        Item item = stack.getItem();
        if (item instanceof DiggerItem || item instanceof SwordItem || item instanceof ArmorItem
                || item instanceof BowItem || item instanceof CrossbowItem || item instanceof TridentItem
                || item instanceof ShearsItem || item instanceof MaceItem || item instanceof ShieldItem
                || item instanceof FishingRodItem || stack.isDamageableItem()) {
            return applyFuelResearchReduction(3);
        }
        return applyFuelResearchReduction(100);
    }

    /**
     * Rounds base times the fuel factor and never returns below 1; for example 100 at tier 1 gives
     * 67, and 3 at tier 3 gives round(0.03) = 0, raised to 1.
     */
    private int applyFuelResearchReduction(int base) {
        ItemStack fuelUpgrade = upgradeHandler.getStackInSlot(1);
        Item item = fuelUpgrade.getItem();
        if (item instanceof DuplicatorUpgradeItem dui && dui.isFuel()) {
            double multiplier = switch (dui.getTier()) {
                case 1 -> 0.67;
                case 2 -> 0.34;
                case 3 -> 0.01;
                default -> 1.0;
            };
            return Math.max(1, (int) Math.round(base * multiplier));
        }
        return base;
    }

    /**
     * Duration in ticks before speed scaling, keyed on the count WirelessTerminalMenu reports: 240
     * for a count of 5, 160 for 3, 80 otherwise; duplication halves these.
     */
    private int getResearchDuration(ItemStack stack) {
        int req = WirelessTerminalMenu.getRequiredResearchCount(stack);
        if (req == 5) return 240;
        if (req == 3) return 160;
        return 80;
    }

    /**
     * Static ticker that returns at once on the client, so only the server changes state.
     */
    public static void tick(Level level, BlockPos pos, BlockState state, DuplicatorBlockEntity be) {
        if (level.isClientSide()) return;

        boolean dirty = false;
        // Loaded up front because eaten counts and researched lists are read below.
        JavaModeWorldData.loadGlobalData(level);

        ItemStack speedUpgrade = be.upgradeHandler.getStackInSlot(0);
        int speedTier = 0;
        Item item = speedUpgrade.getItem();
        if (item instanceof DuplicatorUpgradeItem speedDui && speedDui.isSpeed()) {
            speedTier = speedDui.getTier();
        }

        float speedMultiplier = 1.0f;
        float speedEnergyMultiplier = 1.0f;
        // Speed raises energy per step faster than it cuts steps: tier 1 divides the duration by
        // 16 but multiplies the step cost by 20.
        if (speedTier == 1) { speedMultiplier = 16.0f; speedEnergyMultiplier = 20.0f; }
        else if (speedTier == 2) { speedMultiplier = 32.0f; speedEnergyMultiplier = 50.0f; }
        else if (speedTier == 3) { speedMultiplier = 64.0f; speedEnergyMultiplier = 120.0f; }

        ItemStack fuelUpgrade = be.upgradeHandler.getStackInSlot(1);
        Item fuelItem = fuelUpgrade.getItem();
        boolean hasFuel = fuelItem instanceof DuplicatorUpgradeItem;
        int fuelTier = hasFuel ? ((DuplicatorUpgradeItem) fuelItem).getTier() : 0;
        // The tier is read before the kind is checked, but fuelMultiplier uses it only when the
        // item really is a fuel upgrade; tier 3 cuts step energy to 1 percent.
        hasFuel = hasFuel && ((DuplicatorUpgradeItem) fuelItem).isFuel();

        float fuelMultiplier = 1.0f;
        if (hasFuel) {
            fuelMultiplier = switch (fuelTier) {
                case 1 -> 0.67f;
                case 2 -> 0.34f;
                case 3 -> 0.01f;
                default -> 0.67f;
            };
        }

        ItemStack doubleUpgrade = be.upgradeHandler.getStackInSlot(2);
        Item doubleItem = doubleUpgrade.getItem();
        boolean hasDouble = doubleItem instanceof DuplicatorUpgradeItem;
        int doubleTier = hasDouble ? ((DuplicatorUpgradeItem) doubleItem).getTier() : 0;
        // Same pattern as fuel: the tier counts only if the item is a double upgrade.
        hasDouble = hasDouble && ((DuplicatorUpgradeItem) doubleItem).isDouble();

        float doubleEnergyMultiplier = hasDouble ? be.getDoubleEnergyMultiplier(doubleTier) : 1.0f;
        int yieldMultiplier = hasDouble ? be.getDoubleYieldMultiplier(doubleTier) : 1;

        ItemStack inputStack = be.itemHandler.getStackInSlot(0);

        UUID claimant = be.researchingPlayer;

        // Research needs a claimant and either an active item or an unresearched input; it always
        // takes priority, so a set duplication target waits until research ends.
        boolean shouldResearch =
                claimant != null
                        && (!be.activeResearchItem.isEmpty() || (!inputStack.isEmpty() && !be.isResearched(claimant, inputStack)));

        if (shouldResearch) {
            be.activeMode = 1;
            // Promote a freshly placed item in the input slot into the active research item.
            if (!inputStack.isEmpty() && (be.activeResearchItem.isEmpty()
                    || !ItemStack.isSameItemSameComponents(be.activeResearchItem, inputStack))) {
                // A different item in the input replaces the active one and restarts progress;
                // eaten counts are kept per player and item in world data, so the earlier item's
                // eaten copies remain recorded.
                be.activeResearchItem = inputStack.copy();
                be.activeResearchItem.setCount(1);
                be.progress = 0;
                be.researchEnergyAccum = 0;
                dirty = true;
            }

            int req = be.getRequiredResearchCount(be.activeResearchItem);
            int baseDuration = be.getResearchDuration(be.activeResearchItem);
            // For example a 160-tick tool research with speed tier 1 gives (int)(160 / 16) = 10
            // steps, never fewer than 1.
            be.maxProgress = Math.max(1, (int) (baseDuration / speedMultiplier));

            int currentEaten = JavaModeWorldData.getEatenCount(claimant, be.activeResearchItem);
            if (currentEaten < req) {
                // Eats only what is still missing; with 100 needed, 30 already eaten and 64 in the
                // input, all 64 are eaten and the last 6 come later. The slot's stack is shrunk in
                // place, so dirty is set to save it.
                int toEat = Math.min(inputStack.getCount(), req - currentEaten);
                if (toEat > 0) {
                    inputStack.shrink(toEat);
                    JavaModeWorldData.addEatenCount(level, claimant, be.activeResearchItem, toEat);
                    be.progress = 0;
                    be.researchEnergyAccum = 0;
                    dirty = true;
                }
            }

            // Re-read because this tick's eating may have completed the requirement.
            currentEaten = JavaModeWorldData.getEatenCount(claimant, be.activeResearchItem);
            if (currentEaten >= req) {
                int baseEnergyNeeded = 200;
                // For example speed tier 1 with no fuel upgrade gives (int)(200 * 20 * 1) = 4000
                // energy per step.
                int energyNeeded = (int) (baseEnergyNeeded * speedEnergyMultiplier * fuelMultiplier);
                // Draws only what the step still lacks; if storage runs dry the partial sum waits
                // in researchEnergyAccum for later ticks, and at most one step completes per tick.
                int drawn = Math.min(be.energyStorage.getEnergyStored(), energyNeeded - be.researchEnergyAccum);
                if (drawn > 0) {
                    be.energyStorage.extractEnergyInternal(drawn);
                    be.researchEnergyAccum += drawn;
                    dirty = true;
                }
                if (be.researchEnergyAccum >= energyNeeded) {
                    be.researchEnergyAccum = 0;
                    be.progress++;
                    dirty = true;
                    // On completion the item joins the claimant's researched list, its eaten count
                    // is cleared and the claim is released, so the next research needs a new
                    // claim.
                    if (be.progress >= be.maxProgress) {
                        ItemStack unlocked = be.activeResearchItem.copy();
                        unlocked.setCount(1);
                        JavaModeWorldData.addResearchedItem(level, claimant, unlocked);
                        JavaModeWorldData.clearEatenCount(level, claimant, unlocked);
                        be.activeResearchItem = ItemStack.EMPTY;
                        be.progress = 0;
                        be.researchEnergyAccum = 0;
                        be.activeMode = 0;
                        be.researchingPlayer = null;
                    }
                }
            }

        } else if (!be.duplicationTarget.isEmpty()) {
            be.activeMode = 2;
            // Duplication cycles take half the research duration; an enchanted target gives 240 /
            // 2 = 120 ticks, or 7 steps at speed tier 1.
            int baseDuration = be.getResearchDuration(be.duplicationTarget) / 2;
            be.maxProgress = Math.max(1, (int) (baseDuration / speedMultiplier));

            ItemStack outputStack = be.itemHandler.getStackInSlot(1);
            int maxStackSize = be.duplicationTarget.getMaxStackSize();
            int currentCount = outputStack.isEmpty() ? 0 : outputStack.getCount();

            boolean canDuplicate = false;
            // A cycle runs only into an empty output or a matching one below its max stack size;
            // otherwise progress resets each tick until the output has room.
            if (outputStack.isEmpty()) {
                canDuplicate = true;
            } else if (ItemStack.isSameItemSameComponents(outputStack, be.duplicationTarget)) {
                if (outputStack.getCount() < maxStackSize) canDuplicate = true;
            }

            if (canDuplicate) {
                int baseEnergyNeeded = 200;
                int reqCount = WirelessTerminalMenu.getRequiredResearchCount(be.duplicationTarget);
                // Base energy per step is 500 when that count is 5, 350 when it is 3, and 200
                // otherwise.
                if (reqCount == 5) baseEnergyNeeded = 500;
                else if (reqCount == 3) baseEnergyNeeded = 350;

                // For example 500 base with speed tier 1 (20), no fuel and double tier 2 (7) needs
                // 70000 per step, which the larger capacity from higher double tiers makes room
                // for.
                int energyNeeded = (int) (baseEnergyNeeded * speedEnergyMultiplier * fuelMultiplier * doubleEnergyMultiplier);
                int drawn = Math.min(be.energyStorage.getEnergyStored(), energyNeeded - be.duplicationEnergyAccum);
                if (drawn > 0) {
                    be.energyStorage.extractEnergyInternal(drawn);
                    be.duplicationEnergyAccum += drawn;
                    dirty = true;
                }

                if (be.duplicationEnergyAccum >= energyNeeded) {
                    be.duplicationEnergyAccum = 0;
                    be.progress++;
                    dirty = true;
                    if (be.progress >= be.maxProgress) {
                        be.progress = 0;
                        int spaceLeft = be.duplicationLimit;
                        int spaceInStack = maxStackSize - currentCount;
                        // Growth is the smallest of yield, remaining limit and room in the stack;
                        // with yield 4, limit 3 and 62 of 64 in the output, 2 items are added.
                        int actualGrow = Math.min(yieldMultiplier, Math.min(spaceLeft, spaceInStack));

                        if (actualGrow > 0) {
                            if (outputStack.isEmpty()) {
                                ItemStack copy = be.duplicationTarget.copy();
                                copy.setCount(actualGrow);
                                be.itemHandler.setStackInSlot(1, copy);
                            } else {
                                outputStack.grow(actualGrow);
                            }
                            // When nothing fits, the limit is left unchanged.
                            be.duplicationLimit -= actualGrow;
                        }
                        // The target is cleared once the limit reaches zero, while
                        // stickyDuplicationAmount is kept for the next selection.
                        if (be.duplicationLimit <= 0) {
                            be.duplicationTarget = ItemStack.EMPTY;
                            be.activeMode = 0;
                            be.progress = 0;
                            be.duplicationEnergyAccum = 0;
                        }
                    }
                }
            } else {
                be.progress = 0;
            }

        } else {
            // Idle resets to the default of 100 steps, so a menu reading indexes 4 and 5 shows 0
            // of 100.
            be.activeMode = 0;
            be.progress = 0;
            be.maxProgress = 100;
        }

        // Only a tick that changed something saves and syncs.
        if (dirty) {
            be.setChanged();
            level.sendBlockUpdated(pos, state, state, 3);
        }
    }

    // ---------------- Persistence ----------------

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        // Writes the full runtime state; getUpdateTag and collectImplicitComponents also use it,
        // so everything here also goes to clients and into the item form.
        super.saveAdditional(tag, registries);
        tag.put("Inventory", itemHandler.serializeNBT(registries));
        tag.put("UpgradeInventory", upgradeHandler.serializeNBT(registries));
        tag.putInt("Energy", energyStorage.getEnergyStored());
        tag.putInt("Progress", progress);
        tag.putInt("MaxProgress", maxProgress);
        tag.putInt("ResearchEnergyAccum", researchEnergyAccum);
        tag.putInt("DuplicationEnergyAccum", duplicationEnergyAccum);
        tag.putInt("EatenCount", eatenCount);
        tag.putInt("ActiveMode", activeMode);

        // Empty stacks are left out, and on load a missing key gives EMPTY.
        if (!activeResearchItem.isEmpty()) {
            tag.put("ActiveResearchItem", activeResearchItem.save(registries, new CompoundTag()));
        }
        if (!duplicationTarget.isEmpty()) {
            tag.put("DuplicationTarget", duplicationTarget.save(registries, new CompoundTag()));
        }
        tag.putInt("DuplicationLimit", duplicationLimit);
        tag.putInt("StickyDuplicationAmount", stickyDuplicationAmount);
        if (connectedGenerator != null) {
            tag.putLong("ConnectedGenerator", connectedGenerator.asLong());
        }
        if (researchingPlayer != null) {
            tag.putUUID("ResearchingPlayer", researchingPlayer);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        if (tag.contains("Inventory")) itemHandler.deserializeNBT(registries, tag.getCompound("Inventory"));
        if (tag.contains("UpgradeInventory")) upgradeHandler.deserializeNBT(registries, tag.getCompound("UpgradeInventory"));

        // Energy is set after the upgrades load because setEnergy clamps to the capacity decided
        // by the double upgrade in slot 2; loading it first would clamp against the old upgrades.
        energyStorage.setEnergy(tag.getInt("Energy"));

        this.progress = tag.getInt("Progress");
        this.maxProgress = tag.getInt("MaxProgress");
        this.researchEnergyAccum = tag.getInt("ResearchEnergyAccum");
        this.duplicationEnergyAccum = tag.getInt("DuplicationEnergyAccum");
        this.eatenCount = tag.getInt("EatenCount");
        this.activeMode = tag.getInt("ActiveMode");

        // A stack that fails to parse loads as empty.
        this.activeResearchItem = tag.contains("ActiveResearchItem")
                ? ItemStack.parse(registries, tag.getCompound("ActiveResearchItem")).orElse(ItemStack.EMPTY)
                : ItemStack.EMPTY;
        this.duplicationTarget = tag.contains("DuplicationTarget")
                ? ItemStack.parse(registries, tag.getCompound("DuplicationTarget")).orElse(ItemStack.EMPTY)
                : ItemStack.EMPTY;
        this.duplicationLimit = tag.getInt("DuplicationLimit");
        this.stickyDuplicationAmount = tag.getInt("StickyDuplicationAmount");
        // A saved limit of 0 or less, which a missing key also gives, reads back as 64, so a
        // cleared limit is not kept across loads.
        if (this.duplicationLimit <= 0) this.duplicationLimit = 64;
        this.connectedGenerator = tag.contains("ConnectedGenerator") ? BlockPos.of(tag.getLong("ConnectedGenerator")) : null;
        this.researchingPlayer = tag.hasUUID("ResearchingPlayer") ? tag.getUUID("ResearchingPlayer") : null;
    }

    /**
     * When the block becomes an item, its full saved state with id goes into the block-entity-data
     * component, so it travels with the item.
     */
    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder builder) {
        super.collectImplicitComponents(builder);
        if (level != null) {
            CompoundTag tag = this.saveWithId(level.registryAccess());
            builder.set(DataComponents.BLOCK_ENTITY_DATA, CustomData.of(tag));
        }
    }

    /**
     * Reads that component back through loadAdditional, which needs a level for registry access;
     * without a level the data is ignored.
     */
    @Override
    protected void applyImplicitComponents(DataComponentInput input) {
        super.applyImplicitComponents(input);
        CustomData customData = input.get(DataComponents.BLOCK_ENTITY_DATA);
        if (customData != null && level != null) {
            this.loadAdditional(customData.copyTag(), level.registryAccess());
        }
    }

    /**
     * The update tag carries the full save, so clients receive upgrades, targets and the claim;
     * the sendBlockUpdated calls above send it through getUpdatePacket.
     */
    @Override public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        this.saveAdditional(tag, registries);
        return tag;
    }
    @Override public Packet<ClientGamePacketListener> getUpdatePacket() { return ClientboundBlockEntityDataPacket.create(this); }
    /**
     * On the client both the packet and the initial tag go through loadAdditional, the same path
     * as a disk load.
     */
    @Override public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket pkt, HolderLookup.Provider registries) {
        super.onDataPacket(connection, pkt, registries);
        @Nullable CompoundTag tag = pkt.getTag();
        if (tag != null) this.loadAdditional(tag, registries);
    }
    @Override public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
        super.handleUpdateTag(tag, registries);
        this.loadAdditional(tag, registries);
    }

    @Override public Component getDisplayName() { return Component.translatable("block.javamode.duplicator"); }
    @Nullable @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        // Passes dataAccess so the menu can sync the numeric values defined below.
        return new DuplicatorMenu(containerId, playerInventory, this, dataAccess);
    }

    /**
     * Thirteen synced integers for the menu. Energy values and the limit are split into low and
     * high 16-bit halves because container data is sent as shorts; 100000 = 0x186A0 gives 34464
     * and 1, rebuilt as low | (high << 16). Writes from the menu are ignored.
     */
    protected final ContainerData dataAccess = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                case 0 -> DuplicatorBlockEntity.this.energyStorage.getEnergyStored() & 0xFFFF;
                case 1 -> (DuplicatorBlockEntity.this.energyStorage.getEnergyStored() >> 16) & 0xFFFF;
                case 2 -> DuplicatorBlockEntity.this.energyStorage.getMaxEnergyStored() & 0xFFFF;
                case 3 -> (DuplicatorBlockEntity.this.energyStorage.getMaxEnergyStored() >> 16) & 0xFFFF;
                case 4 -> DuplicatorBlockEntity.this.progress;
                case 5 -> DuplicatorBlockEntity.this.maxProgress;
                case 6 -> { // shown eaten count (active for player OR preview for input item)
                    // With no claimant nothing is shown.
                    UUID claimant = DuplicatorBlockEntity.this.researchingPlayer;
                    if (claimant == null) yield 0;
                    if (!DuplicatorBlockEntity.this.activeResearchItem.isEmpty())
                        yield JavaModeWorldData.getEatenCount(claimant, DuplicatorBlockEntity.this.activeResearchItem);
                    ItemStack input = DuplicatorBlockEntity.this.itemHandler.getStackInSlot(0);
                    yield input.isEmpty() ? 0 : JavaModeWorldData.getEatenCount(claimant, input);
                }
                case 7 -> { // required count (active OR for current input)
                    // Here the input item takes precedence over the active item, unlike index 6;
                    // with both empty the unreduced default of 100 is shown.
                    ItemStack input = DuplicatorBlockEntity.this.itemHandler.getStackInSlot(0);
                    if (!input.isEmpty()) yield DuplicatorBlockEntity.this.getRequiredResearchCount(input);
                    if (!DuplicatorBlockEntity.this.activeResearchItem.isEmpty())
                        yield DuplicatorBlockEntity.this.getRequiredResearchCount(DuplicatorBlockEntity.this.activeResearchItem);
                    yield 100;
                }
                case 8 -> DuplicatorBlockEntity.this.activeMode;
                case 9 -> { // alreadyResearched: 1 if input item is already in claimant's learned set
                    UUID claimant = DuplicatorBlockEntity.this.researchingPlayer;
                    ItemStack input = DuplicatorBlockEntity.this.itemHandler.getStackInSlot(0);
                    yield (claimant != null && DuplicatorBlockEntity.this.isResearched(claimant, input)) ? 1 : 0;
                }
                // The limit is split into halves as the energy is, at indexes 10 and 12.
                case 10 -> DuplicatorBlockEntity.this.duplicationLimit & 0xFFFF;
                case 11 -> 0;
                case 12 -> (DuplicatorBlockEntity.this.duplicationLimit >> 16) & 0xFFFF;
                default -> 0;
            };
        }
        @Override public void set(int index, int value) {}
        @Override public int getCount() { return 13; }
    };

    /**
     * Energy storage whose capacity and receive rate follow the current upgrades instead of the
     * constructor values.
     */
    private class DuplicatorEnergyStorage extends EnergyStorage {
        public DuplicatorEnergyStorage(int capacity, int maxReceive, int maxExtract) { super(capacity, maxReceive, maxExtract); }
        @Override public int getMaxEnergyStored() { return getYieldEnergyCapacity(); }
        /**
         * The raw field can exceed a capacity that shrank when the double upgrade was removed;
         * reported energy is clamped, so 5,000,000 stored then reads 100000, and the next receive
         * or extract writes the clamped value back.
         */
        @Override public int getEnergyStored() { return Math.min(energy, getMaxEnergyStored()); }
        @Override public int receiveEnergy(int maxReceive, boolean simulate) {
            if (!canReceive()) return 0;
            int effectiveMaxReceive = getSpeedReceiveRate();
            // For example with no speed upgrade, 95000 of 100000 stored and 50000 offered,
            // min(5000, min(10000, 50000)) = 5000 is accepted.
            int energyReceived = Math.min(getMaxEnergyStored() - getEnergyStored(), Math.min(effectiveMaxReceive, maxReceive));
            // setChanged here is the block entity's, marking it for saving.
            if (!simulate) { energy = getEnergyStored() + energyReceived; setChanged(); }
            return energyReceived;
        }
        public void setEnergy(int amount) { this.energy = Math.min(getMaxEnergyStored(), amount); }
        /**
         * Subtracts from the clamped amount and never goes below 0.
         */
        public void extractEnergyInternal(int amount) { this.energy = Math.max(0, getEnergyStored() - amount); }
    }
}
