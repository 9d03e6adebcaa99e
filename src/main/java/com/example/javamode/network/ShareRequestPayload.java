/*
 * Carries a recipient name and a list of item stacks in one custom packet and passes them to
 * ShareManager.handleRequest on the receiving side. The stream codec writes the recipient as a
 * UTF-8 string and then the stacks, and reads them back in that same order. The handler defers its
 * work to the game thread and acts only when the sending player is a ServerPlayer.
 */
package com.example.javamode.network;

import com.example.javamode.ShareManager;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ShareRequestPayload(String recipient, List<ItemStack> items) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ShareRequestPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("javamode", "share_request"));

    /**
     * The order of the codec pairs fixes the wire layout, so both sides must be built from this
     * same definition or the fields will be read into the wrong places.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ShareRequestPayload> STREAM_CODEC = StreamCodec
            .composite(
                    ByteBufCodecs.STRING_UTF8,
                    ShareRequestPayload::recipient,
                    ItemStack.LIST_STREAM_CODEC,
                    ShareRequestPayload::items,
                    ShareRequestPayload::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(final ShareRequestPayload data, final IPayloadContext context) {
        // enqueueWork moves the call off the network thread onto the main game thread, where
        // ShareManager can touch players and inventories.
        context.enqueueWork(() -> {
            // A client-side player fails this pattern match, so the request is then dropped
            // without any reply.
            if (context.player() instanceof ServerPlayer serverPlayer) {
                ShareManager.handleRequest(serverPlayer, data.recipient(), data.items());
            }
        });
    }
}
