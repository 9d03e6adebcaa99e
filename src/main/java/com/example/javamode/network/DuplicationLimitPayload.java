/*
 * Carries an integer limit as a custom network payload and, on the server, hands it to the
 * player's open menu when that menu accepts one. The codec writes the single field and rebuilds
 * the record through its constructor. The handler defers its work to the main game thread before
 * reading the player's menu.
 */
package com.example.javamode.network;

import com.example.javamode.DuplicationLimitSettable;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record DuplicationLimitPayload(int limit) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<DuplicationLimitPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("javamode", "duplication_limit"));

    /**
     * Writes the limit as a VarInt, so a limit of 64 fits in one byte while larger values take
     * more.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, DuplicationLimitPayload> STREAM_CODEC = StreamCodec
            .composite(
                    ByteBufCodecs.VAR_INT,
                    DuplicationLimitPayload::limit,
                    DuplicationLimitPayload::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(final DuplicationLimitPayload data, final IPayloadContext context) {
        // Queues the work on the main thread so the menu is read and changed on the thread that
        // owns it.
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer serverPlayer) {
                // If the player has no matching menu open, the limit is dropped without any reply.
                if (serverPlayer.containerMenu instanceof DuplicationLimitSettable menu) {
                    menu.setDuplicationLimitFromClient(data.limit());
                }
            }
        });
    }
}
