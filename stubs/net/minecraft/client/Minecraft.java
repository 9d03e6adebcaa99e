// Stand-in for Minecraft's client: the connected player and level, screens, input as the game delivers it, and frame rendering.
package net.minecraft.client;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    // The GUI-scaled window size screens are laid out in.
    private static final int GUI_WIDTH = 427;
    private static final int GUI_HEIGHT = 240;

    public final Font font = new Font();
    public final Gui gui = new Gui();
    public LocalPlayer player;
    public ClientLevel level;
    public MultiPlayerGameMode gameMode;
    public Screen screen;
    // Where the mouse is; input methods move it, renderScreen draws with it.
    public double mouseX;
    public double mouseY;
    private boolean shiftDown;
    private MinecraftServer server;
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?>> blockEntityRenderers = new HashMap<>();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public MinecraftServer getSingleplayerServer() {
        return server;
    }

    public ItemRenderer getItemRenderer() {
        return itemRenderer;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    // Joins the server as its player: a client copy of the level and a local player with the same name and UUID.
    public void connect(MinecraftServer server, ServerPlayer serverPlayer) {
        this.server = server;
        level = new ClientLevel(server.overworld());
        server.overworld().mirror = level;
        player = new LocalPlayer(level, serverPlayer.getName().getString());
        player.setPos(serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ());
        gameMode = new MultiPlayerGameMode(this);
    }

    public void disconnect() {
        setScreen(null);
        server.overworld().mirror = null;
        server = null;
        level = null;
        player = null;
        gameMode = null;
        gui.chat.clear();
        gui.overlayMessage = null;
    }

    // The server opened a menu for this player: build the client's copy and open its screen.
    public void openMenuFromServer(MenuType<?> menuType, int containerId, Component title, RegistryFriendlyByteBuf buf) {
        MenuScreens.create(menuType, this, containerId, title, buf);
    }

    public void setScreen(Screen newScreen) {
        if (screen != null) {
            screen.removed();
        }
        screen = newScreen;
        if (newScreen != null) {
            newScreen.init(this, GUI_WIDTH, GUI_HEIGHT);
        }
    }

    public void setShiftDown(boolean down) {
        shiftDown = down;
    }

    public boolean isShiftDown() {
        return shiftDown;
    }

    // A mouse button pressed and released at (x, y).
    public void click(double x, double y, int button) {
        mouseX = x;
        mouseY = y;
        if (screen != null) {
            screen.mouseClicked(x, y, button);
        }
        if (screen != null) {
            screen.mouseReleased(x, y, button);
        }
    }

    // A button pressed at (x, y), moved by (dx, dy), and released there.
    public void drag(double x, double y, int button, double dx, double dy) {
        mouseX = x + dx;
        mouseY = y + dy;
        if (screen != null) {
            screen.mouseClicked(x, y, button);
        }
        if (screen != null) {
            screen.mouseDragged(mouseX, mouseY, button, dx, dy);
        }
        if (screen != null) {
            screen.mouseReleased(mouseX, mouseY, button);
        }
    }

    public void scroll(double x, double y, double delta) {
        mouseX = x;
        mouseY = y;
        if (screen != null) {
            screen.mouseScrolled(x, y, 0, delta);
        }
    }

    // A key press (GLFW key code): ScreenEvent.KeyPressed.Pre first, then the screen unless the event was cancelled.
    public void pressKey(int keyCode, int modifiers) {
        if (screen != null && !NeoForge.EVENT_BUS.post(new ScreenEvent.KeyPressed.Pre(screen, keyCode, 0, modifiers)).isCanceled()) {
            screen.keyPressed(keyCode, 0, modifiers);
        }
    }

    public void typeChar(char codePoint, int modifiers) {
        if (screen != null) {
            screen.charTyped(codePoint, modifiers);
        }
    }

    // Draws the open screen at the mouse position; the returned GuiGraphics holds what was drawn.
    public GuiGraphics renderScreen() {
        GuiGraphics guiGraphics = new GuiGraphics();
        if (screen != null) {
            screen.render(guiGraphics, (int) mouseX, (int) mouseY, 0);
        }
        return guiGraphics;
    }

    // Draws the world from the player's eyes: block entity renderers, then the AFTER_TRANSLUCENT_BLOCKS stage.
    // What was drawn is in renderBuffers().bufferSource().drawn and getItemRenderer().rendered.
    @SuppressWarnings("unchecked")
    public void renderFrame() {
        MultiBufferSource.BufferSource buffers = renderBuffers.bufferSource();
        buffers.drawn.clear();
        itemRenderer.rendered.clear();
        Vec3 cam = new Vec3(player.getX(), player.getY() + 1.62, player.getZ());
        PoseStack poseStack = new PoseStack();
        for (BlockEntity be : level.getBlockEntities()) {
            BlockEntityRendererProvider<BlockEntity> provider =
                    (BlockEntityRendererProvider<BlockEntity>) BlockEntityRenderers.getProviders().get(be.getType());
            if (provider != null) {
                BlockEntityRenderer<BlockEntity> renderer = (BlockEntityRenderer<BlockEntity>) blockEntityRenderers
                        .computeIfAbsent(be.getType(), t -> provider.create(new BlockEntityRendererProvider.Context()));
                BlockPos pos = be.getBlockPos();
                poseStack.pushPose();
                poseStack.translate(pos.getX() - cam.x, pos.getY() - cam.y, pos.getZ() - cam.z);
                renderer.render(be, 0, poseStack, buffers, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY);
                poseStack.popPose();
            }
        }
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS, poseStack,
                DeltaTracker.ZERO, new Camera(cam)));
        buffers.endBatch();
    }
}
