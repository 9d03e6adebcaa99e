/*
 * Carries a search string from a player to the server and applies it to that player's open menu.
 * STREAM_CODEC writes the query as one UTF-8 string and rebuilds the record from it. On receipt,
 * handle queues work that checks the sender is a server player whose open menu is a
 * SearchableMenu, and then passes it the query.
 */
package com.example.javamode.network;

import com.example.javamode.SearchableMenu;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SearchQueryPayload(String query) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<SearchQueryPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("javamode", "search_query"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SearchQueryPayload> STREAM_CODEC = StreamCodec
            .composite(
                    ByteBufCodecs.STRING_UTF8,
                    SearchQueryPayload::query,
                    SearchQueryPayload::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(final SearchQueryPayload data, final IPayloadContext context) {
        // Deferred with enqueueWork so the menu is changed on the main game thread rather than the
        // network thread; any other menu, or none, ignores the query.
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer serverPlayer) {
                if (serverPlayer.containerMenu instanceof SearchableMenu menu) {
                    menu.setSearchQueryFromClient(data.query());
                }
            }
        });
    }
}
