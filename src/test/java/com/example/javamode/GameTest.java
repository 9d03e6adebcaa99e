package com.example.javamode;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.example.javamode.registration.ModItems;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.GameLauncher;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

// Starts the game with the mod as the start does, with two players; Alex has the client
abstract class GameTest {
    /**
     * Counts worlds across the whole class, because the static temp folder is shared by every test
     * in it; each start gets an unused folder name.
     */
    private static int worlds;

    @TempDir
    static Path saves;

    GameLauncher game;
    ServerPlayer player;
    ServerPlayer steve;
    ServerLevel level;
    Minecraft mc;

    @BeforeEach
    void startGame() {
        // Pre-increment, so the first world is "world1". A test that calls stopGame and then
        // startGame gets a fresh, empty world.
        start(saves.resolve("world" + ++worlds));
    }

    void start(Path world) {
        // Alex comes first. The player field is the one the helpers act with, and the client
        // belongs to Alex.
        game = GameLauncher.start(world, "Alex", "Steve");
        player = game.player("Alex");
        steve = game.player("Steve");
        level = game.server.overworld();
        mc = game.client;
    }

    @AfterEach
    void stopGame() {
        // Tests that stop the game themselves must start one again before they end, or this stop
        // has no running game.
        game.stop();
    }

    void tick(int ticks) {
        game.tick(ticks);
    }

    // Right-clicks the top of the block below with the item, as the player places a block
    BlockPos place(Item item, int x, int y, int z) {
        BlockPos pos = new BlockPos(x, y, z);
        // Uses the top face of the block below, so the new block lands at (x, y, z), which is the
        // position returned.
        use(pos.below(), new ItemStack(item), false);
        return pos;
    }

    void use(BlockPos pos, ItemStack inHand, boolean sneaking) {
        player.setItemInHand(InteractionHand.MAIN_HAND, inHand);
        player.setShiftKeyDown(sneaking);
        player.useItemOn(InteractionHand.MAIN_HAND, pos, Direction.UP);
        // Shift is released after every use, so a sneaking use never carries over to the next one.
        player.setShiftKeyDown(false);
    }

    // Sneak-uses the remote control on the source, then on the target
    void link(BlockPos source, BlockPos target) {
        // Both uses get the same stack, so anything the first use stores on it is still in hand
        // for the second.
        ItemStack remote = new ItemStack(ModItems.REMOTE_CONTROL.get());
        use(source, remote, true);
        use(target, remote, true);
    }

    <S> S screen(Class<S> type) {
        // Fails the test unless the client shows a screen of this type, and returns it cast.
        return assertInstanceOf(type, mc.screen);
    }

    AbstractContainerScreen<?> containerScreen() {
        return screen(AbstractContainerScreen.class);
    }

    Slot slot(int index) {
        return containerScreen().getMenu().getSlot(index);
    }

    void clickAt(int x, int y, int button) {
        AbstractContainerScreen<?> screen = containerScreen();
        mc.click(screen.getGuiLeft() + x, screen.getGuiTop() + y, button);
    }

    void clickSlot(int index, int button) {
        // Slot coordinates are relative to the screen's corner. Adding 8 hits the middle of the
        // 16-pixel slot: a slot at (8, 18) is clicked at (16, 26).
        clickAt(slot(index).x + 8, slot(index).y + 8, button);
    }

    void shiftClickSlot(int index) {
        mc.setShiftDown(true);
        clickSlot(index, 0);
        mc.setShiftDown(false);
    }

    // Moves the mouse over a point of the open screen and returns the tooltip lines drawn there
    String tooltipAt(int x, int y) {
        AbstractContainerScreen<?> screen = containerScreen();
        mc.mouseX = screen.getGuiLeft() + x;
        mc.mouseY = screen.getGuiTop() + y;
        // Each tooltip is a list of lines. All of them are flattened, in drawing order, into one
        // string joined by newlines.
        return String.join("\n", mc.renderScreen().tooltips.stream().flatMap(List::stream).map(Component::getString).toList());
    }

    // Gives the player a stack in hotbar slot 0 and returns that slot's index in the open menu
    int giveInHotbar(ItemStack stack) {
        player.getInventory().setItem(0, stack);
        // One tick lets the new stack reach the open menu before it is clicked.
        tick(1);
        // Throws if the open menu has no slot backed by the player's inventory.
        return containerScreen().getMenu().slots.stream()
                .filter(s -> s.container instanceof Inventory && s.getContainerSlot() == 0).findFirst().orElseThrow().index;
    }

    // Moves a stack from the player's hotbar into a menu slot with two clicks
    void putIn(int menuSlot, ItemStack stack) {
        clickSlot(giveInHotbar(stack), 0);
        // The first left click picks up the whole stack and the second puts it down in the menu
        // slot.
        clickSlot(menuSlot, 0);
        tick(1);
    }

    // How many of the item the player's inventory holds
    int count(Item item) {
        return player.getInventory().items.stream().filter(s -> s.is(item)).mapToInt(ItemStack::getCount).sum();
    }

    void typeText(String text) {
        for (char c : text.toCharArray()) {
            mc.pressKey(Character.toUpperCase(c), 0);
            mc.typeChar(c, 0);
        }
    }

    String overlay() {
        // Empty when no overlay message is shown.
        return mc.gui.overlayMessage == null ? "" : mc.gui.overlayMessage.getString();
    }

    static String lastMessage(ServerPlayer p) {
        // Empty when the player has received no message.
        return p.messages.isEmpty() ? "" : p.messages.get(p.messages.size() - 1).getString();
    }
}
