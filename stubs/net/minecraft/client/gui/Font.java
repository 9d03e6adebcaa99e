// Stand-in for Minecraft Font: text widths at 6 px per character (formatting codes take no room).
package net.minecraft.client.gui;

public class Font {
    public int width(String text) {
        return text.replaceAll("§.", "").length() * 6;
    }

    // The longest start of the text that fits in the width.
    public String plainSubstrByWidth(String text, int maxWidth) {
        int n = 0;
        while (n < text.length() && width(text.substring(0, n + 1)) <= maxWidth) {
            n++;
        }
        return text.substring(0, n);
    }
}
