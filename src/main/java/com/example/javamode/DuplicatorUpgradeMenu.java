/*
 * Upgrade menu for a duplicator: three machine slots backed by the block entity's upgrade handler,
 * placed over the shared player inventory layout.
 */
package com.example.javamode;

import com.example.javamode.registration.ModMenuTypes;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;

// The duplicator's upgrade slots: speed 0, fuel 1, double 2
public class DuplicatorUpgradeMenu extends MachineMenu {
    /**
     * Client constructor: the server writes the block position into the open-menu buffer, and this
     * looks the block entity up in the client level.
     */
    public DuplicatorUpgradeMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf buf) {
        this(containerId, playerInventory,
                (DuplicatorBlockEntity) playerInventory.player.level().getBlockEntity(buf.readBlockPos()));
    }

    public DuplicatorUpgradeMenu(int containerId, Inventory playerInventory, DuplicatorBlockEntity be) {
        super(ModMenuTypes.DUPLICATOR_UPGRADE_MENU.get(), containerId, playerInventory, be, be.getUpgradeHandler(), 44, 80, 116);
    }
}
