/*
 * Server-side share offers. handleRequest filters the chosen stacks down to the sender's
 * researched ones and stores an offer in world data, and the recipient's accept or decline then
 * removes it. Both players are told the outcome by system message, the sender only while online.
 */
package com.example.javamode;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

// Share offers of catalog items between online players: sent from the share screen, answered by command
public class ShareManager {
    private static final String PREFIX = "§e[Advanced Research] ";

    public static void handleRequest(ServerPlayer sender, String recipientName, List<ItemStack> items) {
        // Recipients are found by online player name, so offline players can't receive offers.
        ServerPlayer recipient = sender.server.getPlayerList().getPlayerByName(recipientName);
        if (recipient == null) {
            sender.sendSystemMessage(Component.literal(PREFIX + "§cNo online player named " + recipientName + "."));
            return;
        }
        // Only items in the sender's own catalog can be shared
        List<ItemStack> researched = JavaModeWorldData.getResearchedItems(sender.getUUID());
        // A stack survives only if a researched entry has the same item and components. Others are
        // dropped without notice, and an offer is still created even if none remain.
        items = items.stream().filter(i -> researched.stream().anyMatch(r -> ItemStack.isSameItemSameComponents(r, i))).toList();
        String senderName = sender.getName().getString();
        // List.copyOf stores an immutable snapshot of the filtered stacks in the offer.
        int id = JavaModeWorldData.createShareOffer(sender.getUUID(), senderName, recipient.getUUID(), List.copyOf(items));
        recipient.sendSystemMessage(Component.literal(PREFIX + "§a" + senderName + " wants to share " + items.size()
                + " researched item(s) with you (offer #" + id + "). Type §f/javamode share accept " + id
                + "§a or §f/javamode share decline " + id + "§a."));
        sender.sendSystemMessage(Component.literal(PREFIX + "§aShare offer #" + id + " sent to "
                + recipient.getName().getString() + "."));
    }

    public static void acceptOffer(ServerPlayer player, int id) {
        answerOffer(player, id, true);
    }

    public static void declineOffer(ServerPlayer player, int id) {
        answerOffer(player, id, false);
    }

    // Only the offer's recipient may answer it; accepting adds the items to the recipient's catalog
    private static void answerOffer(ServerPlayer player, int id, boolean accept) {
        JavaModeWorldData.ShareOffer offer = JavaModeWorldData.getShareOffer(id);
        // A missing offer and someone else's offer get the same reply, so only the recipient can
        // answer.
        if (offer == null || !offer.recipient.equals(player.getUUID())) {
            player.sendSystemMessage(Component.literal(PREFIX + "§cYou have no share offer #" + id + "."));
            return;
        }
        if (accept) {
            for (ItemStack item : offer.items) {
                // Each accepted stack is added to the recipient's catalog one at a time.
                JavaModeWorldData.addResearchedItem(player.level(), player.getUUID(), item);
            }
        }
        // The offer is removed on both accept and decline, so an offer id can be answered only
        // once.
        JavaModeWorldData.removeShareOffer(id);

        String playerName = player.getName().getString();
        player.sendSystemMessage(Component.literal(PREFIX + (accept
                ? "§aAdded " + offer.items.size() + " item(s) from " + offer.senderName + " to your catalog."
                : "§cDeclined share offer #" + id + " from " + offer.senderName + ".")));
        // The sender is looked up by UUID and told only if still online.
        ServerPlayer sender = player.server.getPlayerList().getPlayer(offer.sender);
        if (sender != null) {
            sender.sendSystemMessage(Component.literal(PREFIX + (accept
                    ? "§a" + playerName + " accepted your share offer #" + id + "."
                    : "§c" + playerName + " declined your share offer #" + id + ".")));
        }
    }
}
