/*
 * Two-step linking tool used while sneaking. On the server, the first use stores the clicked
 * position in the stack's custom data, and the second reads it back, clears it and tries to link
 * the two blocks. Energy links go into the source generator's or power bank's own link list;
 * otherwise two blocks with item handlers get an item link in world data. Each outcome is reported
 * on the action bar.
 */
package com.example.javamode;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.capabilities.Capabilities;

// Sneak-use on a block remembers it, sneak-use on a second block links (or unlinks) the two
public class RemoteControlItem extends Item {
    /**
     * Section-sign formatting codes color the message prefix.
     */
    private static final String PREFIX = "§e[Advanced Research] ";

    public RemoteControlItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        // Without a player, or without sneaking, the use passes on unhandled.
        if (player == null || !player.isSecondaryUseActive()) return InteractionResult.PASS;
        Level level = context.getLevel();
        // The client only reports success; the stored selection changes on the server.
        if (level.isClientSide()) return InteractionResult.SUCCESS;

        ItemStack stack = context.getItemInHand();
        BlockPos pos = context.getClickedPos();
        // The custom data is copied, edited and then set back as a new component.
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (!tag.contains("LinkSource")) {
            tag.putLong("LinkSource", pos.asLong());
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
            player.displayClientMessage(Component.literal(PREFIX + "§aFirst block selected. Sneak-use another block to link it."), true);
            return InteractionResult.SUCCESS;
        }

        BlockPos source = BlockPos.of(tag.getLong("LinkSource"));
        // The selection is cleared whatever happens next, so a failed link starts over from a new
        // first block.
        stack.remove(DataComponents.CUSTOM_DATA);
        if (source.equals(pos)) {
            player.displayClientMessage(Component.literal(PREFIX + "§cA block can't be linked to itself."), true);
        } else {
            link(level, player, source, pos);
        }
        return InteractionResult.SUCCESS;
    }

    private static void link(Level level, Player player, BlockPos source, BlockPos target) {
        BlockEntity sourceBe = level.getBlockEntity(source);
        BlockEntity targetBe = level.getBlockEntity(target);
        // Duplicators and power banks are the only energy targets.
        boolean energyTarget = targetBe instanceof DuplicatorBlockEntity || targetBe instanceof PowerBankBlockEntity;

        // In this branch order an energy link wins whenever it applies, and the item link is tried
        // only when it doesn't.
        if (energyTarget && sourceBe instanceof GeneratorBlockEntity generator) {
            toggleEnergyLink(player, source, target, targetBe, generator.getConnectedDuplicators(),
                    generator::addDuplicator, generator::removeDuplicator);
        } else if (energyTarget && sourceBe instanceof PowerBankBlockEntity powerBank) {
            toggleEnergyLink(player, source, target, targetBe, powerBank.getConnectedDuplicators(),
                    powerBank::addDuplicator, powerBank::removeDuplicator);
        } else if (level.getCapability(Capabilities.ItemHandler.BLOCK, source, null) != null
                && level.getCapability(Capabilities.ItemHandler.BLOCK, target, null) != null) {
            // Item links are stored in world data, not in either block.
            JavaModeWorldData.addItemLink(level, source, target);
            player.displayClientMessage(Component.literal(PREFIX + "§aItem link created."), true);
        } else {
            player.displayClientMessage(Component.literal(PREFIX + "§cThese blocks can't be linked."), true);
        }
    }

    // Unlinks an existing energy link, else makes one (a source holds at most 4)
    private static void toggleEnergyLink(Player player, BlockPos source, BlockPos target, BlockEntity targetBe,
                                         List<BlockPos> links, Consumer<BlockPos> add, Consumer<BlockPos> remove) {
        // An existing link makes the same click remove it, so linking the same pair twice toggles
        // the link.
        if (links.contains(target)) {
            remove.accept(target);
            if (targetBe instanceof DuplicatorBlockEntity duplicator) duplicator.setConnectedGenerator(null);
            player.displayClientMessage(Component.literal(PREFIX + "§cEnergy link removed."), true);
            return;
        }
        add.accept(target);
        // addDuplicator refuses a fifth link without signalling, so the live list is checked again
        // after the add.
        if (!links.contains(target)) {
            player.displayClientMessage(Component.literal(PREFIX + "§cThis source already has 4 links."), true);
            return;
        }
        // A duplicator target records the source position, whether the source is a generator or a
        // power bank.
        if (targetBe instanceof DuplicatorBlockEntity duplicator) duplicator.setConnectedGenerator(source);
        player.displayClientMessage(Component.literal(PREFIX + "§aEnergy link created."), true);
    }
}
