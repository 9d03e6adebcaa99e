/*
 * Generator menu with two machine slots from the generator's item handler plus eight synced data
 * values that the screen reads through the getters. The server passes the block entity's live
 * data, while the client starts from an empty SimpleContainerData that menu sync fills.
 */
package com.example.javamode;

import com.example.javamode.registration.ModMenuTypes;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;

// Fuel slot 0 and coolant slot 1; data: energy (low, high), max energy (low, high), burn, max burn, coolant, max coolant
public class GeneratorMenu extends MachineMenu {
    public static final int FUEL_SLOT_X = 44, COOLANT_SLOT_X = 116;

    private final ContainerData data;

    public GeneratorMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf buf) {
        this(containerId, playerInventory,
                (GeneratorBlockEntity) playerInventory.player.level().getBlockEntity(buf.readBlockPos()),
                new SimpleContainerData(8));
    }

    public GeneratorMenu(int containerId, Inventory playerInventory, GeneratorBlockEntity be, ContainerData data) {
        super(ModMenuTypes.GENERATOR_MENU.get(), containerId, playerInventory, be, be.getItemHandler(),
                FUEL_SLOT_X, COOLANT_SLOT_X);
        // Throws unless the data holds at least eight values, since the highest index read below
        // is 7.
        checkContainerDataCount(data, 8);
        this.data = data;
        addDataSlots(data);
    }

    public int getEnergy() {
        // Data slots travel as 16-bit values, so energy is split into halves, and the masks undo
        // sign extension. Example: 100,000 arrives as low 34,464 and high 1, giving 1 << 16 |
        // 34,464 = 100,000.
        return (data.get(1) & 0xFFFF) << 16 | (data.get(0) & 0xFFFF);
    }

    public int getMaxEnergy() {
        return (data.get(3) & 0xFFFF) << 16 | (data.get(2) & 0xFFFF);
    }

    public int getBurnTime() { return data.get(4); }
    public int getMaxBurnTime() { return data.get(5); }
    public int getCoolantTime() { return data.get(6); }
    public int getMaxCoolantTime() { return data.get(7); }
}
