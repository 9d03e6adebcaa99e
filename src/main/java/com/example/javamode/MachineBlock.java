/*
 * Generic machine block parameterised by its block entity type. It creates that block entity,
 * hands the server ticker to the game only for a matching type, and routes empty-hand clicks to
 * one of two menus. The type comes through a Supplier that is read each time it is needed.
 */
package com.example.javamode;

import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

// The generator, duplicator and power bank blocks: make the block entity, tick it on the server, open its menus
public class MachineBlock<E extends BlockEntity> extends Block implements EntityBlock {
    private final Supplier<BlockEntityType<E>> type;
    private final BlockEntityTicker<E> ticker;
    @Nullable
    private final Function<E, MenuProvider> upgradeMenu; // null: the block has no menu

    public MachineBlock(Properties properties, Supplier<BlockEntityType<E>> type, BlockEntityTicker<E> ticker,
                        @Nullable Function<E, MenuProvider> upgradeMenu) {
        super(properties);
        this.type = type;
        this.ticker = ticker;
        this.upgradeMenu = upgradeMenu;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return type.get().create(pos, state);
    }

    @Nullable
    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> blockEntityType) {
        // There is no ticker on the client or for a foreign block entity type, so tick logic runs
        // only server-side. The cast holds because the type was just matched.
        return level.isClientSide() || blockEntityType != type.get() ? null : (BlockEntityTicker<T>) ticker;
    }

    // Empty hand opens the block entity's menu, sneaking its upgrade menu
    @Override
    @SuppressWarnings("unchecked")
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // Blocks built without an upgrade menu never open any menu, not even the block entity's
        // own.
        if (upgradeMenu == null) return InteractionResult.PASS;
        // Menus are opened only on the server; the client just reports success so that the hand
        // swings.
        if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer
                && level.getBlockEntity(pos) instanceof MenuProvider be) {
            // The position is written into the open-menu buffer, where the menus' client
            // constructors read it back. The cast assumes the block entity at pos is an E.
            serverPlayer.openMenu(player.isShiftKeyDown() ? upgradeMenu.apply((E) be) : be, pos);
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }
}
