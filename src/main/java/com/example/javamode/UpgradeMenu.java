/*
 * Builds the generator's upgrade menu. The buffer constructor reads a block position, fetches the
 * block entity there from the player's level and delegates to the second constructor, which passes
 * MachineMenu the upgrade handler and the fixed values 62 and 98.
 */
package com.example.javamode;

import com.example.javamode.registration.ModMenuTypes;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;

// The generator's upgrade slots: speed schematic 0, energy schematic 1
public class UpgradeMenu extends MachineMenu {
    public UpgradeMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf buf) {
        this(containerId, playerInventory,
                (GeneratorBlockEntity) playerInventory.player.level().getBlockEntity(buf.readBlockPos()));
    }

    public UpgradeMenu(int containerId, Inventory playerInventory, GeneratorBlockEntity be) {
        super(ModMenuTypes.UPGRADE_MENU.get(), containerId, playerInventory, be, be.getUpgradeHandler(), 62, 98);
    }
}
