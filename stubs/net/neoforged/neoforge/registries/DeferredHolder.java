// Stand-in for NeoForge DeferredHolder: a registry entry filled in when its registry's RegisterEvent runs.
package net.neoforged.neoforge.registries;

import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final ResourceKey<R> key;
    private T value;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    @Override
    public T get() {
        return Objects.requireNonNull(value, () -> "Trying to access unbound value: " + key.location());
    }

    public ResourceLocation getId() {
        return key.location();
    }

    /**
     * Only DeferredRegister sets the value in this stub, whereas NeoForge looks it up in the
     * registry.
     */
    void bind(T value) {
        this.value = value;
    }
}
