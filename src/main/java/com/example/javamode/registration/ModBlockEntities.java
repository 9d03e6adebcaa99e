/*
 * Registers the three javamode block entity types in one deferred register, each tying a block
 * entity factory to the single block it may sit on. BLOCK_ENTITIES must be registered on the mod
 * event bus for the holders to resolve. Each supplier reads its ModBlocks holder only when the
 * register fires, after blocks exist, so neither class needs the other fully loaded first.
 */
package com.example.javamode.registration;

import com.example.javamode.DuplicatorBlockEntity;
import com.example.javamode.GeneratorBlockEntity;
import com.example.javamode.PowerBankBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "javamode");

    /**
     * Valid only on ModBlocks.FURNACE, the block id the generator uses; build(null) gives the type
     * no data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<GeneratorBlockEntity>> GENERATOR_BE =
            BLOCK_ENTITIES.register("generator",
                    () -> BlockEntityType.Builder.of(GeneratorBlockEntity::new, ModBlocks.FURNACE.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DuplicatorBlockEntity>> DUPLICATOR_BE =
            BLOCK_ENTITIES.register("duplicator",
                    () -> BlockEntityType.Builder.of(DuplicatorBlockEntity::new, ModBlocks.DUPLICATOR.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PowerBankBlockEntity>> POWER_BANK_BE =
            BLOCK_ENTITIES.register("power_bank",
                    () -> BlockEntityType.Builder.of(PowerBankBlockEntity::new, ModBlocks.POWER_BANK.get()).build(null));
}
