/*
 * Checks, against a running game, that the mod's startup registered everything it needs. It covers
 * blocks and their item forms, standalone items, and block entity types with renderers and
 * capabilities. It also covers menu screens, client-to-server payload ids and the command root.
 * Each assertion reads a registry or provider map directly, so a missing registration fails here
 * rather than during play.
 */
package com.example.javamode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.javamode.registration.ModBlockEntities;
import com.example.javamode.registration.ModMenuTypes;

import java.util.List;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.Test;

class LoadTest extends GameTest {
    /**
     * Builds an id in the mod's namespace, so each name in the lists below is looked up as
     * javamode:<name>.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("javamode", path);
    }

    @Test
    void theStartRegistersEveryPartOfTheMod() {
        // orElseThrow fails the test outright if no mod container with this id is loaded, before
        // the name is compared.
        assertEquals("Advanced Research", ModList.get().getModContainerById("javamode").orElseThrow().getModInfo().getDisplayName());
        // Each placeable block must also exist as an item under the same id; the name is the
        // assertion message so a failure says which one.
        for (String block : List.of("furnace", "duplicator", "power_bank")) {
            assertTrue(BuiltInRegistries.BLOCK.containsKey(id(block)), block);
            assertTrue(BuiltInRegistries.ITEM.containsKey(id(block)), block);
        }
        // Items with no block of their own; only some tiers of the upgrades and schematics are
        // listed.
        for (String item : List.of("wireless_terminal", "remote_control", "schematic_speed_t3", "schematic_energy_t1",
                "speed_upgrade_t3", "fuel_upgrade_t1", "double_upgrade_t6")) {
            assertTrue(BuiltInRegistries.ITEM.containsKey(id(item)), item);
        }
        // All three machine block entity types must be registered, have a renderer provider and
        // expose an energy capability.
        var types = List.of(ModBlockEntities.GENERATOR_BE.get(), ModBlockEntities.DUPLICATOR_BE.get(), ModBlockEntities.POWER_BANK_BE.get());
        for (var type : types) {
            assertNotNull(BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(type));
            assertTrue(BlockEntityRenderers.getProviders().containsKey(type));
            assertTrue(Capabilities.EnergyStorage.BLOCK.providers().containsKey(type));
        }
        // Only the duplicator is checked for an item-handler capability.
        assertTrue(Capabilities.ItemHandler.BLOCK.providers().containsKey(ModBlockEntities.DUPLICATOR_BE.get()));
        // Every mod menu type must have a client screen bound to it; the menu id is the failure
        // message.
        for (var menu : List.of(ModMenuTypes.GENERATOR_MENU, ModMenuTypes.UPGRADE_MENU, ModMenuTypes.DUPLICATOR_MENU,
                ModMenuTypes.DUPLICATOR_UPGRADE_MENU, ModMenuTypes.WIRELESS_TERMINAL_MENU)) {
            assertTrue(MenuScreens.getScreens().containsKey(menu.get()), menu.getId().toString());
        }
        // These ids must be among the payloads registered for the client-to-server direction.
        for (String payload : List.of("search_query", "duplication_limit", "void_request", "share_request")) {
            assertTrue(PayloadRegistrar.toServer().containsKey(id(payload)), payload);
        }
        // getChild returns null when the root has no child node of that name, so this proves the
        // javamode command tree reached the server dispatcher.
        assertNotNull(game.server.getCommands().getDispatcher().getRoot().getChild("javamode"));
    }
}
