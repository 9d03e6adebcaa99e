/*
 * Drives a duplicator at (2, 64, 0) through its client screen as a player would. It covers
 * research by feeding items, duplication from the grid of researched items, the typed exact
 * amount, void confirmation, search and erase, and upgrades. Helpers fill its energy and click
 * widgets at positions relative to the screen. Results are read back from menu slots, tooltips,
 * the action-bar overlay and the block entity. In the main menu, slot 0 is the input, slot 1 the
 * output, and slots 2 to 25 are the 24 grid cells.
 */
package com.example.javamode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.javamode.registration.ModItems;

import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DuplicatorTest extends GameTest {
    private BlockPos pos;

    @BeforeEach
    void placeDuplicator() {
        pos = place(ModItems.DUPLICATOR.get(), 2, 64, 0);
    }

    private DuplicatorBlockEntity be() {
        return (DuplicatorBlockEntity) level.getBlockEntity(pos);
    }

    // Gives the duplicator FE and opens its screen
    private DuplicatorMenu open(int energy) {
        // receiveEnergy can take less than it is offered, so this repeats until all is given or a
        // call takes nothing. Because got starts at 1 the loop always runs once, and open(0) skips
        // it.
        for (int got = 1; energy > 0 && got > 0; energy -= got) {
            got = be().getEnergyStorage().receiveEnergy(energy, false);
        }
        use(pos, ItemStack.EMPTY, false);
        tick(1);
        return screen(DuplicatorScreen.class).getMenu();
    }

    private void learn(Item... items) {
        for (Item item : items) JavaModeWorldData.addResearchedItem(level, player.getUUID(), new ItemStack(item));
    }

    private Item grid(int i) {
        return slot(2 + i).getItem().getItem();
    }

    private void assertGrid(Item... items) {
        // Positions past the listed items must hold air, so this checks both the order and that
        // nothing extra is shown.
        for (int i = 0; i < 24; i++) assertEquals(i < items.length ? items[i] : Items.AIR, grid(i), "grid " + i);
    }

    // Renders (so buttons take their state) and clicks a widget at its top-left corner
    private void press(int x, int y) {
        mc.renderScreen();
        clickAt(x + 2, y + 2, 0);
    }

    private void typeInto(int x, int y, String text) {
        clickAt(x + 2, y + 2, 0);
        typeText(text);
    }

    // The progress arrow's tooltip after a tick
    private String status() {
        tick(1);
        return tooltipAt(50, 30);
    }

    private void assertStatus(String start) {
        String status = status();
        assertTrue(status.startsWith(start), status);
    }

    private String inputTooltip() {
        // Hovering over the input slot shows the research progress or state of the item in it.
        return tooltipAt(20, 30);
    }

    private void upgrade(Item speed, Item fuel, Item dbl) {
        // Sneak-using opens the upgrade screen. Its slots 0, 1 and 2 take the speed, fuel and
        // double upgrades, in the order of the parameters, and Escape closes it.
        use(pos, ItemStack.EMPTY, true);
        screen(DuplicatorUpgradeScreen.class);
        putIn(0, new ItemStack(speed));
        putIn(1, new ItemStack(fuel));
        putIn(2, new ItemStack(dbl));
        mc.pressKey(256, 0);
    }

    @Test
    void researchEatsTheRequiredItemsDrawsEnergyAndAddsTheItemToTheGrid() {
        DuplicatorMenu menu = open(20000);
        putIn(0, new ItemStack(Items.DIAMOND, 64));
        // The first 64 diamonds are absorbed at once, which empties the slot and counts 64 toward
        // 100.
        assertTrue(slot(0).getItem().isEmpty());
        assertTrue(inputTooltip().endsWith("Research Progress: §e64 / 100"), inputTooltip());
        putIn(0, new ItemStack(Items.DIAMOND, 64));
        // Only the 36 still needed of the second 64 are taken, leaving 28 in the slot.
        assertEquals(28, slot(0).getItem().getCount());
        tick(38);
        assertEquals("Researching: 50%", status());
        tick(40);
        // Research is charged 200 FE a tick: the putIn tick, 38, the status tick and 40 make 80
        // ticks. That is 16000 FE, leaving 4000.
        assertEquals(20000 - 80 * 200, menu.getEnergy());
        tick(20);
        assertGrid(Items.DIAMOND);
        assertTrue(inputTooltip().endsWith("Already fully researched!"));
    }

    private ItemStack enchantedSword() {
        ItemStack sword = new ItemStack(Items.DIAMOND_SWORD);
        ItemEnchantments.Mutable enchantments = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        // Enchantments are registry holders, so Sharpness is looked up in the level's registries
        // before it is set at level 1.
        enchantments.set(level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.SHARPNESS), 1);
        sword.set(DataComponents.ENCHANTMENTS, enchantments.toImmutable());
        return sword;
    }

    @Test
    void enchantedItemsNeedFiveToolsThreeOthersAHundred() {
        open(0);
        List<ItemStack> stacks = List.of(enchantedSword(), new ItemStack(Items.DIAMOND_PICKAXE), new ItemStack(Items.SHIELD), new ItemStack(Items.STICK));
        // By index the counts are: enchanted sword 5, pickaxe 3, shield 3, stick 100. With no
        // energy, research never advances, so each check sees only the single item just put in.
        int[] required = {5, 3, 3, 100};
        for (int i = 0; i < required.length; i++) {
            putIn(0, stacks.get(i));
            assertTrue(inputTooltip().endsWith("Research Progress: §e1 / " + required[i]), inputTooltip());
        }
    }

    @Test
    void whoeverFillsTheInputFirstOwnsTheResearchAndItsResult() {
        DuplicatorMenu menu = open(20000);
        steve.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        steve.useItemOn(InteractionHand.MAIN_HAND, pos, Direction.UP);
        AbstractContainerMenu steveMenu = steve.containerMenu;
        // Steve clicks slot 0 directly on his own server-side menu, and broadcastChanges pushes
        // the result to Alex's open menu.
        for (int i = 0; i < 2; i++) {
            steveMenu.setCarried(new ItemStack(Items.DIAMOND, 50));
            steveMenu.clicked(0, 0, ClickType.PICKUP, steve);
            steveMenu.broadcastChanges();
            tick(1);
        }
        assertEquals(steve.getUUID(), be().getResearchingPlayer());
        // While Steve's research runs, Alex's stick is refused and stays on his cursor.
        putIn(0, new ItemStack(Items.STICK));
        assertEquals(Items.STICK, menu.getCarried().getItem());
        // Pressing (102, 44) as Alex leaves the research running in mode 1.
        press(102, 44);
        assertEquals(1, menu.getActiveMode());
        tick(100);
        // Slot 2 is Steve's first grid cell, so the finished diamond joins his researched list
        // while Alex's grid stays empty.
        assertEquals(Items.DIAMOND, steveMenu.getSlot(2).getItem().getItem());
        assertGrid();
    }

    @Test
    void anExactAmountTypedAndEnteredIsDuplicatedIntoTheOutput() {
        learn(Items.DIAMOND);
        DuplicatorMenu menu = open(20000);
        // The exact-amount box is at (86, 6). Enter (257) commits the 2, and the grid click then
        // starts duplicating toward that target.
        typeInto(86, 6, "2");
        mc.pressKey(257, 0);
        clickSlot(2, 0);
        assertStatus("Duplication (Target: 2)");
        tick(80);
        assertEquals(2, slot(1).getItem().getCount());
        assertEquals(Items.DIAMOND, slot(1).getItem().getItem());
        // Copying also draws 200 FE a tick over 80 ticks. Mode returns to Idle once the target of
        // 2 is reached.
        assertEquals(20000 - 80 * 200, menu.getEnergy());
        assertEquals("Idle", status());
    }

    @Test
    void anEnchantedCopyCostsMoreAndAFullOutputStackHoldsDuplication() {
        JavaModeWorldData.addResearchedItem(level, player.getUUID(), enchantedSword());
        DuplicatorMenu menu = open(100000);
        clickSlot(2, 0);
        tick(120);
        assertTrue(ItemStack.isSameItemSameComponents(enchantedSword(), slot(1).getItem()));
        // An enchanted copy takes 120 ticks at 500 FE, which is 60000 FE.
        assertEquals(100000 - 120 * 500, menu.getEnergy());
        tick(120);
        // The unstackable sword fills the output, so the next 120 ticks make nothing and draw no
        // energy.
        assertEquals(1, slot(1).getItem().getCount());
        assertEquals(100000 - 120 * 500, menu.getEnergy());
    }

    // A fuel upgrade lowers the count an enchanted item needs, not its research time or copy cost
    @Test
    void aFuelUpgradeKeepsTheEnchantedResearchTimeAndCopyCost() {
        // The fuel upgrade is put straight into upgrade slot 1, bypassing the upgrade screen.
        be().getUpgradeHandler().setStackInSlot(1, new ItemStack(ModItems.FUEL_UPGRADE_T1.get()));
        JavaModeWorldData.addResearchedItem(level, player.getUUID(), enchantedSword());
        DuplicatorMenu menu = open(100000);
        clickSlot(2, 0);
        tick(119);
        assertTrue(slot(1).getItem().isEmpty());
        tick(1);
        assertEquals(1, slot(1).getItem().getCount());
        // The copy still finishes exactly at tick 120, but draws 335 FE a tick: 40200 FE in all.
        assertEquals(100000 - 120 * 335, menu.getEnergy());
        putIn(0, new ItemStack(Items.ENCHANTED_BOOK));
        assertTrue(inputTooltip().endsWith("Research Progress: §e1 / 3"), inputTooltip());
        assertEquals(240, menu.getMaxProgress());
    }

    @Test
    void leftRightAndShiftClicksAddUpAndXStops() {
        learn(Items.DIAMOND);
        open(20000);
        clickSlot(2, 0);
        clickSlot(2, 1);
        shiftClickSlot(2);
        // A left click, a right click and a shift-click on the same cell add up to one target of
        // 75.
        assertStatus("Duplication (Target: 75)");
        // The X button at (163, 25) stops duplication; no output forms in the next 80 ticks.
        press(163, 25);
        assertEquals("Idle", status());
        tick(80);
        assertTrue(slot(1).getItem().isEmpty());
    }

    @Test
    void theExactAmountIsClampedStickyAndZeroEndsIt() {
        learn(Items.DIAMOND);
        open(0);
        typeInto(86, 6, "5000");
        clickSlot(2, 0);
        // A typed 5000 is clamped to 1000, and that amount also applies to a right click.
        assertStatus("Duplication (Target: 1000)");
        clickSlot(2, 1);
        assertStatus("Duplication (Target: 1000)");
        typeInto(86, 6, "0");
        mc.pressKey(257, 0);
        assertEquals("Idle", status());
        // Once 0 is entered, a right click alone targets 1.
        clickSlot(2, 1);
        assertStatus("Duplication (Target: 1)");
    }

    @Test
    void searchScrollEraseAndUndoWorkFromTheScreen() {
        // Learning every item except air fills more rows than the four shown, so the grid scrolls.
        List<Item> all = BuiltInRegistries.ITEM.keySet().stream().map(BuiltInRegistries.ITEM::get).filter(i -> i != Items.AIR).toList();
        learn(all.toArray(Item[]::new));
        DuplicatorMenu menu = open(0);
        Item secondRow = grid(6);
        // One notch down moves the grid by a row of six, so cell 6 becomes cell 0.
        mc.scroll(containerScreen().getGuiLeft() + 80, containerScreen().getGuiTop() + 80, -1);
        tick(1);
        assertEquals(secondRow, grid(0));
        clickAt(158, 125, 0);
        tick(1);
        // maxRow is the last top row that still leaves four rows on screen. For 1300 items: 217
        // rows, maxRow 213, and 1300 - 1278 = 22 items visible.
        int maxRow = (all.size() + 5) / 6 - 4;
        assertEquals(all.size() - maxRow * 6, (int) IntStream.range(0, 24).filter(i -> grid(i) != Items.AIR).count());

        typeInto(38, 44, "dia");
        tick(1);
        assertGrid(Items.DIAMOND, Items.DIAMOND_PICKAXE, Items.DIAMOND_SWORD);
        // The button at (84, 44) makes the next grid click remove the diamond from the list
        // instead of duplicating it.
        press(84, 44);
        clickSlot(2, 0);
        tick(1);
        assertGrid(Items.DIAMOND_PICKAXE, Items.DIAMOND_SWORD);

        // The diamond, now erased, is researched again, which starts mode 1.
        putIn(0, new ItemStack(Items.DIAMOND, 64));
        assertEquals(1, menu.getActiveMode());
        clickSlot(giveInHotbar(new ItemStack(Items.STICK)), 0);
        clickSlot(0, 0);
        // With a stick in the input, (102, 44) gives back all 64 diamonds, clears the research
        // item and leaves the stick in place.
        press(102, 44);
        assertEquals(64, count(Items.DIAMOND));
        assertTrue(be().getActiveResearchItem().isEmpty());
        assertEquals(Items.STICK, be().getItemHandler().getStackInSlot(0).getItem());
    }

    @Test
    void searchMatchesModNameAndNamespaceAndSortsByModThenName() {
        learn(Items.STICK, ModItems.REMOTE_CONTROL.get(), Items.DIAMOND, ModItems.DUPLICATOR.get());
        open(0);
        // Mod items sort before vanilla ones, and each group sorts by name.
        assertGrid(ModItems.DUPLICATOR.get(), ModItems.REMOTE_CONTROL.get(), Items.DIAMOND, Items.STICK);
        typeInto(38, 44, "research");
        tick(1);
        assertGrid(ModItems.DUPLICATOR.get(), ModItems.REMOTE_CONTROL.get());
        // Key 259 is Backspace; eight presses clear "research".
        for (int i = 0; i < 8; i++) mc.pressKey(259, 0);
        typeText("ecraft");
        tick(1);
        assertGrid(Items.DIAMOND, Items.STICK);
        for (int i = 0; i < 6; i++) mc.pressKey(259, 0);
        typeText("javamode");
        tick(1);
        assertGrid(ModItems.DUPLICATOR.get(), ModItems.REMOTE_CONTROL.get());
    }

    @Test
    void voidPressedTwiceClearsTheSlotsAndTheLinkedChest() {
        learn(Items.DIAMOND);
        BlockPos chest = place(Items.CHEST, 4, 64, 0);
        ItemStack remote = new ItemStack(ModItems.REMOTE_CONTROL.get());
        // Sneak-using the remote on the duplicator and then on the chest links them.
        use(pos, remote, true);
        use(chest, remote, true);
        open(0);
        putIn(1, new ItemStack(Items.STICK, 8));
        tick(2);
        Container storage = (Container) level.getBlockEntity(chest);
        // Within two ticks, sticks put in the output have moved into the linked chest.
        assertFalse(storage.isEmpty());
        putIn(0, new ItemStack(Items.DIAMOND, 10));
        press(50, 6);
        // The first press only warns, and the input keeps its 10 diamonds.
        assertTrue(overlay().contains("Press Void again within 10 seconds"), overlay());
        assertEquals(10, slot(0).getItem().getCount());
        press(50, 6);
        assertTrue(slot(0).getItem().isEmpty());
        assertTrue(storage.isEmpty());
        assertTrue(overlay().contains("and its linked storage container"), overlay());
    }

    @Test
    void aVoidConfirmedAfterTenSecondsOnlyWarnsAgain() {
        learn(Items.DIAMOND);
        open(0);
        putIn(0, new ItemStack(Items.DIAMOND, 10));
        press(50, 6);
        // 201 ticks is past the ten-second window of 200 ticks, so the second press only warns
        // again. The third press, 199 ticks later, falls inside the new window and voids.
        tick(201);
        press(50, 6);
        assertEquals(10, slot(0).getItem().getCount());
        assertTrue(overlay().contains("Press Void again"), overlay());
        tick(199);
        press(50, 6);
        assertTrue(slot(0).getItem().isEmpty());
        // With no linked chest, the message names only the duplicator's slots.
        assertTrue(overlay().endsWith("Voided the Duplicator's input and output slots."), overlay());
    }

    @Test
    void upgradeSlotsTakeTheirKindAndChangeEnergySpeedCountAndYield() {
        use(pos, ItemStack.EMPTY, true);
        screen(DuplicatorUpgradeScreen.class);
        putIn(0, new ItemStack(ModItems.FUEL_UPGRADE_T1.get()));
        // Each upgrade slot refuses the wrong kind; clickSlot then drops the held upgrade into the
        // right slot.
        assertTrue(slot(0).getItem().isEmpty());
        clickSlot(1, 0);
        putIn(2, new ItemStack(ModItems.SPEED_UPGRADE_T1.get()));
        assertTrue(slot(2).getItem().isEmpty());
        clickSlot(0, 0);
        putIn(2, new ItemStack(ModItems.DOUBLE_UPGRADE_T1.get()));
        assertEquals(ModItems.FUEL_UPGRADE_T1.get(), slot(1).getItem().getItem());
        assertEquals(ModItems.SPEED_UPGRADE_T1.get(), slot(0).getItem().getItem());
        assertEquals(ModItems.DOUBLE_UPGRADE_T1.get(), slot(2).getItem().getItem());
        mc.pressKey(256, 0);

        // One call takes exactly 100000 FE even though the tooltip shows a capacity of 1000000.
        assertEquals(100000, be().getEnergyStorage().receiveEnergy(Integer.MAX_VALUE, false));
        DuplicatorMenu menu = open(0);
        assertEquals("100000 / 1000000 FE", tooltipAt(15, 100));
        putIn(0, new ItemStack(Items.STICK, 64));
        // With the fuel upgrade, sticks need 67 instead of 100.
        assertTrue(inputTooltip().endsWith("Research Progress: §e64 / 67"), inputTooltip());
        putIn(0, new ItemStack(Items.STICK, 3));
        tick(5);
        int used = 100000 - menu.getEnergy();
        tick(20);
        assertGrid(Items.STICK);
        clickSlot(2, 0);
        assertStatus("Duplication (Target: 128)");
        tick(1);
        assertEquals(2, slot(1).getItem().getCount());
        // Research drew 2680 FE a tick over the five ticks measured.
        assertEquals(5 * 2680, used);
        // Duplication drew 8040 FE for each of the two sticks made.
        assertEquals(100000 - used - 2 * 8040, menu.getEnergy());
    }

    @Test
    void topTiersTakeAnyEnergyNeedOneItemAndYieldSixtyFour() {
        upgrade(ModItems.SPEED_UPGRADE_T3.get(), ModItems.FUEL_UPGRADE_T3.get(), ModItems.DOUBLE_UPGRADE_T6.get());
        DuplicatorMenu menu = open(0);
        // At the top tiers, one call takes 2,000,000,000 FE.
        assertEquals(2_000_000_000, be().getEnergyStorage().receiveEnergy(Integer.MAX_VALUE, false));
        putIn(0, new ItemStack(Items.STICK));
        tick(20);
        assertGrid(Items.STICK);
        clickSlot(2, 0);
        assertStatus("Duplication (Target: 936)");
        // A single stick finishes research, and the first copy tick fills a whole stack of 64.
        assertEquals(64, slot(1).getItem().getCount());
        assertEquals("" + menu.getEnergy() + " / 2000000000 FE", tooltipAt(15, 100));
    }
}
