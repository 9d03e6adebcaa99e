/*
 * Checks links made with the remote control. Energy links run from generators and banks to
 * machines. Item links run between containers and move up to four items a tick. The tests also
 * cover which slots a linked block gives from and takes into, and the limits and refusals on new
 * links. Item links are read from JavaModeWorldData's shared list as "source>target" strings.
 */
package com.example.javamode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.javamode.registration.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class RemoteControlTest extends GameTest {
    private Container box(BlockPos pos) {
        return (Container) level.getBlockEntity(pos);
    }

    /**
     * Formats each global item link with BlockPos strings, the same form the tests use for
     * expected lists.
     */
    private List<String> links() {
        return JavaModeWorldData.getItemLinks().stream().map(l -> l.source + ">" + l.target).toList();
    }

    @Test
    void sneakUseLinksAndUnlinksAndARightClickRemovesItemLinks() {
        BlockPos gen = place(ModItems.FURNACE.get(), 2, 64, 0);
        BlockPos dup = place(ModItems.DUPLICATOR.get(), 6, 64, 0);
        ItemStack remote = new ItemStack(ModItems.REMOTE_CONTROL.get());
        // The first use only selects a block; the second, on the duplicator, creates the link.
        use(gen, remote, true);
        assertTrue(overlay().contains("First block selected"), overlay());
        use(dup, remote, true);
        assertTrue(overlay().contains("Energy link created."), overlay());
        GeneratorBlockEntity generator = (GeneratorBlockEntity) level.getBlockEntity(gen);
        generator.getEnergyStorage().setEnergy(10000);
        tick(1);
        // 10000 FE in the generator gives the duplicator 500 after one tick.
        assertEquals(500, ((DuplicatorBlockEntity) level.getBlockEntity(dup)).getEnergyStorage().getEnergyStored());
        // Linking an already linked pair removes that link instead.
        link(gen, dup);
        assertTrue(overlay().contains("Energy link removed."), overlay());
        assertEquals(List.of(), generator.getConnectedDuplicators());

        BlockPos chest = place(Items.CHEST, 2, 64, 3);
        BlockPos furnace = place(Items.FURNACE, 4, 64, 3);
        link(chest, furnace);
        assertTrue(overlay().contains("Item link created."), overlay());
        assertEquals(List.of(chest + ">" + furnace), links());
        // This use on the furnace clears every item link, not just one.
        use(furnace, remote, false);
        assertTrue(overlay().contains("Removed all wireless item links"), overlay());
        assertEquals(List.of(), links());
    }

    // Job 12: up to 4 items a tick from any slot of a chest; a link whose block is gone is dropped
    @Test
    void anItemLinkMovesFourItemsATickAndIsDroppedWhenItsBlockIsGone() {
        BlockPos source = place(Items.CHEST, 2, 64, 0);
        BlockPos target = place(Items.CHEST, 6, 64, 0);
        // Stone sits in slot 5, not 0, to show any slot of a chest can give.
        box(source).setItem(5, new ItemStack(Items.STONE, 10));
        link(source, target);
        tick(1);
        // 10 stone move as 4, 4, then 2: after one tick 6 are left and 4 arrived, and two more
        // ticks bring all 10.
        assertEquals(6, box(source).getItem(5).getCount());
        assertEquals(4, box(target).getItem(0).getCount());
        tick(2);
        assertEquals(10, box(target).getItem(0).getCount());
        // The link to the broken chest is gone after the next tick.
        player.breakBlock(target);
        tick(1);
        assertEquals(List.of(), links());
    }

    @Test
    void furnacesAndDuplicatorsGiveOnlyFromTheirOutputSlot() {
        BlockPos furnace = place(Items.FURNACE, 2, 64, 0);
        BlockPos dup = place(ModItems.DUPLICATOR.get(), 4, 64, 0);
        BlockPos chest = place(Items.CHEST, 6, 64, 0);
        BlockPos chest2 = place(Items.CHEST, 8, 64, 0);
        // The furnace's slot 0 and slot 2 both hold 8; only the ingots in slot 2 may leave.
        box(furnace).setItem(0, new ItemStack(Items.STONE, 8));
        box(furnace).setItem(2, new ItemStack(Items.IRON_INGOT, 8));
        var items = ((DuplicatorBlockEntity) level.getBlockEntity(dup)).getItemHandler();
        // Of the duplicator's slots 0 and 1, only slot 1 may give.
        items.setStackInSlot(0, new ItemStack(Items.STONE, 8));
        items.setStackInSlot(1, new ItemStack(Items.DIAMOND, 8));
        link(furnace, chest);
        link(dup, chest2);
        tick(3);
        assertEquals(8, box(furnace).getItem(0).getCount());
        // Compared as strings so item and count are checked together.
        assertEquals(new ItemStack(Items.IRON_INGOT, 8).toString(), box(chest).getItem(0).toString());
        assertEquals(8, items.getStackInSlot(0).getCount());
        assertEquals(new ItemStack(Items.DIAMOND, 8).toString(), box(chest2).getItem(0).toString());
    }

    // A linked duplicator takes items only into the input and output slots its screen shows
    @Test
    void aDuplicatorTakesLinkedItemsOnlyIntoItsInputAndOutput() {
        BlockPos chest = place(Items.CHEST, 2, 64, 0);
        BlockPos dup = place(ModItems.DUPLICATOR.get(), 6, 64, 0);
        // Three stacks but only two slots take them, so the sticks stay in the chest.
        box(chest).setItem(0, new ItemStack(Items.STONE, 4));
        box(chest).setItem(1, new ItemStack(Items.DIAMOND, 4));
        box(chest).setItem(2, new ItemStack(Items.STICK, 4));
        link(chest, dup);
        tick(3);
        assertTrue(box(chest).getItem(0).isEmpty() && box(chest).getItem(1).isEmpty());
        assertEquals(4, box(chest).getItem(2).getCount());
    }

    @Test
    void aSourceHoldsOneItemLinkAndFourEnergyLinksAndOddPairsAreRefused() {
        BlockPos chest = place(Items.CHEST, 2, 64, 3);
        // A second item link from the same chest replaces the first, leaving only chest>second.
        link(chest, place(Items.CHEST, 4, 64, 3));
        BlockPos second = place(Items.CHEST, 6, 64, 3);
        link(chest, second);
        assertEquals(List.of(chest + ">" + second), links());

        BlockPos gen = place(ModItems.FURNACE.get(), 0, 64, 0);
        // Duplicators at x 2, 4, 6 and 8 fill the generator's four energy links; a fifth target, a
        // bank, is refused.
        for (int x = 2; x <= 8; x += 2) {
            link(gen, place(ModItems.DUPLICATOR.get(), x, 64, 0));
        }
        assertEquals(4, ((GeneratorBlockEntity) level.getBlockEntity(gen)).getConnectedDuplicators().size());
        link(gen, place(ModItems.POWER_BANK.get(), 10, 64, 0));
        assertTrue(overlay().contains("This source already has 4 links."), overlay());

        BlockPos bank = new BlockPos(10, 64, 0);
        // A bank can't send to a chest and no block links to itself; neither attempt adds an item
        // link, so the count stays 1.
        link(bank, chest);
        assertTrue(overlay().contains("These blocks can't be linked."), overlay());
        link(bank, bank);
        assertTrue(overlay().contains("A block can't be linked to itself."), overlay());
        assertEquals(1, links().size());
    }
}
