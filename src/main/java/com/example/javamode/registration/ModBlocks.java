/*
 * Registers the three machine blocks as MachineBlock instances that share one property set. Each
 * block gets its block entity type holder, the static tick method of that entity class and a
 * method that supplies an upgrade menu; the power bank gets null for that last one. The holders
 * are passed unresolved, so reading ModBlockEntities here happens only inside the suppliers.
 */
package com.example.javamode.registration;

import com.example.javamode.DuplicatorBlockEntity;
import com.example.javamode.GeneratorBlockEntity;
import com.example.javamode.MachineBlock;
import com.example.javamode.PowerBankBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModBlocks {
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(Registries.BLOCK, "javamode");

    // The generator's block keeps the id "furnace"
    public static final DeferredHolder<Block, Block> FURNACE = BLOCKS.register("furnace",
            () -> new MachineBlock<>(machineProperties(), ModBlockEntities.GENERATOR_BE,
                    GeneratorBlockEntity::tick, GeneratorBlockEntity::getUpgradeMenuProvider));

    public static final DeferredHolder<Block, Block> DUPLICATOR = BLOCKS.register("duplicator",
            () -> new MachineBlock<>(machineProperties(), ModBlockEntities.DUPLICATOR_BE,
                    DuplicatorBlockEntity::tick, DuplicatorBlockEntity::getUpgradeMenuProvider));

    // No menu
    public static final DeferredHolder<Block, Block> POWER_BANK = BLOCKS.register("power_bank",
            () -> new MachineBlock<>(machineProperties(), ModBlockEntities.POWER_BANK_BE,
                    PowerBankBlockEntity::tick, null));

    /**
     * Returns a new Properties on each call, so no two blocks share a builder; strength(3.0f) sets
     * both hardness and explosion resistance to 3.
     */
    private static BlockBehaviour.Properties machineProperties() {
        return BlockBehaviour.Properties.of().strength(3.0f);
    }
}
