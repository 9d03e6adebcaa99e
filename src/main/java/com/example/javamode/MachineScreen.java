/*
 * Base screen that blits a 256x256 background sheet at the GUI corner, sized to the image, and
 * draws tooltips after the rest of the screen. Subclasses add widgets by overriding renderBg and
 * calling super first.
 */
package com.example.javamode;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

// Shared by the generator and upgrade screens: the background texture, the default labels and tooltips
abstract class MachineScreen<M extends AbstractContainerMenu> extends AbstractContainerScreen<M> {
    private final ResourceLocation background;

    protected MachineScreen(M menu, Inventory playerInventory, Component title, ResourceLocation background) {
        super(menu, playerInventory, title);
        this.background = background;
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        guiGraphics.blit(background, this.leftPos, this.topPos, 0, 0, this.imageWidth, this.imageHeight, 256, 256);
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        // Tooltips are drawn after super.render so that they sit on top of slots and items.
        renderTooltip(guiGraphics, mouseX, mouseY);
    }
}
