/*
 * Checks the power bank and the wireless terminal. It covers the bank filling from a linked
 * generator, charging a terminal up to its cap, and feeding linked duplicators and banks. It also
 * covers the terminal's own screen, which researches, duplicates and refunds on FE stored in the
 * item. Terminal energy is written and read through the item's custom data under the Energy key by
 * the two helpers at the top.
 */
package com.example.javamode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.javamode.registration.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;

import org.junit.jupiter.api.Test;

class PowerBankAndTerminalTest extends GameTest {
    /**
     * Builds a terminal whose custom data holds only an Energy int, the key energy() reads back.
     */
    private static ItemStack terminal(int energy) {
        ItemStack stack = new ItemStack(ModItems.WIRELESS_TERMINAL.get());
        CompoundTag tag = new CompoundTag();
        tag.putInt("Energy", energy);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return stack;
    }

    /**
     * A terminal with no custom data reads as 0, because getInt on a missing key returns 0.
     */
    private static int energy(ItemStack terminal) {
        return terminal.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getInt("Energy");
    }

    private PowerBankBlockEntity bank(BlockPos pos) {
        return (PowerBankBlockEntity) level.getBlockEntity(pos);
    }

    private int stored(BlockPos pos) {
        return ((DuplicatorBlockEntity) level.getBlockEntity(pos)).getEnergyStorage().getEnergyStored();
    }

    @Test
    void aBankFillsFromItsGeneratorChargesTheTerminalAndFeedsItsDuplicator() {
        BlockPos gen = place(ModItems.FURNACE.get(), 2, 64, 0);
        BlockPos bank = place(ModItems.POWER_BANK.get(), 6, 64, 0);
        BlockPos dup = place(ModItems.DUPLICATOR.get(), 10, 64, 0);
        link(gen, bank);
        ((GeneratorBlockEntity) level.getBlockEntity(gen)).getEnergyStorage().setEnergy(20000);
        tick(3);
        assertEquals(1500, bank(bank).getEnergyStorage().getEnergyStored());

        ItemStack terminal = terminal(0);
        // Using the terminal on the bank moves the full 1500 FE into the item; the message shows
        // the amount and the 500000 cap.
        use(bank, terminal, true);
        assertEquals(1500, energy(terminal));
        assertTrue(lastMessage(player).contains("Wireless Terminal charged with §61500§b FE! (Current: §61500§b / §6500000§b FE)"), lastMessage(player));

        link(bank, dup);
        tick(3);
        // Three ticks empty the bank into the duplicator: all 1500 FE arrives and the bank is left
        // at 0.
        assertEquals(1500, stored(dup));
        assertEquals(0, bank(bank).getEnergyStorage().getEnergyStored());
    }

    @Test
    void chargingStopsAtTheTerminalsCapacityAndTellsWhenNothingCanMove() {
        BlockPos bank = place(ModItems.POWER_BANK.get(), 6, 64, 0);
        ItemStack terminal = terminal(0);
        // With an empty bank the terminal stays at 0.
        use(bank, terminal, true);
        assertTrue(lastMessage(player).contains("Power Bank is empty!"));
        assertEquals(0, energy(terminal));

        bank(bank).getEnergyStorage().setEnergy(1_000_000);
        // 495000 of 500000 leaves room for 5000, so exactly 5000 leaves the million-FE bank:
        // 1000000 − 5000 = 995000.
        terminal = terminal(495_000);
        use(bank, terminal, true);
        assertEquals(500_000, energy(terminal));
        assertEquals(995_000, bank(bank).getEnergyStorage().getEnergyStored());
        // A second use on a full terminal moves nothing and reports it.
        use(bank, terminal, true);
        assertTrue(lastMessage(player).contains("already fully charged"));
        assertEquals(995_000, bank(bank).getEnergyStorage().getEnergyStored());
    }

    // A tier-3 speed upgrade put into a linked duplicator triples what the bank passes on
    @Test
    void aLinkedSpeedTier3DuplicatorTriplesTheBanksTransfer() {
        BlockPos bank = place(ModItems.POWER_BANK.get(), -2, 64, 0);
        BlockPos dup = place(ModItems.DUPLICATOR.get(), 2, 64, 0);
        link(bank, dup);
        bank(bank).getEnergyStorage().setEnergy(100_000);
        tick(1);
        // Base rate: one tick moves 10000 FE from the bank to the duplicator.
        assertEquals(10_000, stored(dup));

        use(dup, ItemStack.EMPTY, true);
        putIn(0, new ItemStack(ModItems.SPEED_UPGRADE_T3.get()));
        mc.pressKey(256, 0);
        int before = stored(dup);
        tick(1);
        // Measured as a difference so energy already stored doesn't count: 3 × 10000 = 30000.
        assertEquals(30_000, stored(dup) - before);
    }

    @Test
    void aBankFeedsALinkedBankAndForgetsALinkWhoseBlockIsGone() {
        BlockPos bank = place(ModItems.POWER_BANK.get(), 2, 64, 0);
        BlockPos other = place(ModItems.POWER_BANK.get(), 6, 64, 0);
        BlockPos dup = place(ModItems.DUPLICATOR.get(), 10, 64, 0);
        link(bank, other);
        link(bank, dup);
        // The duplicator is broken before any tick, leaving its link pointing at air.
        player.breakBlock(dup);
        bank(bank).getEnergyStorage().setEnergy(50_000);
        tick(1);
        // The other bank gets 10000, one tick's transfer, and only the live link stays in the
        // bank's list, which also lists banks.
        assertEquals(10_000, bank(other).getEnergyStorage().getEnergyStored());
        assertEquals(List.of(other), bank(bank).getConnectedDuplicators());
    }

    private void openTerminal(int energy) {
        // Selects hotbar slot 8 on both the server player and the client player, so both sides
        // agree which stack is in hand.
        player.getInventory().selected = mc.player.getInventory().selected = 8;
        player.setItemInHand(InteractionHand.MAIN_HAND, terminal(energy));
        player.useItem(InteractionHand.MAIN_HAND);
        screen(WirelessTerminalScreen.class);
        tick(1);
    }

    // Job 10: the terminal's screen researches an item on the terminal's own FE, then duplicates it
    @Test
    void theTerminalResearchesAndDuplicatesOnItsOwnEnergyWhileCarried() {
        openTerminal(100_000);
        // This screen spot's tooltip gives stored / capacity FE.
        assertEquals("100000 / 500000 FE", tooltipAt(15, 100));

        // 100 stone go into the input in two parts; after 60 ticks all are eaten and stone shows
        // in catalog slot 2.
        putIn(0, new ItemStack(Items.STONE, 64));
        putIn(0, new ItemStack(Items.STONE, 36));
        tick(60);
        assertTrue(slot(0).getItem().isEmpty());
        assertEquals(Items.STONE, slot(2).getItem().getItem());

        // Button 1 on the catalog entry starts a duplicate; after 25 ticks one stone sits in slot
        // 1.
        clickSlot(2, 1);
        tick(25);
        assertEquals(Items.STONE, slot(1).getItem().getItem());
        assertEquals(1, slot(1).getItem().getCount());
        ItemStack held = player.getItemInHand(InteractionHand.MAIN_HAND);
        // Research and duplication together cost 12000 FE from the held terminal: 100000 − 12000 =
        // 88000.
        assertEquals(88_000, energy(held));
        assertEquals("88000 / 500000 FE", tooltipAt(15, 100));
        // The item tooltip shows the same number with grouping commas and colour codes.
        assertTrue(held.getTooltipLines(Item.TooltipContext.of(level), player, TooltipFlag.Default.NORMAL).stream()
                .anyMatch(line -> line.getString().equals("§aEnergy: §e88,000 §a/ §e500,000 FE")));
    }

    // Shift-clicks into a filled input and out to a nearly full inventory move items, never copy or lose them;
    // the terminal itself never goes into its own slot
    @Test
    void shiftClicksMoveItemsBetweenTheTerminalAndTheInventory() {
        JavaModeWorldData.addResearchedItem(level, player.getUUID(), new ItemStack(Items.DIAMOND));
        openTerminal(0);
        // Shift-clicking slot 61 must leave the terminal in the main hand.
        shiftClickSlot(61);
        assertEquals(ModItems.WIRELESS_TERMINAL.get(), player.getItemInHand(InteractionHand.MAIN_HAND).getItem());
        putIn(0, new ItemStack(Items.DIAMOND, 10));
        // 10 in the input plus 20 shift-clicked from the hotbar make 30 in slot 0, leaving no
        // diamonds in the inventory.
        shiftClickSlot(giveInHotbar(new ItemStack(Items.DIAMOND, 20)));
        tick(1);
        assertEquals(30, player.containerMenu.getSlot(0).getItem().getCount());
        assertEquals(0, count(Items.DIAMOND));

        // Every main slot but 8, which holds the terminal, gets full stone; slot 0 then holds 59
        // diamonds, so room remains for 5 diamonds only.
        for (int i = 0; i < 36; i++) {
            if (i != 8) player.getInventory().setItem(i, new ItemStack(Items.STONE, 64));
        }
        player.getInventory().setItem(0, new ItemStack(Items.DIAMOND, 59));
        tick(1);
        shiftClickSlot(0);
        tick(1);
        // Only 5 of the 30 move out: 59 + 5 = 64 in the inventory and 25 left in the input, none
        // copied or lost.
        assertEquals(25, player.containerMenu.getSlot(0).getItem().getCount());
        assertEquals(64, count(Items.DIAMOND));
    }

    // An undo refunds what was eaten and what is left in the input once and keeps another item there;
    // the limit box keeps E; the screen closes when the terminal leaves the hand
    @Test
    void anUndoRefundsTheResearchOnceAndTheScreenClosesWhenTheTerminalLeavesTheHand() {
        openTerminal(0);
        putIn(0, new ItemStack(Items.STONE, 64));
        putIn(0, new ItemStack(Items.STONE, 64));
        // Of 128 stone put in, 28 stay in the input, so 100 were eaten.
        assertEquals(28, player.containerMenu.getSlot(0).getItem().getCount());
        mc.renderScreen();
        // The refund returns both the 100 eaten and the 28 left, all 128 stone.
        clickAt(104, 46, 0);
        assertEquals(128, count(Items.STONE));
        assertTrue(player.containerMenu.getSlot(0).getItem().isEmpty());
        // Ten more stone go in, then a stick is placed into the input slot.
        putIn(0, new ItemStack(Items.STONE, 10));
        int stone = count(Items.STONE);
        clickSlot(giveInHotbar(new ItemStack(Items.STICK)), 0);
        clickSlot(0, 0);
        mc.renderScreen();
        clickAt(104, 46, 0);
        // The undo still returns exactly those ten stone and leaves the stick in the input.
        assertEquals(stone + 10, count(Items.STONE));
        assertEquals(Items.STICK, player.containerMenu.getSlot(0).getItem().getItem());

        clickAt(88, 8, 0);
        typeText("e");
        screen(WirelessTerminalScreen.class);

        // Moving the terminal from hotbar slot 8 to slot 3 on the server closes the client screen
        // within a tick.
        player.getInventory().setItem(3, player.getInventory().getItem(8));
        player.getInventory().setItem(8, ItemStack.EMPTY);
        tick(1);
        assertNull(mc.screen);
    }
}
