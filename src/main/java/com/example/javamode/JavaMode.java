/*
 * Mod entry point: the loader passes in the mod event bus, and the constructor attaches the four
 * deferred registers so that blocks, items, block entities and menu types get registered.
 */
package com.example.javamode;

import com.example.javamode.registration.ModBlockEntities;
import com.example.javamode.registration.ModBlocks;
import com.example.javamode.registration.ModItems;
import com.example.javamode.registration.ModMenuTypes;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

@Mod("javamode")
public class JavaMode {
    public JavaMode(IEventBus modEventBus) {
        ModBlocks.BLOCKS.register(modEventBus);
        ModItems.ITEMS.register(modEventBus);
        ModBlockEntities.BLOCK_ENTITIES.register(modEventBus);
        ModMenuTypes.MENUS.register(modEventBus);
    }
}
