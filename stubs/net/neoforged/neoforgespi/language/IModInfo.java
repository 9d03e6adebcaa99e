// Stand-in for NeoForge SPI IModInfo: a loaded mod's id and display name from its mods.toml.
package net.neoforged.neoforgespi.language;

public interface IModInfo {
    String getModId();

    String getDisplayName();
}
