// Stand-in for Minecraft RegistryAccess: the registries a level and a buf see (lookups go through BuiltInRegistries).
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess EMPTY = new RegistryAccess() {
    };
}
