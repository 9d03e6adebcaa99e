/*
 * A block entity for a power generator that burns items from a fuel slot only while its coolant
 * slot is also active. It stores the energy it makes and pushes it each server tick to adjacent
 * energy receivers and to up to four linked blocks. tick drives everything: it feeds linked loads,
 * drops links whose target is gone, outputs to neighbours, then refuels and generates while
 * storage has room. Schematic upgrades set the cycle rate, capacity and output speed, and upgrades
 * in linked duplicators are folded into cached multipliers. The menu reads state through
 * dataAccess, and saveAdditional and loadAdditional carry every field for saving, client sync and
 * the dropped item's data.
 */
package com.example.javamode;

import com.example.javamode.registration.ModBlockEntities;
import com.example.javamode.registration.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.EnergyStorage;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

public class GeneratorBlockEntity extends BlockEntity implements MenuProvider {
    /**
     * Slot 0 holds fuel and slot 1 holds coolant. isItemValid limits what insertion through the
     * handler accepts, and tick still checks each stack's value before it consumes anything.
     */
    private final ItemStackHandler itemHandler = new ItemStackHandler(2) {
        @Override
        protected void onContentsChanged(int slot) {
            // Marking the block entity changed on every slot edit makes the level save the new
            // contents.
            setChanged();
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            // 0: Fuel (Burn Time), 1: Coolant (Water/Ice)
            if (slot == 0) return isFuel(stack);
            if (slot == 1) return isCoolant(stack);
            return super.isItemValid(slot, stack);
        }
    };

    /**
     * Holds schematic upgrades. Slot 0 takes a speed schematic, which tick reads for the cycle
     * rate. Slot 1 takes any non-speed schematic, which is read for capacity and output speed.
     */
    private final ItemStackHandler upgradeHandler = new ItemStackHandler(2) {
        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            Item item = stack.getItem();
            if (item instanceof SchematicItem schematic) {
                if (slot == 0) return schematic.isSpeed();
                if (slot == 1) return !schematic.isSpeed(); // Energy Storage Slot
            }
            // Items that are not schematics are refused in both slots.
            return false;
        }
    };

    /**
     * At run time the storage does not use the 25000 capacity or the 500 extract limit given here,
     * because GeneratorEnergyStorage recomputes both from the upgrades. Receive is 0, so the
     * standard receive path accepts nothing; energy only enters through generateEnergy or
     * setEnergy.
     */
    private final GeneratorEnergyStorage energyStorage = new GeneratorEnergyStorage(this, 25000, 0, 500);

    /**
     * burnTime and coolantTime count down in fuel units as tick drains them. The max fields keep
     * the total set at the last refuel, so the screen can show a fraction.
     */
    private int burnTime = 0;
    private int maxBurnTime = 0;
    private int coolantTime = 0;
    private int maxCoolantTime = 0;
    private int cooldownTimer = 0;
    /**
     * These accumulators carry fractional per-tick amounts from one tick to the next, so rates
     * below one unit per tick still add up. Both are saved, so the remainder survives a reload.
     */
    private float energyGenerationAccum = 0f;
    private float fuelConsumptionAccum = 0f;
    /**
     * Positions of linked loads, at most four and without repeats, kept in insertion order and
     * saved under Connections.
     */
    private final List<BlockPos> connectedDuplicators = new ArrayList<>();
    /**
     * Multipliers taken from linked duplicators' upgrades. The fuel reduction scales fuel cost,
     * where 1.0 means no reduction. The speed boost scales energy output, capacity and extract
     * rate. The free-fuel chance is the probability that a drain is skipped. These values change
     * only when refreshLinkedDuplicatorBonuses runs.
     */
    private float cachedLinkedFuelReduction = 1.0f;
    private float cachedLinkedSpeedBoost = 1.0f;
    private float cachedLinkedFreeFuelChance = 0.0f;
    /**
     * Set on the first server tick, which then computes the cached bonuses once from the loaded
     * link list. Loading restores the list but does not refresh the bonuses.
     */
    private boolean linkedBonusesInitialized = false;

    /**
     * Exposes eight ints to the menu. Container data is synced as 16-bit values, so each 32-bit
     * energy amount is split into a low half and a high half. For 100000 energy, index 0 is 34464
     * and index 1 is 1, because 1 * 65536 + 34464 = 100000.
     */
    protected final ContainerData dataAccess = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                case 0 -> energyStorage.getEnergyStored() & 0xFFFF;
                case 1 -> (energyStorage.getEnergyStored() >> 16) & 0xFFFF;
                case 2 -> energyStorage.getMaxEnergyStored() & 0xFFFF;
                case 3 -> (energyStorage.getMaxEnergyStored() >> 16) & 0xFFFF;
                case 4 -> burnTime;
                case 5 -> maxBurnTime;
                case 6 -> coolantTime;
                case 7 -> maxCoolantTime;
                // Indexes outside 0 to 7 read as 0.
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {
            switch (index) {
                // Each half is written without touching the other, so setting index 0 and then
                // index 1 rebuilds the full value on the receiving side. Capacity indexes 2 and 3
                // have no setter, because capacity is computed from the upgrades.
                case 0 -> energyStorage.setEnergy((energyStorage.getEnergyStored() & 0xFFFF0000) | (value & 0xFFFF));
                case 1 -> energyStorage.setEnergy((energyStorage.getEnergyStored() & 0x0000FFFF) | ((value & 0xFFFF) << 16));
                case 4 -> burnTime = value;
                case 5 -> maxBurnTime = value;
                case 6 -> coolantTime = value;
                case 7 -> maxCoolantTime = value;
            }
        }

        @Override
        public int getCount() {
            return 8;
        }
    };

    public GeneratorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.GENERATOR_BE.get(), pos, state);
    }

    public ItemStackHandler getItemHandler() {
        return itemHandler;
    }

    public ItemStackHandler getUpgradeHandler() {
        return upgradeHandler;
    }

    public GeneratorEnergyStorage getEnergyStorage() {
        return energyStorage;
    }

    public boolean isBurning() {
        return burnTime > 0;
    }

    public boolean isCooling() {
        return coolantTime > 0;
    }

    /**
     * Capacity is the base set by the energy schematic in upgrade slot 1, multiplied by the linked
     * speed boost. A T2 schematic with a linked speed tier 3 duplicator gives 10,000,000 * 3 =
     * 30,000,000. With the T3 base, the product exceeds the int range and the float-to-int cast
     * yields Integer.MAX_VALUE.
     */
    public int getMaxEnergyCapacity() {
        ItemStack stack = upgradeHandler.getStackInSlot(1);
        int base;
        if (stack.is(ModItems.SCHEMATIC_ENERGY_T1.get())) base = 1000000;
        else if (stack.is(ModItems.SCHEMATIC_ENERGY_T2.get())) base = 10000000;
        else if (stack.is(ModItems.SCHEMATIC_ENERGY_T3.get())) base = 1000000000;
        else base = 25000;
        return (int) (base * cachedLinkedSpeedBoost);
    }

    public float getCachedLinkedSpeedBoost() {
        return cachedLinkedSpeedBoost;
    }

    /**
     * Returns the list itself, so changing it directly skips the cap, the client sync and the
     * bonus refresh that addDuplicator and removeDuplicator perform.
     */
    public List<BlockPos> getConnectedDuplicators() {
        return connectedDuplicators;
    }

    /**
     * A fifth link or a repeated position is ignored, and the caller gets no signal. After a
     * change, flag 3 on sendBlockUpdated notifies neighbours and resends the block entity data to
     * clients. The cached bonuses are then recomputed so the new link's upgrades take effect at
     * once.
     */
    public void addDuplicator(BlockPos pos) {
        if (!connectedDuplicators.contains(pos) && connectedDuplicators.size() < 4) {
            connectedDuplicators.add(pos);
            setChanged();
            if (level != null) {
                level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
            }
            refreshLinkedDuplicatorBonuses();
        }
    }

    public void removeDuplicator(BlockPos pos) {
        // List.remove returns false when the position was not linked, and that skips the save, the
        // sync and the refresh.
        if (connectedDuplicators.remove(pos)) {
            setChanged();
            if (level != null) {
                level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
            }
            refreshLinkedDuplicatorBonuses();
        }
    }

    // Picks the best fuel reduction, speed boost and free-fuel chance among the linked duplicators' upgrades
    public void refreshLinkedDuplicatorBonuses() {
        // These starting values mean no effect: a 1.0 cost factor, no boost and no free-fuel
        // chance. They are also the result when level is null or no linked block is a duplicator.
        float bestReduction = 1.0f;
        boolean anySpeedT3 = false;
        float bestFreeFuelChance = 0.0f;
        if (level != null) {
            for (BlockPos dupPos : connectedDuplicators) {
                BlockEntity dupBe = level.getBlockEntity(dupPos);
                // Linked power banks and positions without a block entity add nothing here.
                if (!(dupBe instanceof DuplicatorBlockEntity duplicatorBE)) continue;

                // Duplicator upgrade slot 1 supplies the fuel reduction, and the lowest factor
                // wins. Tier 3 (0.01) beats tier 2 (0.34), and any other tier counts as 0.67.
                ItemStack fuelSlotStack = duplicatorBE.getUpgradeHandler().getStackInSlot(1);
                if (fuelSlotStack.getItem() instanceof DuplicatorUpgradeItem reductionUpgrade && reductionUpgrade.isFuel()) {
                    float thisReduction = switch (reductionUpgrade.getTier()) {
                        case 2 -> 0.34f;
                        case 3 -> 0.01f;
                        default -> 0.67f;
                    };
                    if (thisReduction < bestReduction) bestReduction = thisReduction;
                }

                // A speed upgrade counts only at tier 3. One such duplicator is enough for the 3x
                // boost, and more do not stack.
                ItemStack speedSlotStack = duplicatorBE.getUpgradeHandler().getStackInSlot(0);
                if (speedSlotStack.getItem() instanceof DuplicatorUpgradeItem speedUpgrade
                        && speedUpgrade.isSpeed() && speedUpgrade.getTier() == 3) {
                    anySpeedT3 = true;
                }

                // The double-yield upgrade in slot 2 sets the chance that a fuel drain is skipped,
                // and the highest chance wins. The chance doubles per tier, from 0.02 up to 0.64
                // at tier 6.
                ItemStack yieldSlotStack = duplicatorBE.getUpgradeHandler().getStackInSlot(2);
                if (yieldSlotStack.getItem() instanceof DuplicatorUpgradeItem yieldUpgrade && yieldUpgrade.isDouble()) {
                    float thisChance = switch (yieldUpgrade.getTier()) {
                        case 2 -> 0.04f;
                        case 3 -> 0.08f;
                        case 4 -> 0.16f;
                        case 5 -> 0.32f;
                        case 6 -> 0.64f;
                        default -> 0.02f;
                    };
                    if (thisChance > bestFreeFuelChance) bestFreeFuelChance = thisChance;
                }
            }
        }
        cachedLinkedFuelReduction = bestReduction;
        cachedLinkedSpeedBoost = anySpeedT3 ? 3.0f : 1.0f;
        cachedLinkedFreeFuelChance = bestFreeFuelChance;
    }

    /**
     * Lava buckets are refused even though they have a standard burn time. Coal ore is accepted
     * even though it has none. Any other item qualifies when its burn time with no recipe type is
     * positive.
     */
    private static boolean isFuel(ItemStack stack) {
        if (stack.isEmpty()) return false;
        if (stack.is(Items.LAVA_BUCKET)) return false; // Never accepted as fuel
        if (stack.is(Items.COAL_ORE) || stack.is(Items.DEEPSLATE_COAL_ORE)) return true;

        return stack.getBurnTime(null) > 0;
    }

    /**
     * Must agree with isFuel, because tick only consumes a stack when this returns a positive
     * value. Coal ore gives 1600, a coal block 16000, and other items their standard burn time.
     */
    private static int getFuelBurnTime(ItemStack stack) {
        if (stack.isEmpty()) return 0;

        // Lava Bucket gives no fuel.
        if (stack.is(Items.LAVA_BUCKET)) return 0;

        if (stack.is(Items.COAL_ORE) || stack.is(Items.DEEPSLATE_COAL_ORE))
            return 1600;
        if (stack.is(Items.COAL_BLOCK)) return 16000;

        return stack.getBurnTime(null);
    }

    /**
     * Accepts exactly the five items that getCoolantDuration gives a positive duration.
     */
    private static boolean isCoolant(ItemStack stack) {
        if (stack.isEmpty()) return false;
        return stack.is(Items.WATER_BUCKET) || stack.is(Items.SNOWBALL) ||
                stack.is(Items.ICE) || stack.is(Items.PACKED_ICE) || stack.is(Items.BLUE_ICE);
    }

    /**
     * Durations use the same units as burn time, because tick drains both by the same amount. For
     * example, a water bucket lasts 1000 and blue ice 6400.
     */
    private static int getCoolantDuration(ItemStack stack) {
        if (stack.isEmpty()) return 0;
        if (stack.is(Items.WATER_BUCKET)) return 1000;
        if (stack.is(Items.SNOWBALL)) return 200;
        if (stack.is(Items.ICE)) return 400;
        if (stack.is(Items.PACKED_ICE)) return 1600;
        if (stack.is(Items.BLUE_ICE)) return 6400;

        return 0;
    }

    /**
     * Runs only on the server. Linked loads and neighbours are fed before generation, so energy
     * made in one tick is sent out on the next.
     */
    public static void tick(Level level, BlockPos pos, BlockState state, GeneratorBlockEntity be) {
        if (level.isClientSide()) return;

        // Records whether anything changed, so setChanged runs once at the end; link removal also
        // calls setChanged directly.
        boolean dirty = false;

        // Tick Connected Loads
        if (!be.connectedDuplicators.isEmpty()) {
            // Dead links are collected here and removed after the loop, because removing from
            // connectedDuplicators while iterating it would throw ConcurrentModificationException.
            List<BlockPos> toRemove = new ArrayList<>();
            for (BlockPos dupPos : be.connectedDuplicators) {
                BlockEntity targetBE = level.getBlockEntity(dupPos);

                // Only a duplicator or a power bank keeps its link. A position with any other
                // block entity, or none, loses its link.
                boolean isValid = (targetBE instanceof DuplicatorBlockEntity) || (targetBE instanceof PowerBankBlockEntity);

                if (!isValid) {
                    toRemove.add(dupPos);
                    continue;
                }

                // Energy Transfer
                boolean instantDrain = false;
                // A duplicator with speed tier 3 asks for Integer.MAX_VALUE instead of 1000, but
                // extractEnergy still caps the request at getMaxExtract.
                if (targetBE instanceof DuplicatorBlockEntity dupBE) {
                    instantDrain = dupBE.hasSpeedTier3();
                }

                if (be.energyStorage.getEnergyStored() > 0) {
                    // The capability is queried with a null side.
                    IEnergyStorage dupEnergy = level.getCapability(Capabilities.EnergyStorage.BLOCK, dupPos, null);
                    if (dupEnergy != null && dupEnergy.canReceive()) {
                        // The transfer first simulates the extraction, lets the target take what
                        // it can, and then extracts only the amount actually received, so energy
                        // the target refuses stays in storage.
                        int toSend = be.energyStorage.extractEnergy(instantDrain ? Integer.MAX_VALUE : 1000, true);
                        int received = dupEnergy.receiveEnergy(toSend, false);
                        be.energyStorage.extractEnergy(received, false);
                        if (received > 0) dirty = true;
                    }
                }

                // Damage entities crossing the link beam
                net.minecraft.world.phys.Vec3 startVec = new net.minecraft.world.phys.Vec3(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
                net.minecraft.world.phys.Vec3 endVec = new net.minecraft.world.phys.Vec3(dupPos.getX() + 0.5, dupPos.getY() + 0.5, dupPos.getZ() + 0.5);
                // The search box spans both blocks plus one block of margin. Only living entities
                // whose hitbox is clipped by the centre-to-centre segment take 1 point of magic
                // damage, each tick and for each link they cross.
                net.minecraft.world.phys.AABB checkArea = new net.minecraft.world.phys.AABB(
                        pos.getX(), pos.getY(), pos.getZ(),
                        dupPos.getX() + 1.0, dupPos.getY() + 1.0, dupPos.getZ() + 1.0
                ).inflate(1.0);

                List<net.minecraft.world.entity.LivingEntity> entities = level.getEntitiesOfClass(net.minecraft.world.entity.LivingEntity.class, checkArea);
                for (net.minecraft.world.entity.LivingEntity entity : entities) {
                    if (entity.getBoundingBox().clip(startVec, endVec).isPresent()) {
                        entity.hurt(level.damageSources().magic(), 1.0f);
                    }
                }
            }
            if (!toRemove.isEmpty()) {
                for (BlockPos p : toRemove) be.connectedDuplicators.remove(p);
                // After pruning, the bonuses are recomputed and clients are sent the shorter list.
                be.refreshLinkedDuplicatorBonuses();
                be.setChanged();
                level.sendBlockUpdated(pos, state, state, 3);
                dirty = true;
            }
        }

        // Passive Power Output (Cables)
        if (be.energyStorage.getEnergyStored() > 0) {
            // Output to all 6 directions
            for (Direction dir : Direction.values()) {
                BlockPos targetPos = pos.relative(dir);
                // Each neighbour is asked for its capability on the side that faces this
                // generator.
                IEnergyStorage targetEnergy = level.getCapability(Capabilities.EnergyStorage.BLOCK, targetPos, dir.getOpposite());

                if (targetEnergy != null && targetEnergy.canReceive()) {
                    // Each receiving neighbour can take up to getMaxExtract per tick, so six
                    // neighbours may draw six times that amount in one tick.
                    int maxExtract = be.energyStorage.getMaxExtract();
                    int toSend = be.energyStorage.extractEnergy(maxExtract, true); // Simulate extract

                    // Target receives
                    int received = targetEnergy.receiveEnergy(toSend, false);

                    // Extract what the target accepted
                    be.energyStorage.extractEnergy(received, false);

                    if (received > 0) dirty = true;
                }
            }
        }

        be.cooldownTimer++;

        // Speed Tier Logic
        int baseTime = 10;
        // Without a speed schematic, a cycle lasts 10 ticks, costs 8 fuel units and yields 5
        // energy. Tiers 1, 2 and 3 shorten the cycle to 5, 2 and 1 ticks, double the cost at each
        // step from 16 to 64, and yield 4800, 9600 and 19200.
        int baseEnergy = 8;
        int cycleBurst = 5;

        ItemStack upgrade = be.upgradeHandler.getStackInSlot(0);
        if (upgrade.getItem() instanceof SchematicItem schematicItem && schematicItem.isSpeed()) {
            int tier = schematicItem.getTier();
            if (tier == 1) { baseTime = 5; baseEnergy = 16; cycleBurst = 4800; }
            else if (tier == 2) { baseTime = 2; baseEnergy = 32; cycleBurst = 9600; }
            else if (tier == 3) { baseTime = 1; baseEnergy = 64; cycleBurst = 19200; }
        }

        if (!be.linkedBonusesInitialized) {
            be.linkedBonusesInitialized = true;
            be.refreshLinkedDuplicatorBonuses();
        }

        // Generation
        if (be.energyStorage.getEnergyStored() < be.energyStorage.getMaxEnergyStored()) {
            // The linked fuel reduction scales the cycle cost, but never below 1. With no
            // schematic and a tier 1 reduction, 8 * 0.67 = 5.36 becomes 5. With speed tier 3 and a
            // 0.01 reduction, 64 * 0.01 = 0.64 is raised to 1.
            int currentConsumption = Math.max(1, (int) (baseEnergy * be.cachedLinkedFuelReduction));

            // Refuel
            if (be.burnTime <= 0) {
                // A new item is taken only once the previous one is used up. Its full value is
                // added, so maxBurnTime matches the fresh total.
                ItemStack fuelStack = be.itemHandler.getStackInSlot(0);
                int fuelVal = getFuelBurnTime(fuelStack);
                if (fuelVal > 0) {
                    be.burnTime += fuelVal;
                    be.maxBurnTime = be.burnTime; // Display logic uses this
                    // The remainder is read before the stack shrinks. When the last item is used,
                    // the remainder replaces the stack. Writing back through setStackInSlot runs
                    // onContentsChanged.
                    ItemStack remainder = fuelStack.getCraftingRemainingItem();
                    fuelStack.shrink(1);
                    if (fuelStack.isEmpty() && !remainder.isEmpty()) {
                        be.itemHandler.setStackInSlot(0, remainder);
                    } else {
                        be.itemHandler.setStackInSlot(0, fuelStack);
                    }
                    dirty = true;
                }
            }
            // Refuelling and generation both happen only while storage is below capacity, so no
            // fuel or coolant is used without room for the output. Coolant is refilled the same
            // way as fuel, so a used-up water bucket leaves an empty bucket in slot 1.
            if (be.coolantTime <= 0) {
                ItemStack coolStack = be.itemHandler.getStackInSlot(1);
                int coolVal = getCoolantDuration(coolStack);
                if (coolVal > 0) {
                    be.coolantTime += coolVal;
                    be.maxCoolantTime = be.coolantTime;
                    ItemStack remainder = coolStack.getCraftingRemainingItem();
                    coolStack.shrink(1);
                    if (coolStack.isEmpty() && !remainder.isEmpty()) {
                        be.itemHandler.setStackInSlot(1, remainder);
                    } else {
                        be.itemHandler.setStackInSlot(1, coolStack);
                    }
                    dirty = true;
                }
            }

            // Generate if running
            if (be.burnTime > 0 && be.coolantTime > 0) {
                // Spread the per-cycle cost and output evenly over the cycle's ticks
                float fuelPerTick = currentConsumption / (float)baseTime;
                // With no upgrades, 8 fuel over 10 ticks is 0.8 per tick, and 5 energy over 10
                // ticks is 0.5 per tick. A linked speed tier 3 multiplies only the energy rate.
                float energyPerTick = cycleBurst / (float)baseTime * be.cachedLinkedSpeedBoost;

                be.fuelConsumptionAccum += fuelPerTick;
                be.energyGenerationAccum += energyPerTick;

                // Drain integer parts of fuel and coolant at the same rate
                int fuelToDrain = (int)be.fuelConsumptionAccum;
                if (fuelToDrain > 0) {
                    be.fuelConsumptionAccum -= fuelToDrain;
                    // A linked yield upgrade may skip this drain
                    if (be.cachedLinkedFreeFuelChance <= 0.0f
                            || level.random.nextFloat() >= be.cachedLinkedFreeFuelChance) {
                        // Coolant drains by the same amount as fuel. Both clamp at 0, so the next
                        // refuel check sees an empty timer.
                        be.burnTime = Math.max(0, be.burnTime - fuelToDrain);
                        be.coolantTime = Math.max(0, be.coolantTime - fuelToDrain);
                    }
                }

                int energyToGenerate = (int)be.energyGenerationAccum;
                if (energyToGenerate > 0) {
                    // generateEnergy clamps to capacity. Output beyond the remaining room is lost,
                    // while the accumulator still drops by the full amount.
                    be.energyStorage.generateEnergy(energyToGenerate);
                    be.energyGenerationAccum -= energyToGenerate;
                }
                // Set on every running tick, even when nothing was drained, because the
                // accumulators changed.
                dirty = true;
            }
        }
        if (dirty) be.setChanged();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("Inventory", itemHandler.serializeNBT(registries));
        tag.put("Upgrades", upgradeHandler.serializeNBT(registries));
        tag.putInt("Energy", energyStorage.getEnergyStored());
        tag.putInt("BurnTime", burnTime);
        tag.putInt("MaxBurnTime", maxBurnTime);
        tag.putInt("CoolantTime", coolantTime);
        tag.putInt("MaxCoolantTime", maxCoolantTime);
        tag.putInt("CooldownTimer", cooldownTimer);
        tag.putFloat("EnergyGenerationAccum", energyGenerationAccum);
        tag.putFloat("FuelConsumptionAccum", fuelConsumptionAccum);


        net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
        for (BlockPos pos : connectedDuplicators) {
            CompoundTag posTag = new CompoundTag();
            posTag.putInt("x", pos.getX());
            posTag.putInt("y", pos.getY());
            posTag.putInt("z", pos.getZ());
            list.add(posTag);
        }
        tag.put("Connections", list);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        // Missing keys read as 0 through getInt and getFloat, so a tag without them restores an
        // idle generator with no energy. The cached bonuses are not recomputed here.
        super.loadAdditional(tag, registries);
        if (tag.contains("Inventory")) itemHandler.deserializeNBT(registries, tag.getCompound("Inventory"));
        if (tag.contains("Upgrades")) upgradeHandler.deserializeNBT(registries, tag.getCompound("Upgrades"));
        energyStorage.setEnergy(tag.getInt("Energy"));
        burnTime = tag.getInt("BurnTime");
        maxBurnTime = tag.getInt("MaxBurnTime");
        coolantTime = tag.getInt("CoolantTime");
        maxCoolantTime = tag.getInt("MaxCoolantTime");
        cooldownTimer = tag.getInt("CooldownTimer");
        energyGenerationAccum = tag.getFloat("EnergyGenerationAccum");
        fuelConsumptionAccum = tag.getFloat("FuelConsumptionAccum");

        // Clearing first keeps a repeated load, such as each client update, from appending
        // duplicate links.
        connectedDuplicators.clear();
        if (tag.contains("Connections")) {
            net.minecraft.nbt.ListTag list = tag.getList("Connections", Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag posTag = list.getCompound(i);
                connectedDuplicators.add(new BlockPos(posTag.getInt("x"), posTag.getInt("y"), posTag.getInt("z")));
            }
        }
    }

    @Override
    protected void collectImplicitComponents(net.minecraft.core.component.DataComponentMap.Builder builder) {
        super.collectImplicitComponents(builder);
        if (level != null) {
            CompoundTag tag = this.saveWithId(level.registryAccess());
            builder.set(net.minecraft.core.component.DataComponents.BLOCK_ENTITY_DATA, net.minecraft.world.item.component.CustomData.of(tag));
        }
    }

    @Override
    protected void applyImplicitComponents(BlockEntity.DataComponentInput componentInput) {
        super.applyImplicitComponents(componentInput);
        net.minecraft.world.item.component.CustomData customData = componentInput.get(net.minecraft.core.component.DataComponents.BLOCK_ENTITY_DATA);
        // Data is applied only when level is set, because the registry lookup comes from level.
        if (customData != null && level != null) {
            this.loadAdditional(customData.copyTag(), level.registryAccess());
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The client update carries the same fields as a save, so clients see the inventories,
        // energy and links.
        CompoundTag tag = super.getUpdateTag(registries);
        saveAdditional(tag, registries);
        return tag;
    }

    @Override
    public net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ClientGamePacketListener> getUpdatePacket() {
        // The packet is built from getUpdateTag and is sent when sendBlockUpdated runs after link
        // changes.
        return net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public void onDataPacket(net.minecraft.network.Connection net, net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket pkt, HolderLookup.Provider lookupProvider) {
        super.onDataPacket(net, pkt, lookupProvider);
        CompoundTag tag = pkt.getTag();
        if (tag != null) {
            // Applies the received fields to the client's copy.
            loadAdditional(tag, lookupProvider);
        }
    }

    @Override
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider lookupProvider) {
        super.handleUpdateTag(tag, lookupProvider);
        loadAdditional(tag, lookupProvider);
    }

    @Override
    public net.minecraft.network.chat.Component getDisplayName() {
        return net.minecraft.network.chat.Component.translatable("block.javamode.furnace");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int id, Inventory playerInventory, net.minecraft.world.entity.player.Player player) {
        // Passing dataAccess lets the menu track the eight synced values described above.
        return new GeneratorMenu(id, playerInventory, this, this.dataAccess);
    }

    public MenuProvider getUpgradeMenuProvider() {
        // Builds an UpgradeMenu over this same block entity instead of a GeneratorMenu, under its
        // own title.
        return new MenuProvider() {
            @Override
            public net.minecraft.network.chat.Component getDisplayName() {
                return net.minecraft.network.chat.Component.translatable("container.javamode.upgrade");
            }

            @Nullable
            @Override
            public AbstractContainerMenu createMenu(int id, Inventory playerInventory, net.minecraft.world.entity.player.Player player) {
                return new UpgradeMenu(id, playerInventory, GeneratorBlockEntity.this);
            }
        };
    }

    /**
     * Energy storage whose capacity and extract rate follow the owning block entity's upgrades
     * instead of the constructor values.
     */
    public static class GeneratorEnergyStorage extends EnergyStorage {
        private final GeneratorBlockEntity blockEntity;

        public GeneratorEnergyStorage(GeneratorBlockEntity be, int capacity, int maxReceive, int maxExtract) {
            super(capacity, maxReceive, maxExtract);
            this.blockEntity = be;
        }

        @Override
        public int getMaxEnergyStored() {
            return blockEntity.getMaxEnergyCapacity();
        }

        // Dynamic extract speed
        public int getMaxExtract() {
             // The per-call output limit comes from the non-speed schematic in upgrade slot 1,
             // multiplied by the linked speed boost. It is 500 with no schematic, 100000 at tier
             // 1, and 300000 at tier 1 with a linked speed tier 3.
             ItemStack stack = blockEntity.getUpgradeHandler().getStackInSlot(1);
             Item item = stack.getItem();
             int base = 500; // Default slow speed
             if (item instanceof SchematicItem schematicItem) {
                 if (!schematicItem.isSpeed()) {
                     int tier = schematicItem.getTier();
                     if (tier == 1) base = 100000;
                     else if (tier == 2) base = 1000000;
                     else if (tier == 3) base = 1000000000;
                 }
             }
             return (int) (base * blockEntity.getCachedLinkedSpeedBoost());
        }

        @Override
        public int extractEnergy(int maxExtract, boolean simulate) {
            // Caps the amount at the smaller of the request and getMaxExtract, then at the stored
            // energy. It uses neither the constructor's extract limit nor canExtract. When
            // simulate is true, it reports the amount without removing it.
            int limit = Math.min(maxExtract, getMaxExtract());
            int extracted = Math.min(this.energy, limit);
            if (!simulate) {
                this.energy -= extracted;
            }
            return extracted;
        }

        public void generateEnergy(int amount) {
            // Adding in long avoids int overflow before the clamp, and the result fits in an int
            // because it is clamped to an int capacity.
            this.energy = (int) Math.min(getMaxEnergyStored(), (long) this.energy + amount);
        }

        public void setEnergy(int amount) {
            // Stores the value as given, with no clamp to capacity. Loading and the menu's energy
            // halves both use it.
            this.energy = amount;
        }
    }
}
