/*
 * Tests the generator: how long fuels and coolants last and which ones it refuses, and where its
 * energy goes. It also covers how schematics in its upgrade screen change capacity and output, and
 * how a linked speed tier 3 duplicator raises capacity. That raised capacity and the energy held
 * in it must survive a restart. A last check shows that the link beam hurts entities standing in
 * it. The run helper places a generator, puts one fuel and one coolant item in slots 0 and 1
 * through its screen, ticks, and returns the menu to read.
 */
package com.example.javamode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.javamode.registration.ModItems;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.LevelResource;

import org.junit.jupiter.api.Test;

class GeneratorTest extends GameTest {
    /**
     * These are the positions the helpers place at, so block entities can be looked up again after
     * a restart.
     */
    static final BlockPos GEN = new BlockPos(2, 64, 0), DUP = new BlockPos(6, 64, 0);

    // Energy, burn and coolant of a generator that was given one fuel and one coolant item and ticked
    private GeneratorMenu run(Item fuel, Item coolant, int ticks) {
        BlockPos pos = place(ModItems.FURNACE.get(), 2, 64, 0);
        use(pos, ItemStack.EMPTY, false);
        GeneratorScreen screen = screen(GeneratorScreen.class);
        putIn(0, new ItemStack(fuel));
        putIn(1, new ItemStack(coolant));
        tick(ticks);
        return screen.getMenu();
    }

    @Test
    void coalBlockAndWaterMakeEnergyShownOnTheScreen() {
        GeneratorMenu menu = run(Items.COAL_BLOCK, Items.WATER_BUCKET, 40);
        // A coal block burns for 16000 ticks and a water bucket cools for 1000; the empty bucket
        // returns to slot 1.
        assertEquals(16000, menu.getMaxBurnTime());
        assertEquals(1000, menu.getMaxCoolantTime());
        assertTrue(menu.getEnergy() > 0);
        assertEquals(25000, menu.getMaxEnergy());
        assertEquals(Items.BUCKET, slot(1).getItem().getItem());
        assertTrue(menu.getBurnTime() < 16000 && menu.getCoolantTime() < 1000);
        assertEquals("Energy: " + menu.getEnergy() + " / 25000 FE", tooltipAt(12, 20));
    }

    @Test
    void fuelsAndCoolantsLastByTheirRules() {
        // Coal ore burns for 1600 ticks and a snowball cools for 200.
        assertEquals(1600, run(Items.COAL_ORE, Items.SNOWBALL, 1).getMaxBurnTime());
        assertEquals(200, ((GeneratorMenu) containerScreen().getMenu()).getMaxCoolantTime());
        stopGame();
        // Each startGame numbers a new world, so the second run starts from an empty save.
        startGame();
        GeneratorMenu menu = run(Items.STICK, Items.BLUE_ICE, 1);
        assertEquals(100, menu.getMaxBurnTime());
        assertEquals(6400, menu.getMaxCoolantTime());
    }

    @Test
    void lavaAndNonCoolantsAreRefused() {
        // Both items are refused and stay out of the slots, so no energy is made.
        GeneratorMenu menu = run(Items.LAVA_BUCKET, Items.DIAMOND, 5);
        assertTrue(slot(0).getItem().isEmpty());
        assertTrue(slot(1).getItem().isEmpty());
        assertEquals(0, menu.getEnergy());
    }

    @Test
    void energyGoesToAnAdjacentReceiverAndALinkedDuplicator() {
        BlockPos gen = place(ModItems.FURNACE.get(), 2, 64, 0);
        BlockPos adjacent = place(ModItems.DUPLICATOR.get(), 3, 64, 0);
        BlockPos linked = place(ModItems.DUPLICATOR.get(), 6, 64, 0);
        link(gen, linked);
        GeneratorBlockEntity generator = (GeneratorBlockEntity) level.getBlockEntity(gen);
        generator.getEnergyStorage().setEnergy(20000);
        // From 20000 stored, one tick sends 500 FE to the adjacent duplicator and 500 FE to the
        // linked one.
        tick(1);
        assertEquals(500, ((DuplicatorBlockEntity) level.getBlockEntity(adjacent)).getEnergyStorage().getEnergyStored());
        assertEquals(500, ((DuplicatorBlockEntity) level.getBlockEntity(linked)).getEnergyStorage().getEnergyStored());
    }

    @Test
    void upgradeScreenTakesOnlyMatchingSchematicsThatChangeRateAndCapacity() {
        BlockPos pos = place(ModItems.FURNACE.get(), 2, 64, 0);
        use(pos, ItemStack.EMPTY, true);
        screen(UpgradeScreen.class);
        // The energy schematic is refused by slot 0 and is then clicked into slot 1;
        // shift-clicking the speed schematic lands it in slot 0.
        putIn(0, new ItemStack(ModItems.SCHEMATIC_ENERGY_T1.get()));
        assertTrue(slot(0).getItem().isEmpty());
        clickSlot(1, 0);
        shiftClickSlot(giveInHotbar(new ItemStack(ModItems.SCHEMATIC_SPEED_T1.get())));
        tick(1);
        assertEquals(ModItems.SCHEMATIC_SPEED_T1.get(), slot(0).getItem().getItem());
        assertEquals(ModItems.SCHEMATIC_ENERGY_T1.get(), slot(1).getItem().getItem());
        mc.pressKey(256, 0);

        use(pos, ItemStack.EMPTY, false);
        putIn(0, new ItemStack(Items.COAL_BLOCK));
        putIn(1, new ItemStack(Items.PACKED_ICE));
        tick(10);
        GeneratorMenu menu = screen(GeneratorScreen.class).getMenu();
        // Energy tier 1 raises the capacity from 25000 to 1000000.
        assertEquals(1000000, menu.getMaxEnergy());
        assertTrue(menu.getEnergy() >= 9600, "speed T1 makes 960 FE a tick: " + menu.getEnergy());
    }

    // A generator linked to a duplicator with a speed tier 3 upgrade
    private GeneratorBlockEntity placeWithLinkedSpeedTier3() {
        link(place(ModItems.FURNACE.get(), 2, 64, 0), place(ModItems.DUPLICATOR.get(), 6, 64, 0));
        ((DuplicatorBlockEntity) level.getBlockEntity(DUP)).getUpgradeHandler().setStackInSlot(0, new ItemStack(ModItems.SPEED_UPGRADE_T3.get()));
        return (GeneratorBlockEntity) level.getBlockEntity(GEN);
    }

    // A linked speed tier 3 duplicator triples the capacity: what it held survives a restart, and it ends when that duplicator is broken
    @Test
    void aLinkedSpeedBonusKeepsItsEnergyOverARestartAndEndsWithTheDuplicator() {
        GeneratorBlockEntity generator = placeWithLinkedSpeedTier3();
        // The base capacity of 25000, tripled, is 75000.
        assertEquals(75000, generator.getMaxEnergyCapacity());
        generator.getEnergyStorage().setEnergy(60000);
        Path world = game.server.getWorldPath(LevelResource.ROOT);
        stopGame();
        // start(world) reopens the same save, so the 60000 FE must be restored even though it is
        // above the base capacity.
        start(world);
        generator = (GeneratorBlockEntity) level.getBlockEntity(GEN);
        assertEquals(60000, generator.getEnergyStorage().getEnergyStored());
        tick(1);
        player.breakBlock(DUP);
        tick(1);
        // Breaking the linked duplicator returns the capacity to 25000.
        assertEquals(25000, generator.getMaxEnergyCapacity());
    }

    // At the top tiers with a linked speed tier 3 duplicator the capacity is the largest int; a full generator stays full
    @Test
    void aGeneratorAtTheLargestCapacityStaysFull() {
        GeneratorBlockEntity generator = placeWithLinkedSpeedTier3();
        generator.getUpgradeHandler().setStackInSlot(0, new ItemStack(ModItems.SCHEMATIC_SPEED_T3.get()));
        generator.getUpgradeHandler().setStackInSlot(1, new ItemStack(ModItems.SCHEMATIC_ENERGY_T3.get()));
        generator.getItemHandler().setStackInSlot(0, new ItemStack(Items.COAL_BLOCK));
        generator.getItemHandler().setStackInSlot(1, new ItemStack(Items.BLUE_ICE));
        // Starting 1000 below the largest int, three ticks of top-tier output must stop exactly at
        // Integer.MAX_VALUE instead of wrapping.
        generator.getEnergyStorage().setEnergy(Integer.MAX_VALUE - 1000);
        tick(3);
        assertEquals(Integer.MAX_VALUE, generator.getEnergyStorage().getEnergyStored());
    }

    @Test
    void anEntityInTheLinkBeamIsHurtEachTick() {
        BlockPos gen = place(ModItems.FURNACE.get(), 2, 64, 0);
        link(gen, place(ModItems.DUPLICATOR.get(), 6, 64, 0));
        // (4.5, 64, 0.5) lies on the line from the generator's center (2.5, 64.5, 0.5) to the
        // duplicator's center (6.5, 64.5, 0.5).
        steve.setPos(4.5, 64, 0.5);
        float health = steve.getHealth();
        tick(3);
        // The beam hurts by 1 each tick, so three ticks take 3 health.
        assertEquals(health - 3, steve.getHealth());
    }
}
