// Stand-in for Minecraft EditBox: a one-line text field with a cursor, max length, filter and responder.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursorPos;
    private int displayPos;
    private boolean bordered = true;
    private boolean isEditable = true;
    private int textColor = 0xE0E0E0;
    private Component hint;
    private Predicate<String> filter = s -> true;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setFilter(Predicate<String> filter) {
        this.filter = filter;
    }

    public void setValue(String text) {
        if (filter.test(text)) {
            value = text.length() > maxLength ? text.substring(0, maxLength) : text;
            cursorPos = value.length();
            onValueChange(value);
        }
    }

    public String getValue() {
        return value;
    }

    private void onValueChange(String newValue) {
        if (responder != null) {
            responder.accept(newValue);
        }
    }

    // Inserts at the cursor, cut to the max length; refused when the filter refuses the result.
    public void insertText(String text) {
        int room = maxLength - value.length();
        if (room <= 0) {
            return;
        }
        String s = text.chars().filter(c -> c != '§' && c >= ' ' && c != 127)
                .collect(StringBuilder::new, StringBuilder::appendCodePoint, StringBuilder::append).toString();
        if (s.length() > room) {
            s = s.substring(0, room);
        }
        // This stub has no selection, so text always goes in at the cursor; Minecraft's EditBox
        // first replaces any highlighted range.
        String result = new StringBuilder(value).insert(cursorPos, s).toString();
        if (filter.test(result)) {
            value = result;
            cursorPos += s.length();
            onValueChange(value);
        }
    }

    private void deleteChars(int count) {
        int from = Math.max(0, Math.min(cursorPos, cursorPos + count));
        int to = Math.min(value.length(), Math.max(cursorPos, cursorPos + count));
        if (from != to) {
            String result = new StringBuilder(value).delete(from, to).toString();
            if (filter.test(result)) {
                value = result;
                cursorPos = from;
                onValueChange(value);
            }
        }
    }

    public void setCursorPosition(int pos) {
        cursorPos = Math.max(0, Math.min(value.length(), pos));
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) {
            return false;
        }
        // This stub handles only the GLFW codes for Backspace, Delete, Right, Left, Home and End,
        // one character or step at a time. Minecraft's EditBox also handles select all, copy, cut
        // and paste, word-wise moves and deletes with Ctrl, and Shift-selection.
        switch (keyCode) {
            case 259 -> deleteChars(-1);
            case 261 -> deleteChars(1);
            case 262 -> setCursorPosition(cursorPos + 1);
            case 263 -> setCursorPosition(cursorPos - 1);
            case 268 -> setCursorPosition(0);
            case 269 -> setCursorPosition(value.length());
            default -> {
                return false;
            }
        }
        return true;
    }

    public boolean canConsumeInput() {
        return visible && isFocused() && isEditable;
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!canConsumeInput() || codePoint == '§' || codePoint < ' ' || codePoint == 127) {
            return false;
        }
        insertText(Character.toString(codePoint));
        return true;
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        int x = (int) mouseX - getX() - (bordered ? 4 : 0);
        setCursorPosition(displayPos + font.plainSubstrByWidth(value.substring(displayPos), x).length());
    }

    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // This stub records only the visible text and the hint. Minecraft also draws the border
        // and background, the blinking cursor and the selection highlight.
        int x = getX() + (bordered ? 4 : 0);
        int y = bordered ? getY() + (height - 8) / 2 : getY();
        int innerWidth = bordered ? width - 8 : width;
        // Scroll so that the cursor stays in view.
        displayPos = Math.min(displayPos, cursorPos);
        while (font.width(value.substring(displayPos, cursorPos)) > innerWidth) {
            displayPos++;
        }
        String shown = font.plainSubstrByWidth(value.substring(displayPos), innerWidth);
        if (!shown.isEmpty()) {
            guiGraphics.drawString(font, shown, x, y, isEditable ? textColor : 0x707070);
        }
        if (hint != null && value.isEmpty() && !isFocused()) {
            guiGraphics.drawString(font, hint, x, y, textColor);
        }
    }

    public void setMaxLength(int length) {
        maxLength = length;
        if (value.length() > length) {
            value = value.substring(0, length);
            onValueChange(value);
        }
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setEditable(boolean enabled) {
        isEditable = enabled;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }
}
