/*
 * Checks that machine contents, energy, links and per-player research survive a save and a fresh
 * start, including in a separate JVM. It also covers how javamode_research.json is handled when it
 * is old, damaged, missing or holds only links. The cross-process test saves a world and runs this
 * class's main in a child java process on the same folder. main prints one STATE line built by
 * machines and data, and the test compares it with the same string taken just before stopping. The
 * last test checks the same contents travel inside a broken duplicator's dropped item.
 */
package com.example.javamode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.javamode.registration.ModItems;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.fml.loading.GameLauncher;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.junit.jupiter.api.Test;

class PersistenceTest extends GameTest {
    /**
     * Positions shared by the test and the child process: main reads the duplicator and generator
     * at DUP and GEN, so the test must place them exactly there.
     */
    static final BlockPos DUP = new BlockPos(2, 64, 0), GEN = new BlockPos(6, 64, 0), CHEST = new BlockPos(2, 64, 3);

    // The second process: starts the world folder anew and prints its machines, then (after one tick) its data
    public static void main(String[] args) {
        // The first name is the player whose research data prints.
        GameLauncher g = GameLauncher.start(Path.of(args[0]), "Alex", "Steve");
        // Machines are read before any tick so no energy or item transfer can change the loaded
        // numbers first.
        String machines = machines(g.server.overworld());
        g.tick(1);
        // The STATE prefix lets the parent pick this line out of everything else the child prints.
        System.out.println("STATE " + machines + " | " + data(g.player("Alex").getUUID()));
        // Ending the JVM here lets the parent's waitFor return once the line is printed.
        System.exit(0);
    }

    /**
     * Lists only non-empty slots as index:count id joined by commas; five diamonds in slot 1 give
     * "1:5 minecraft:diamond", and an empty handler gives "".
     */
    static String items(ItemStackHandler h) {
        return IntStream.range(0, h.getSlots()).filter(i -> !h.getStackInSlot(i).isEmpty())
                .mapToObj(i -> i + ":" + h.getStackInSlot(i).getCount() + " " + id(h.getStackInSlot(i))).collect(Collectors.joining(","));
    }

    static String id(ItemStack s) {
        return BuiltInRegistries.ITEM.getKey(s.getItem()).toString();
    }

    /**
     * The casts require a duplicator at DUP and a generator at GEN; both machines' slots,
     * upgrades, stored FE and links go in a fixed order so two runs compare as one string.
     */
    static String machines(ServerLevel l) {
        DuplicatorBlockEntity d = (DuplicatorBlockEntity) l.getBlockEntity(DUP);
        GeneratorBlockEntity g = (GeneratorBlockEntity) l.getBlockEntity(GEN);
        return "dup " + items(d.getItemHandler()) + " up " + items(d.getUpgradeHandler()) + " fe " + d.getEnergyStorage().getEnergyStored()
                + " gen " + d.getConnectedGenerator() + " | gen " + items(g.getItemHandler()) + " up " + items(g.getUpgradeHandler())
                + " fe " + g.getEnergyStorage().getEnergyStored() + " links " + g.getConnectedDuplicators();
    }

    /**
     * Research is read per player UUID while item links are one global list; partial entries pair
     * an item id with its eaten count.
     */
    static String data(UUID alex) {
        return "catalog " + JavaModeWorldData.getResearchedItems(alex).stream().map(PersistenceTest::id).toList()
                + " partial " + JavaModeWorldData.getPartialResearch(alex).stream().map(e -> id(e.item) + " " + e.count).toList()
                + " links " + JavaModeWorldData.getItemLinks().stream().map(k -> k.source + ">" + k.target).toList();
    }

    /**
     * Resolved against the running server's world root, so it points at whichever world was
     * started last.
     */
    private Path file() {
        return game.server.getWorldPath(LevelResource.ROOT).resolve("javamode_research.json");
    }

    private String read() throws Exception {
        return Files.readString(file());
    }

    @Test
    void playedStateIsWrittenAndComesBackWhenTheWorldStartsInANewProcess() throws Exception {
        place(ModItems.DUPLICATOR.get(), 2, 64, 0);
        place(ModItems.FURNACE.get(), 6, 64, 0);
        place(Items.CHEST, 2, 64, 3);
        // The generator feeds the duplicator energy and the chest feeds it items; only the chest
        // link appears in the item-link list.
        link(GEN, DUP);
        link(CHEST, DUP);
        JavaModeWorldData.addResearchedItem(level, player.getUUID(), new ItemStack(Items.DIAMOND));
        // The 30 sticks put into the open duplicator become partial research of 30, as the
        // expected string below shows.
        use(DUP, ItemStack.EMPTY, false);
        putIn(0, new ItemStack(Items.STICK, 30));
        mc.pressKey(256, 0);
        DuplicatorBlockEntity d = (DuplicatorBlockEntity) level.getBlockEntity(DUP);
        // Contents are set directly so the saved values are known exactly.
        d.getItemHandler().setStackInSlot(1, new ItemStack(Items.DIAMOND, 5));
        d.getUpgradeHandler().setStackInSlot(0, new ItemStack(ModItems.SPEED_UPGRADE_T1.get()));
        GeneratorBlockEntity g = (GeneratorBlockEntity) level.getBlockEntity(GEN);
        g.getItemHandler().setStackInSlot(0, new ItemStack(Items.COAL_ORE, 3));
        g.getUpgradeHandler().setStackInSlot(1, new ItemStack(ModItems.SCHEMATIC_ENERGY_T1.get()));
        g.getEnergyStorage().setEnergy(20000);
        // The file is read while the game still runs, so research, partial research and links must
        // be written during play, not only on save.
        tick(100);
        String json = read();
        assertTrue(json.contains(player.getUUID().toString()) && json.contains("minecraft:diamond"), json);
        assertTrue(json.contains("minecraft:stick") && json.contains("\"count\": 30"), json);
        // Link ends are stored as BlockPos.asLong numbers, not as x/y/z.
        assertTrue(json.contains("\"source\": " + CHEST.asLong()) && json.contains("\"target\": " + DUP.asLong()), json);
        // Both changes come after the in-play write: the iron ingot must reach the file through
        // the save in stopGame, and 12345 FE through the level's own save.
        JavaModeWorldData.addResearchedItem(level, player.getUUID(), new ItemStack(Items.IRON_INGOT));
        g.getEnergyStorage().setEnergy(12345);
        String before = machines(level) + " | " + data(player.getUUID());
        // Kept because the folder is reopened by the child after this game stops.
        Path world = game.server.getWorldPath(LevelResource.ROOT);
        stopGame();
        assertTrue(read().contains("minecraft:iron_ingot"), "written on save");

        // Launches main with this JVM's java binary and classpath, so nothing held in static state
        // carries over; stderr is merged so a crash shows in the failure message.
        Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
                System.getProperty("java.class.path"), PersistenceTest.class.getName(), world.toString()).redirectErrorStream(true).start();
        // The whole output is read before waitFor, so the child can't stall on a full pipe.
        String out = new String(p.getInputStream().readAllBytes());
        p.waitFor();
        // Restarted before asserting, so a failure below still leaves a running game behind.
        startGame();
        // substring(6) drops the "STATE " prefix; if the line is missing, the child's whole output
        // becomes the failure message.
        String after = out.lines().filter(l -> l.startsWith("STATE ")).findFirst().orElseThrow(() -> new AssertionError(out)).substring(6);
        assertEquals(before, after);
        // Pins the snapshot itself so a matching but wrong pair can't pass; for example one coal
        // ore burned, leaving 2 of 3, and the catalog keeps research order.
        assertEquals("dup 1:5 minecraft:diamond up 0:1 javamode:speed_upgrade_t1 fe 20000 gen " + GEN + " | gen 0:2 minecraft:coal_ore up 1:1 "
                + "javamode:schematic_energy_t1 fe 12345 links [" + DUP + "] | catalog [minecraft:diamond, minecraft:iron_ingot] "
                + "partial [minecraft:stick 30] links [" + CHEST + ">" + DUP + "]", before);
    }

    @Test
    void anOldFormatFileGoesToTheFirstPlayerWhoUsesIt() throws Exception {
        // The default world is stopped so a new one can start from a folder holding a hand-written
        // file.
        game.stop();
        Path world = saves.resolve("oldFormat");
        Files.createDirectories(world);
        // Old format: no player key, and each item is an SNBT stack string.
        Files.writeString(world.resolve("javamode_research.json"), """
                {"researched": ["{count:1,id:\\"minecraft:diamond\\"}"],
                 "partial": [{"item": "{count:1,id:\\"minecraft:stick\\"}", "count": 40}]}""");
        start(world);
        // The first player to open a duplicator in this world receives the file's research.
        use(place(ModItems.DUPLICATOR.get(), 2, 64, 0), ItemStack.EMPTY, false);
        tick(1);
        // A diamond in catalog slot 2 shows the old catalog reached this player, and the stick's
        // eaten count of 40 came with it.
        assertEquals(Items.DIAMOND, slot(2).getItem().getItem());
        assertEquals(40, JavaModeWorldData.getEatenCount(player.getUUID(), new ItemStack(Items.STICK)));
        assertTrue(JavaModeWorldData.getResearchedItems(steve.getUUID()).isEmpty());
    }

    @Test
    void itemLinksInTheFileMoveItemsWithNoDuplicatorInTheWorld() throws Exception {
        game.stop();
        // Item links live in a static list, so it is emptied by hand; links left by earlier tests
        // in this JVM could otherwise move the items.
        JavaModeWorldData.getItemLinks().clear(); // as in a new process
        Path world = saves.resolve("linksOnly");
        Files.createDirectories(world);
        BlockPos from = new BlockPos(2, 64, 3), to = new BlockPos(4, 64, 3);
        Files.writeString(world.resolve("javamode_research.json"), "{\"links\": [{\"source\": " + from.asLong()
                + ", \"target\": " + to.asLong() + ", \"dim\": \"minecraft:overworld\"}]}");
        start(world);
        place(Items.CHEST, 2, 64, 3);
        place(Items.CHEST, 4, 64, 3);
        ((Container) level.getBlockEntity(from)).setItem(0, new ItemStack(Items.DIAMOND, 4));
        // One tick moves all four diamonds through the link read from the file, though no
        // duplicator exists.
        tick(1);
        assertEquals(4, ((Container) level.getBlockEntity(to)).getItem(0).getCount());
    }

    @Test
    void aMissingOrDamagedFileStartsAnEmptyCatalogThatIsWrittenAnew() throws Exception {
        // The diamond researched in the default world must not appear in either new world.
        JavaModeWorldData.addResearchedItem(level, player.getUUID(), new ItemStack(Items.DIAMOND));
        stopGame();
        for (String name : new String[] {"missingFile", "damagedFile"}) {
            Path world = saves.resolve(name);
            Files.createDirectories(world);
            // Only the damaged world gets a file: JSON cut off in the middle of an array.
            if (name.equals("damagedFile")) Files.writeString(world.resolve("javamode_research.json"), "{\"players\": {\"x\": [");
            start(world);
            use(place(ModItems.DUPLICATOR.get(), 2, 64, 0), ItemStack.EMPTY, false);
            tick(1);
            // An empty catalog slot 2 shows each start began with no research.
            assertTrue(slot(2).getItem().isEmpty(), name);
            JavaModeWorldData.addResearchedItem(level, player.getUUID(), new ItemStack(Items.STICK));
            stopGame();
            // The rewritten file holds the newly researched stick and nothing from the default
            // world.
            assertTrue(read().contains("minecraft:stick") && !read().contains("minecraft:diamond"), read());
        }
        // The unreadable file is kept unchanged beside the new one with a .damaged suffix.
        assertEquals("{\"players\": {\"x\": [", Files.readString(saves.resolve("damagedFile/javamode_research.json.damaged")));
        startGame();
    }

    @Test
    void aSecondWorldOfTheSameNameStartsWithItsOwnCatalog() throws Exception {
        stopGame();
        for (String folder : new String[] {"first", "second"}) {
            // Both folders end in the same name; the second must start empty although the first
            // world researched a diamond.
            start(saves.resolve(folder).resolve("Same Name"));
            tick(1);
            assertTrue(JavaModeWorldData.getResearchedItems(player.getUUID()).isEmpty(), folder);
            JavaModeWorldData.addResearchedItem(level, player.getUUID(), new ItemStack(Items.DIAMOND));
            stopGame();
        }
        startGame();
    }

    @Test
    void aBrokenDuplicatorDropsItselfWithItsContentsAndPlacingPutsThemBack() {
        BlockPos pos = place(ModItems.DUPLICATOR.get(), 2, 64, 0);
        DuplicatorBlockEntity d = (DuplicatorBlockEntity) level.getBlockEntity(pos);
        d.getItemHandler().setStackInSlot(1, new ItemStack(Items.DIAMOND, 7));
        d.getUpgradeHandler().setStackInSlot(2, new ItemStack(ModItems.DOUBLE_UPGRADE_T1.get()));
        d.getEnergyStorage().receiveEnergy(4000, false);
        String contents = items(d.getItemHandler()) + " " + items(d.getUpgradeHandler()) + " " + d.getEnergyStorage().getEnergyStored();
        assertEquals("1:7 minecraft:diamond 2:1 javamode:double_upgrade_t1 4000", contents);
        // A second player opens the duplicator so the test can check the screen closes when the
        // block breaks.
        steve.useItemOn(InteractionHand.MAIN_HAND, pos, Direction.UP);

        player.breakBlock(pos);
        tick(1);
        assertNull(steve.containerMenu, "a screen on a broken duplicator closes");
        assertTrue(level.getBlockState(pos).isAir());
        ItemStack drop = player.getInventory().items.stream().filter(s -> s.is(ModItems.DUPLICATOR.get())).findFirst().orElseThrow();
        // The dropped item carries the block entity data that holds the contents.
        assertNotNull(drop.get(DataComponents.BLOCK_ENTITY_DATA));
        // Using the drop on the block at y 63 places the new duplicator on top of it, at y 64.
        use(new BlockPos(5, 63, 5), drop, false);
        DuplicatorBlockEntity placed = (DuplicatorBlockEntity) level.getBlockEntity(new BlockPos(5, 64, 5));
        assertEquals(contents, items(placed.getItemHandler()) + " " + items(placed.getUpgradeHandler()) + " " + placed.getEnergyStorage().getEnergyStored());
    }
}
