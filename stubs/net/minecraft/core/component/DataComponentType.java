// Stand-in for Minecraft DataComponentType: a kind of item component, saved to NBT by its two functions.
package net.minecraft.core.component;

import java.util.function.Function;
import net.minecraft.nbt.Tag;

public final class DataComponentType<T> {
    private final Function<T, Tag> save;
    private final Function<Tag, T> load;

    public DataComponentType(Function<T, Tag> save, Function<Tag, T> load) {
        this.save = save;
        this.load = load;
    }

    public Tag save(Object value) {
        @SuppressWarnings("unchecked") T t = (T) value;
        return save.apply(t);
    }

    public T load(Tag tag) {
        return load.apply(tag);
    }
}
