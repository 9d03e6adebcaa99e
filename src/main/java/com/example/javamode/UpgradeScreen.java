/*
 * Screen for UpgradeMenu that only supplies MachineScreen with its background texture,
 * textures/gui/upgrade.png in the javamode namespace.
 */
package com.example.javamode;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public class UpgradeScreen extends MachineScreen<UpgradeMenu> {
    private static final ResourceLocation BACKGROUND_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("javamode", "textures/gui/upgrade.png");

    public UpgradeScreen(UpgradeMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title, BACKGROUND_TEXTURE);
    }
}
