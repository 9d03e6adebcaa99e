// Stand-in for Minecraft Component: a chat text (literal or translated) with a style and appended siblings.
package net.minecraft.network.chat;

public interface Component {
    Style getStyle();

    // The plain text: contents (translated, arguments filled in) then the siblings'.
    String getString();

    static MutableComponent empty() {
        return literal("");
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(() -> text);
    }

    static MutableComponent translatable(String key) {
        return translatable(key, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(() -> MutableComponent.format(key, args));
    }
}
