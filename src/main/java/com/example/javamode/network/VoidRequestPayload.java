/*
 * Sends a data-free request that, on the server, triggers requestVoidFromClient on the player's
 * open menu when it implements Voidable. The payload has no fields, so only its type identifies
 * it. Handling is deferred to the main game thread, as with the other payloads.
 */
package com.example.javamode.network;

import com.example.javamode.Voidable;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record VoidRequestPayload() implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<VoidRequestPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("javamode", "void_request"));

    /**
     * A unit codec writes no bytes and decodes to this one shared instance, which works because
     * every instance of a fieldless record is equal.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, VoidRequestPayload> STREAM_CODEC = StreamCodec
            .unit(new VoidRequestPayload());

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(final VoidRequestPayload data, final IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer serverPlayer) {
                // Any other menu, or none, leaves the request ignored.
                if (serverPlayer.containerMenu instanceof Voidable menu) {
                    menu.requestVoidFromClient();
                }
            }
        });
    }
}
