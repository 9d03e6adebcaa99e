/*
 * Generator screen that draws the shared background and then three bottom-up fill bars for energy,
 * burn time and coolant, read from the menu's synced data. When the pointer is over the energy bar
 * it shows an FE tooltip instead of the default one.
 */
package com.example.javamode;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public class GeneratorScreen extends MachineScreen<GeneratorMenu> {
    private static final ResourceLocation BACKGROUND_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("javamode", "textures/gui/generator.png");

    // Energy bar (fills bottom to top)
    private static final int ENERGY_BAR_X = 10, ENERGY_BAR_Y = 17, ENERGY_BAR_WIDTH = 12, ENERGY_BAR_HEIGHT = 52;
    // Burn and coolant bars right of their slots (fill bottom to top)
    private static final int BAR_WIDTH = 4, BAR_HEIGHT = 16;

    public GeneratorScreen(GeneratorMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title, BACKGROUND_TEXTURE);
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        super.renderBg(guiGraphics, partialTick, mouseX, mouseY);
        drawBar(guiGraphics, ENERGY_BAR_X, ENERGY_BAR_Y, ENERGY_BAR_WIDTH, ENERGY_BAR_HEIGHT,
                menu.getEnergy(), menu.getMaxEnergy(), 0xFFD03030);
        // Burn and coolant bars start 20 pixels right of their slots, past the 16-pixel slot, and
        // share the slot row.
        drawBar(guiGraphics, GeneratorMenu.FUEL_SLOT_X + 20, MachineMenu.SLOT_Y, BAR_WIDTH, BAR_HEIGHT,
                menu.getBurnTime(), menu.getMaxBurnTime(), 0xFFFF9020);
        drawBar(guiGraphics, GeneratorMenu.COOLANT_SLOT_X + 20, MachineMenu.SLOT_Y, BAR_WIDTH, BAR_HEIGHT,
                menu.getCoolantTime(), menu.getMaxCoolantTime(), 0xFF3080FF);
    }

    // Dark frame, then the filled part from the bottom
    private void drawBar(GuiGraphics guiGraphics, int x, int y, int width, int height, int value, int max, int color) {
        int left = this.leftPos + x, top = this.topPos + y;
        guiGraphics.fill(left, top, left + width, top + height, 0xFF202020);
        // The long product avoids int overflow for large energy values, the min clamps values
        // above max, and a max of 0 draws no fill. Example: burn 30 of 120 on a 16-pixel bar gives
        // 30 * 16 / 120 = 4 pixels.
        int filled = max > 0 ? (int) Math.min(height, (long) value * height / max) : 0;
        if (filled > 0) {
            guiGraphics.fill(left, top + height - filled, left + width, top + height, color);
        }
    }

    @Override
    protected void renderTooltip(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int left = this.leftPos + ENERGY_BAR_X, top = this.topPos + ENERGY_BAR_Y;
        // The hit test uses the same rectangle as the drawn energy bar, with the right and bottom
        // edges exclusive.
        if (mouseX >= left && mouseX < left + ENERGY_BAR_WIDTH && mouseY >= top && mouseY < top + ENERGY_BAR_HEIGHT) {
            guiGraphics.renderTooltip(this.font,
                    Component.literal("Energy: " + menu.getEnergy() + " / " + menu.getMaxEnergy() + " FE"), mouseX, mouseY);
        } else {
            // Outside the bar, the default tooltips for hovered slots apply.
            super.renderTooltip(guiGraphics, mouseX, mouseY);
        }
    }
}
