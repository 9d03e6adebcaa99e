// Stand-in for Minecraft HolderLookup: finds holders by key.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface HolderLookup<T> {
    Holder.Reference<T> getOrThrow(ResourceKey<T> key);

    interface RegistryLookup<T> extends HolderLookup<T> {
    }

    interface Provider {
        // For data-driven registries (enchantments): a holder of the key alone.
        default <T> RegistryLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> registryKey) {
            // Unknown keys never throw and values are null, unlike Minecraft.
            return key -> new Holder.Reference<>(key, null);
        }
    }
}
