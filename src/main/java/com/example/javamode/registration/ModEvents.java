/*
 * Connects the mod to NeoForge. On the mod bus it registers block capabilities and
 * client-to-server payloads, and on the client it registers menu screens and block entity
 * renderers. On the game bus it adds a share command, a server tick, a save hook, a right-click
 * hook and client key and render hooks. The wireless item links read through JavaModeWorldData are
 * the state these parts share: the server tick moves items along them, right-clicking a block with
 * the remote control removes them, and the client render pass draws each one as a beam. Catalog
 * data is flushed every 100 overworld ticks and on each level save.
 */
package com.example.javamode.registration;

import com.example.javamode.DuplicatorRenderer;
import com.example.javamode.DuplicatorScreen;
import com.example.javamode.DuplicatorUpgradeScreen;
import com.example.javamode.GeneratorRenderer;
import com.example.javamode.GeneratorScreen;
import com.example.javamode.JavaModeWorldData;
import com.example.javamode.JavaModeWorldData.WirelessItemLink;
import com.example.javamode.PowerBankRenderer;
import com.example.javamode.RemoteControlItem;
import com.example.javamode.ShareManager;
import com.example.javamode.UpgradeScreen;
import com.example.javamode.WirelessTerminalScreen;
import com.example.javamode.network.DuplicationLimitPayload;
import com.example.javamode.network.SearchQueryPayload;
import com.example.javamode.network.ShareRequestPayload;
import com.example.javamode.network.VoidRequestPayload;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/**
 * Holds only nested static classes. Each one is bound by its annotation to one bus and, where
 * given, to one physical side.
 */
public class ModEvents {

    // -----------------------------------------------------------------------
    // Mod Lifecycle Events (MOD bus)
    // -----------------------------------------------------------------------

    @EventBusSubscriber(modid = "javamode", bus = EventBusSubscriber.Bus.MOD)

    public static class CommonModEvents {

        /**
         * The side argument is ignored in every provider, so each face of a block returns the same
         * handler. The wireless link tick depends on the item handlers registered here, because it
         * looks them up with a null side.
         */
        @SubscribeEvent
        public static void registerCapabilities(RegisterCapabilitiesEvent event) {
            // Generator energy storage
            event.registerBlockEntity(
                    Capabilities.EnergyStorage.BLOCK,
                    ModBlockEntities.GENERATOR_BE.get(),
                    (be, side) -> be.getEnergyStorage()
            );

            // Generator item handler
            event.registerBlockEntity(
                    Capabilities.ItemHandler.BLOCK,
                    ModBlockEntities.GENERATOR_BE.get(),
                    (be, side) -> be.getItemHandler()
            );

            // Duplicator item handler
            event.registerBlockEntity(
                    Capabilities.ItemHandler.BLOCK,
                    ModBlockEntities.DUPLICATOR_BE.get(),
                    (be, side) -> be.getItemHandler()
            );

            // Duplicator energy storage
            event.registerBlockEntity(
                    Capabilities.EnergyStorage.BLOCK,
                    ModBlockEntities.DUPLICATOR_BE.get(),
                    (be, side) -> be.getEnergyStorage()
            );

            // Power Bank energy storage
            event.registerBlockEntity(
                    Capabilities.EnergyStorage.BLOCK,
                    ModBlockEntities.POWER_BANK_BE.get(),
                    (be, side) -> be.getEnergyStorage()
            );
        }

        /**
         * All four payloads travel from client to server, and each handler passes straight to the
         * payload's static handle method.
         */
        @SubscribeEvent
        public static void registerPayloads(RegisterPayloadHandlersEvent event) {
            // The version string takes part in NeoForge's network negotiation. Peers that
            // registered this channel with a different string will not match.
            var registrar = event.registrar("1");
            registrar.playToServer(SearchQueryPayload.TYPE, SearchQueryPayload.STREAM_CODEC, (payload, context) -> {
                SearchQueryPayload.handle(payload, context);
            });
            registrar.playToServer(DuplicationLimitPayload.TYPE, DuplicationLimitPayload.STREAM_CODEC, (payload, context) -> {
                DuplicationLimitPayload.handle(payload, context);
            });
            registrar.playToServer(VoidRequestPayload.TYPE, VoidRequestPayload.STREAM_CODEC, (payload, context) -> {
                VoidRequestPayload.handle(payload, context);
            });
            registrar.playToServer(ShareRequestPayload.TYPE, ShareRequestPayload.STREAM_CODEC, (payload, context) -> {
                ShareRequestPayload.handle(payload, context);
            });
        }
    }

    // -----------------------------------------------------------------------
    // Mod Lifecycle Events (MOD bus, CLIENT side only)
    // -----------------------------------------------------------------------

    @EventBusSubscriber(modid = "javamode", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class ClientModEvents {

        /**
         * Binds each menu type to the constructor of its client screen. Opening one of these menus
         * on the client builds the matching screen.
         */
        @SubscribeEvent
        public static void registerScreens(RegisterMenuScreensEvent event) {
            event.register(ModMenuTypes.GENERATOR_MENU.get(), GeneratorScreen::new);
            event.register(ModMenuTypes.UPGRADE_MENU.get(), UpgradeScreen::new);
            event.register(ModMenuTypes.DUPLICATOR_MENU.get(), DuplicatorScreen::new);
            event.register(ModMenuTypes.DUPLICATOR_UPGRADE_MENU.get(), DuplicatorUpgradeScreen::new);
            event.register(ModMenuTypes.WIRELESS_TERMINAL_MENU.get(), WirelessTerminalScreen::new);
        }

        /**
         * Each block entity type gets its renderer factory here. Only the generator, the
         * duplicator and the power bank have custom rendering.
         */
        @SubscribeEvent
        public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
            event.registerBlockEntityRenderer(ModBlockEntities.GENERATOR_BE.get(), GeneratorRenderer::new);
            event.registerBlockEntityRenderer(ModBlockEntities.DUPLICATOR_BE.get(), DuplicatorRenderer::new);
            event.registerBlockEntityRenderer(ModBlockEntities.POWER_BANK_BE.get(), PowerBankRenderer::new);
        }
    }

    @EventBusSubscriber(modid = "javamode", bus = EventBusSubscriber.Bus.GAME)
    public static class GameplayEvents {

        /**
         * Registers /javamode share accept <id> and /javamode share decline <id>. If the source is
         * not a player, such as the server console, the command does nothing but still returns 1
         * (success).
         */
        @SubscribeEvent
        public static void onRegisterCommands(RegisterCommandsEvent event) {
            event.getDispatcher().register(
                Commands.literal("javamode")
                    .then(Commands.literal("share")
                        .then(Commands.literal("accept")
                            .then(Commands.argument("id", IntegerArgumentType.integer())
                                .executes(ctx -> {
                                    if (ctx.getSource().getEntity() instanceof ServerPlayer player) {
                                        ShareManager.acceptOffer(player, IntegerArgumentType.getInteger(ctx, "id"));
                                    }
                                    return 1;
                                })))
                        .then(Commands.literal("decline")
                            .then(Commands.argument("id", IntegerArgumentType.integer())
                                .executes(ctx -> {
                                    if (ctx.getSource().getEntity() instanceof ServerPlayer player) {
                                        ShareManager.declineOffer(player, IntegerArgumentType.getInteger(ctx, "id"));
                                    }
                                    return 1;
                                })))
                    )
            );
        }

        /**
         * Static, so it persists across ticks. It advances only on overworld ticks and is reset to
         * 0 each time it triggers a flush.
         */
        private static int catalogSaveTickCounter = 0;

        /**
         * Fires once per level per tick after that level has ticked, so with several dimensions
         * loaded it runs several times per game tick.
         */
        @SubscribeEvent
        public static void onLevelTick(net.neoforged.neoforge.event.tick.LevelTickEvent.Post event) {
            if (event.getLevel().isClientSide()) return;

            Level level = event.getLevel();
            
            // Catalog auto-flusher (every 100 ticks, 5 sec)
            if (level.dimension() == Level.OVERWORLD) {
                catalogSaveTickCounter++;
                // Example: at 20 ticks per second, the 100th overworld tick reaches the threshold,
                // the counter goes back to 0, and the data is written only if it has been marked
                // dirty.
                if (catalogSaveTickCounter >= 100) {
                    catalogSaveTickCounter = 0;
                    JavaModeWorldData.flushIfDirty(level);
                }
            }

            String currentDim = level.dimension().location().toString();
            // Reloads the global data on every tick of every level before the static link list is
            // read.
            JavaModeWorldData.loadGlobalData(level);
            List<WirelessItemLink> links = JavaModeWorldData.getItemLinks();
            if (links.isEmpty()) return;

            List<WirelessItemLink> toRemove = new java.util.ArrayList<>();

            for (WirelessItemLink link : links) {
                // Each level's tick handles only the links that belong to its own dimension, so
                // every link is processed once per game tick.
                if (!link.dimension.equals(currentDim)) continue;
                
                // Skip links whose chunks are not loaded
                if (!level.hasChunkAt(link.source) || !level.hasChunkAt(link.target)) {
                    // Links with an unloaded end are kept as they are. This means they are never
                    // deleted just because a player moved out of range, and the check itself loads
                    // no chunks.
                    continue;
                }

                var sbe = level.getBlockEntity(link.source);
                var tbe = level.getBlockEntity(link.target);
                // With both chunks loaded, a missing block entity at either end marks the link as
                // dead. Dead links are collected here and not removed at once, so the list being
                // iterated is not changed during the loop.
                if (sbe == null || tbe == null) {
                    toRemove.add(link);
                    continue;
                }

                // A null side asks for the handler that is not tied to a face. Every provider
                // registered above ignores the side anyway.
                IItemHandler sourceHandler = level.getCapability(Capabilities.ItemHandler.BLOCK, link.source, null);
                IItemHandler targetHandler = level.getCapability(Capabilities.ItemHandler.BLOCK, link.target, null);

                if (sourceHandler == null || targetHandler == null) {
                    toRemove.add(link);
                    continue;
                }

                int slotStart = 0;
                int slotEnd = sourceHandler.getSlots();

                // Limits which slots are pulled from. A duplicator gives only slot 1. A vanilla
                // furnace, smoker or blast furnace gives only slot 2, its result slot, so fuel and
                // inputs are never drained. Any other block exposes all of its slots.
                if (sbe instanceof com.example.javamode.DuplicatorBlockEntity) {
                    slotStart = 1;
                    slotEnd = 2;
                } else if (sbe instanceof net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity) {
                    slotStart = 2;
                    slotEnd = 3;
                }

                // Slots are scanned in order, and the first slot that can move at least one item
                // ends the scan for this link.
                for (int i = slotStart; i < slotEnd; i++) {
                    ItemStack stackInSlot = sourceHandler.getStackInSlot(i);
                    if (stackInSlot.isEmpty()) continue;

                    int maxTransfer = 4;
                    // Example: a slot holds 10 items, so the simulation offers min(4, 10) = 4. If
                    // the target can take only 3, the simulated remainder is 1 and
                    // canActuallyTransfer is 3. Only those 3 are then really extracted, so nothing
                    // is pulled out that the target would refuse.
                    ItemStack extracted = sourceHandler.extractItem(i, Math.min(maxTransfer, stackInSlot.getCount()), true); // simulate
                    if (extracted.isEmpty()) continue;

                    // ItemHandlerHelper.insertItem tries the target's slots one after another.
                    // Passing true only simulates the insert and returns what would be left over.
                    ItemStack remainder = net.neoforged.neoforge.items.ItemHandlerHelper.insertItem(targetHandler, extracted, true); // simulate insert
                    int canActuallyTransfer = extracted.getCount() - remainder.getCount();

                    if (canActuallyTransfer > 0) {
                        // Now actually extract and insert
                        ItemStack realExtracted = sourceHandler.extractItem(i, canActuallyTransfer, false);
                        if (!realExtracted.isEmpty()) {
                            net.neoforged.neoforge.items.ItemHandlerHelper.insertItem(targetHandler, realExtracted, false);
                        }
                        // The break is reached only after a real transfer. A slot whose items the
                        // target rejects does not stop the loop, so later slots still get a
                        // chance.
                        break; // at most one transfer per link per tick
                    }
                }
            }

            // All dead links found in this pass are removed in one call after the loop has
            // finished.
            if (!toRemove.isEmpty()) {
                JavaModeWorldData.removeItemLinks(level, toRemove);
            }
        }

        /**
         * Also flushes when the level is saved, so dirty data does not wait for the next 100-tick
         * flush. Client-side levels are skipped.
         */
        @SubscribeEvent
        public static void onLevelSave(net.neoforged.neoforge.event.level.LevelEvent.Save event) {
            if (event.getLevel() instanceof Level level && !level.isClientSide()) {
                JavaModeWorldData.flushIfDirty(level);
            }
        }

        /**
         * Lets a plain right-click with the remote control remove every link that touches the
         * clicked block.
         */
        @SubscribeEvent
        public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
            Level level = event.getLevel();
            if (level.isClientSide()) return;

            Player player = event.getEntity();
            ItemStack stack = event.getItemStack();
            // Any other held item leaves the event alone, so normal block interaction goes ahead.
            if (!(stack.getItem() instanceof RemoteControlItem)) return;
            
            // Normal right click removes links; sneak-use is left alone
            if (player.isSecondaryUseActive()) {
                return;
            }

            BlockPos pos = event.getPos();

            // Check if this block has links
            String currentDim = level.dimension().location().toString();
            // Matches a link when the clicked position is either its source or its target, and
            // only within the player's current dimension.
            boolean hasLink = JavaModeWorldData.getItemLinks().stream()
                    .anyMatch(l -> (l.source.equals(pos) || l.target.equals(pos)) && l.dimension.equals(currentDim));

            if (hasLink) {
                JavaModeWorldData.removeItemLink(level, pos);
                player.displayClientMessage(Component.literal("§e[Advanced Research] §cRemoved all wireless item links associated with this block."), true);
                // Cancelling with SUCCESS stops the block's own use action and the item's use. The
                // hand still counts as having acted.
                event.setCancellationResult(net.minecraft.world.InteractionResult.SUCCESS);
                event.setCanceled(true);
            }
        }
    }

    // -----------------------------------------------------------------------
    // Client Game Events (GAME bus, CLIENT side only)
    // -----------------------------------------------------------------------

    @EventBusSubscriber(modid = "javamode", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
    public static class ClientGameplayEvents {

        // GLFW key code for Escape
        private static final int KEY_ESCAPE = 256;

        /**
         * Returns the text box that should receive keys on the terminal and duplicator screens.
         * The share recipient box is checked before the search box. The method returns null on any
         * other screen or when neither box has focus.
         */
        private static EditBox getFocusedCatalogTextBox(Screen screen) {
            EditBox search = null;
            EditBox shareRecipient = null;
            if (screen instanceof WirelessTerminalScreen terminalScreen) {
                search = terminalScreen.getSearchBox();
                shareRecipient = terminalScreen.getShareRecipientBox();
            } else if (screen instanceof DuplicatorScreen duplicatorScreen) {
                search = duplicatorScreen.getSearchBox();
                shareRecipient = duplicatorScreen.getShareRecipientBox();
            }
            if (shareRecipient != null && shareRecipient.isFocused()) return shareRecipient;
            if (search != null && search.isFocused()) return search;
            return null;
        }

        /**
         * Runs before the screen handles the key. The key is passed straight to the focused box,
         * and the event is cancelled so the screen does not also react to it, for example to the
         * inventory key that container screens treat as close. Escape is never passed on, so it
         * still closes the screen.
         */
        @SubscribeEvent
        public static void onScreenKeyPressedPre(ScreenEvent.KeyPressed.Pre event) {
            EditBox focusedBox = getFocusedCatalogTextBox(event.getScreen());
            if (focusedBox != null && event.getKeyCode() != KEY_ESCAPE) {
                focusedBox.keyPressed(event.getKeyCode(), event.getScanCode(), event.getModifiers());
                event.setCanceled(true);
            }
        }

        /**
         * Draws all links once per frame. The event fires for several stages, and every stage
         * except AFTER_TRANSLUCENT_BLOCKS returns here.
         */
        @SubscribeEvent
        public static void onRenderLevelStage(RenderLevelStageEvent event) {
            if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;

            Minecraft mc = Minecraft.getInstance();
            if (mc.level == null || mc.player == null) return;

            String currentDim = mc.level.dimension().location().toString();
            // Reads the same static link list the server uses. Only the links held in the client
            // process's copy are drawn.
            List<WirelessItemLink> links = JavaModeWorldData.getItemLinks();
            if (links.isEmpty()) return;

            PoseStack poseStack = event.getPoseStack();
            Camera camera = event.getCamera();
            Vec3 camPos = camera.getPosition();

            poseStack.pushPose();
            // Moves the origin to the camera, so the beam vertices can be given in plain world
            // coordinates.
            poseStack.translate(-camPos.x, -camPos.y, -camPos.z);

            MultiBufferSource.BufferSource bufferSource = mc.renderBuffers().bufferSource();
            // The lightning render type takes position-and-colour vertices with no texture and
            // blends them additively, which gives the glowing look.
            VertexConsumer consumer = bufferSource.getBuffer(RenderType.lightning());

            PoseStack.Pose pose = poseStack.last();

            // Pulsing alpha (0.7 to 1.0)
            float time = mc.level.getGameTime() + event.getPartialTick().getGameTimeDeltaTicks();
            // The sine lies in [-1, 1], so pulse lies in [0.7, 1.0]. That gives coreAlpha 178 to
            // 255 and glowAlpha 84 to 120, with one full cycle about every 42 ticks (2π / 0.15).
            float pulse = (float) Math.sin(time * 0.15f) * 0.15f + 0.85f;
            int coreAlpha = (int) (255 * pulse);
            int glowAlpha = (int) (120 * pulse);

            for (WirelessItemLink link : links) {
                if (!link.dimension.equals(currentDim)) continue;

                // Adding 0.5 to each coordinate runs the beam from the centre of one block to the
                // centre of the other.
                float x1 = link.source.getX() + 0.5f;
                float y1 = link.source.getY() + 0.5f;
                float z1 = link.source.getZ() + 0.5f;

                float x2 = link.target.getX() + 0.5f;
                float y2 = link.target.getY() + 0.5f;
                float z2 = link.target.getZ() + 0.5f;

                // Draw outer glow (thicker, semi-transparent)
                drawBeam(consumer, pose, x1, y1, z1, x2, y2, z2, 0.06f, 180, 0, 255, glowAlpha);
                
                // Draw inner core (thinner, brighter magenta/white)
                drawBeam(consumer, pose, x1, y1, z1, x2, y2, z2, 0.025f, 230, 120, 255, coreAlpha);
            }

            // Draws the lightning batch right away, while the camera translation is still pushed,
            // so the beams appear in this stage.
            bufferSource.endBatch(RenderType.lightning());
            poseStack.popPose();
        }

        /**
         * Builds an open square prism, four side quads with no end caps, around the segment from
         * (x1, y1, z1) to (x2, y2, z2). Each side lies radius away from the axis, so a 0.06 radius
         * gives a beam 0.12 blocks wide.
         */
        public static void drawBeam(VertexConsumer consumer, PoseStack.Pose pose,
                                     float x1, float y1, float z1,
                                     float x2, float y2, float z2,
                                     float radius, int r, int g, int b, int a) {
            // Find direction vector
            float dx = x2 - x1;
            float dy = y2 - y1;
            float dz = z2 - z1;
            float len = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
            // When both ends are at the same point, nothing is drawn, and the divisions below
            // never see a zero length.
            if (len <= 0.0f) return;

            // Normalized direction
            float ux = dx / len;
            float uy = dy / len;
            float uz = dz / len;

            // Perpendicular vector: cross product of the up vector with the direction,
            // or the X axis for near-vertical beams
            float px, py, pz;
            // The up vector is used unless the beam is almost vertical. In that case its cross
            // product with the direction would shrink toward zero and could not be normalized.
            if (Math.abs(uy) < 0.999f) {
                float hx = 0.0f, hy = 1.0f, hz = 0.0f;
                // With up = (0, 1, 0) this works out to p = (uz, 0, -ux). For a beam along +X, u =
                // (1, 0, 0), so p = (0, 0, -1).
                px = uz * hy - uy * hz;
                py = ux * hz - uz * hx;
                pz = uy * hx - ux * hy;

                // Normalize perpendicular vector
                float plen = (float) Math.sqrt(px * px + py * py + pz * pz);
                // plen equals sqrt(1 - uy²). Because |uy| < 0.999, plen is at least about 0.045,
                // so it never divides by zero.
                px /= plen;
                py /= plen;
                pz /= plen;
            } else {
                px = 1.0f; py = 0.0f; pz = 0.0f;
            }

            // Cross product to find sideways 2
            float qx = uy * pz - uz * py;
            float qy = uz * px - ux * pz;
            float qz = ux * py - uy * px;

            // Draw 4 sided polyprism
            float[][] offsets = {
                { -radius * px - radius * qx, -radius * py - radius * qy, -radius * pz - radius * qz },
                {  radius * px - radius * qx,  radius * py - radius * qy,  radius * pz - radius * qz },
                {  radius * px + radius * qx,  radius * py + radius * qy,  radius * pz + radius * qz },
                { -radius * px + radius * qx, -radius * py + radius * qy, -radius * pz + radius * qz }
            };

            // The four offsets are the corners of the square cross-section, taken in order around
            // it, so each pair of neighbouring corners shares one side of the prism.
            for (int i = 0; i < 4; i++) {
                // The wrap from 3 back to 0 closes the prism. Each side quad goes start corner i,
                // end corner i, end corner next, start corner next.
                int nextI = (i + 1) % 4;
                
                // Face i
                addVertex(consumer, pose, x1 + offsets[i][0], y1 + offsets[i][1], z1 + offsets[i][2], r, g, b, a);
                addVertex(consumer, pose, x2 + offsets[i][0], y2 + offsets[i][1], z2 + offsets[i][2], r, g, b, a);
                addVertex(consumer, pose, x2 + offsets[nextI][0], y2 + offsets[nextI][1], z2 + offsets[nextI][2], r, g, b, a);
                addVertex(consumer, pose, x1 + offsets[nextI][0], y1 + offsets[nextI][1], z1 + offsets[nextI][2], r, g, b, a);
            }
        }

        /**
         * The pose matrix carries the camera translation, so each world position is moved into
         * camera-relative space as it is written.
         */
        private static void addVertex(VertexConsumer consumer, PoseStack.Pose pose,
                                      float x, float y, float z, int r, int g, int b, int a) {
            consumer.addVertex(pose.pose(), x, y, z).setColor(r, g, b, a);
        }
    }
}
