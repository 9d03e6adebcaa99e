/*
 * Energy buffer block entity holding up to 1,000,000 FE. Each server tick it pushes energy to
 * every linked duplicator or power bank and drops links whose block entity is gone or of another
 * type. The link list is saved to NBT, sent to clients for the beam renderer, and carried on the
 * item. Transfer limits live in the inner storage and scale with a cached boost, which is
 * recomputed when links change and on the first server tick.
 */
package com.example.javamode;

import com.example.javamode.registration.ModBlockEntities;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.EnergyStorage;
import net.neoforged.neoforge.energy.IEnergyStorage;

// Stores FE from a linked generator or adjacent sources and feeds its linked duplicators / power banks
public class PowerBankBlockEntity extends BlockEntity {
    private static final int CAPACITY = 1_000_000;
    private static final int TRANSFER_RATE = 10_000;

    private final PowerBankEnergyStorage energyStorage = new PowerBankEnergyStorage();
    /**
     * Linked targets, either duplicators or other power banks, at most 4 and without duplicates.
     * The same list object is handed out to renderers and the remote control.
     */
    private final List<BlockPos> connectedDuplicators = new ArrayList<>();
    /**
     * Either 1.0 or 3.0, read by the storage on every transfer instead of querying the linked
     * blocks each time.
     */
    private float cachedLinkedSpeedBoost = 1.0f;
    /**
     * This flag is not saved, so after a load the boost is recomputed once on the first server
     * tick.
     */
    private boolean speedBoostInitialized = false;

    public PowerBankBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.POWER_BANK_BE.get(), pos, state);
    }

    public PowerBankEnergyStorage getEnergyStorage() {
        return energyStorage;
    }

    public List<BlockPos> getConnectedDuplicators() {
        return connectedDuplicators;
    }

    public void addDuplicator(BlockPos pos) {
        // A full list ignores the add without signalling; callers detect this by checking the list
        // afterwards.
        if (!connectedDuplicators.contains(pos) && connectedDuplicators.size() < 4) {
            connectedDuplicators.add(pos);
            linksChanged();
        }
    }

    public void removeDuplicator(BlockPos pos) {
        if (connectedDuplicators.remove(pos)) {
            linksChanged();
        }
    }

    private void linksChanged() {
        setChanged();
        if (level != null) {
            // Flag 3 notifies neighbours and sends the block update, so clients receive the new
            // link list through getUpdatePacket.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
        refreshLinkedSpeedBoost();
    }

    // 3x transfer while a linked duplicator holds a tier-3 speed upgrade
    public void refreshLinkedSpeedBoost() {
        // A null level or an empty list gives no boost, and a target that is not a duplicator
        // counts as none.
        boolean anySpeedT3 = level != null && connectedDuplicators.stream()
                .anyMatch(p -> level.getBlockEntity(p) instanceof DuplicatorBlockEntity duplicator && duplicator.hasSpeedTier3());
        cachedLinkedSpeedBoost = anySpeedT3 ? 3.0f : 1.0f;
    }

    public static void tick(Level level, BlockPos pos, BlockState state, PowerBankBlockEntity be) {
        if (level.isClientSide()) return;

        if (!be.speedBoostInitialized) {
            be.speedBoostInitialized = true;
            be.refreshLinkedSpeedBoost();
        }

        // Stale links are collected first and removed after the loop, since removing them while
        // iterating the list would throw.
        List<BlockPos> toRemove = new ArrayList<>();
        // Each target gets its own rate-capped share, so four targets can draw up to four times
        // the rate per tick.
        for (BlockPos targetPos : be.connectedDuplicators) {
            BlockEntity targetBe = level.getBlockEntity(targetPos);
            if (!(targetBe instanceof DuplicatorBlockEntity) && !(targetBe instanceof PowerBankBlockEntity)) {
                toRemove.add(targetPos);
                continue;
            }
            // Energy goes through the target's energy capability, so a power bank target receives
            // through its own rate-limited storage.
            IEnergyStorage targetEnergy = level.getCapability(Capabilities.EnergyStorage.BLOCK, targetPos, null);
            if (targetEnergy != null && targetEnergy.canReceive() && be.energyStorage.getEnergyStored() > 0) {
                // The simulated extract caps the offer at the rate, and only what the target
                // accepts is then taken. Example: with 25,000 stored, no boost, and a target
                // taking 4,000, the offer is 10,000 and the bank is left at 21,000.
                int toSend = be.energyStorage.extractEnergy(Integer.MAX_VALUE, true);
                be.energyStorage.extractEnergy(targetEnergy.receiveEnergy(toSend, false), false);
            }
        }
        if (!toRemove.isEmpty()) {
            be.connectedDuplicators.removeAll(toRemove);
            be.setChanged();
            level.sendBlockUpdated(pos, state, state, 3);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("Energy", energyStorage.getEnergyStored());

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
        super.loadAdditional(tag, registries);
        // A missing key reads as 0, and setEnergy clamps the value to 0..CAPACITY.
        energyStorage.setEnergy(tag.getInt("Energy"));

        // The list is cleared first so that loading a client update replaces it rather than
        // appending to it.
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
            // When the block entity's data is copied onto an item stack, the full tag with its id
            // is stored there, so energy and links travel with the item.
            CompoundTag tag = this.saveWithId(level.registryAccess());
            builder.set(net.minecraft.core.component.DataComponents.BLOCK_ENTITY_DATA, net.minecraft.world.item.component.CustomData.of(tag));
        }
    }

    @Override
    protected void applyImplicitComponents(BlockEntity.DataComponentInput componentInput) {
        super.applyImplicitComponents(componentInput);
        net.minecraft.world.item.component.CustomData customData = componentInput.get(net.minecraft.core.component.DataComponents.BLOCK_ENTITY_DATA);
        if (customData != null && level != null) {
            // On placement from such an item the stored tag is reloaded; without a level nothing
            // is read.
            this.loadAdditional(customData.copyTag(), level.registryAccess());
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        // Full data, links included, is added to the chunk update tag so clients can draw beams as
        // soon as the chunk loads.
        saveAdditional(tag, registries);
        return tag;
    }

    @Override
    public net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ClientGamePacketListener> getUpdatePacket() {
        return net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public void onDataPacket(net.minecraft.network.Connection net, net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket pkt, HolderLookup.Provider lookupProvider) {
        super.onDataPacket(net, pkt, lookupProvider);
        CompoundTag tag = pkt.getTag();
        if (tag != null) {
            loadAdditional(tag, lookupProvider);
        }
    }

    @Override
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider lookupProvider) {
        super.handleUpdateTag(tag, lookupProvider);
        loadAdditional(tag, lookupProvider);
    }

    // Receive and extract limited to the transfer rate times the linked speed boost
    public class PowerBankEnergyStorage extends EnergyStorage {
        /**
         * The base limits passed here are bypassed, because both overridden transfers compute
         * their own limit from getRate.
         */
        public PowerBankEnergyStorage() {
            super(CAPACITY, TRANSFER_RATE, TRANSFER_RATE);
        }

        private int getRate() {
            // Gives 10,000 FE per call without the boost and 30,000 with it.
            return (int) (TRANSFER_RATE * cachedLinkedSpeedBoost);
        }

        @Override
        public int receiveEnergy(int maxReceive, boolean simulate) {
            // Limited by free space, the request and the rate, with max(0, …) turning a negative
            // request into 0. Example: with 995,000 stored, 50,000 offered and no boost,
            // min(5,000, 10,000) = 5,000 is received.
            int received = Math.max(0, Math.min(CAPACITY - this.energy, Math.min(maxReceive, getRate())));
            if (!simulate && received > 0) {
                this.energy += received;
                setChanged();
            }
            return received;
        }

        @Override
        public int extractEnergy(int maxExtract, boolean simulate) {
            // The same limits apply on the way out: stored energy, request and rate.
            int extracted = Math.max(0, Math.min(this.energy, Math.min(maxExtract, getRate())));
            if (!simulate && extracted > 0) {
                this.energy -= extracted;
                setChanged();
            }
            return extracted;
        }

        public void setEnergy(int amount) {
            // Used by loading; it clamps to 0..1,000,000 and bypasses both the rate limit and
            // setChanged.
            this.energy = Math.max(0, Math.min(CAPACITY, amount));
        }
    }
}
