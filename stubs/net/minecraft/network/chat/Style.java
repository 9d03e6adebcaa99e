// Stand-in for Minecraft Style: color and italic of a text.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import org.jetbrains.annotations.Nullable;

public final class Style {
    public static final Style EMPTY = new Style(null, false);

    @Nullable
    private final ChatFormatting color;
    private final boolean italic;

    private Style(@Nullable ChatFormatting color, boolean italic) {
        this.color = color;
        this.italic = italic;
    }

    // The color as RGB, or null.
    @Nullable
    public Integer getColor() {
        return color == null ? null : color.getColor();
    }

    public boolean isItalic() {
        return italic;
    }

    public Style applyFormat(ChatFormatting format) {
        if (format == ChatFormatting.RESET) return EMPTY;
        if (format.isColor()) return new Style(format, italic);
        return new Style(color, italic || format == ChatFormatting.ITALIC);
    }
}
