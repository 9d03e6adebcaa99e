/*
 * Screen for the duplicator upgrade menu that only supplies its background texture; all drawing
 * and tooltips come from the shared machine screen.
 */
package com.example.javamode;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public class DuplicatorUpgradeScreen extends MachineScreen<DuplicatorUpgradeMenu> {
    private static final ResourceLocation BACKGROUND_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("javamode", "textures/gui/duplicator_upgrade.png");

    public DuplicatorUpgradeScreen(DuplicatorUpgradeMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title, BACKGROUND_TEXTURE);
    }
}
