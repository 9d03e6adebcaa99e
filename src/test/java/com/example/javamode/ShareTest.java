/*
 * Checks sharing researched items between players through the duplicator screen and the /javamode
 * share accept and decline commands. Before each test the first player researches diamond, iron
 * ingot and stick and opens a duplicator. A share sends an offer whose number appears in the
 * recipient's message and in both command hints.
 */
package com.example.javamode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.javamode.registration.ModItems;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ShareTest extends GameTest {
    @BeforeEach
    void alexHasACatalogOpen() {
        // Research order here fixes which catalog grid slot holds which item.
        for (Item item : List.of(Items.DIAMOND, Items.IRON_INGOT, Items.STICK)) {
            JavaModeWorldData.addResearchedItem(level, player.getUUID(), new ItemStack(item));
        }
        use(place(ModItems.DUPLICATOR.get(), 2, 64, 0), ItemStack.EMPTY, false);
        screen(DuplicatorScreen.class);
        tick(1);
    }

    // Presses S, clicks grid slots, presses S, types the name into the recipient box and presses Send
    private void share(String name, int... gridSlots) {
        clickAt(128, 50, 0);
        for (int s : gridSlots) clickSlot(s, 0);
        clickAt(128, 50, 0);
        send(name);
    }

    /**
     * Ticks once after Send so the server handles the request before messages are checked.
     */
    private void send(String name) {
        clickAt(60, 106, 0);
        typeText(name);
        clickAt(58, 125, 0);
        tick(1);
    }

    /**
     * Runs as the given player; performPrefixedCommand accepts the leading slash.
     */
    private void run(ServerPlayer p, String command) {
        game.server.getCommands().performPrefixedCommand(p.createCommandSourceStack(), command);
    }

    private List<Item> catalog(ServerPlayer p) {
        return JavaModeWorldData.getResearchedItems(p.getUUID()).stream().map(ItemStack::getItem).toList();
    }

    private int offerId() {
        // Reads the offer number from the recipient's last message and requires the accept and
        // decline hints to carry that same number.
        Matcher m = Pattern.compile("offer #(\\d+)\\).*/javamode share accept (\\d+).*/javamode share decline (\\d+)").matcher(lastMessage(steve));
        assertTrue(m.find(), lastMessage(steve));
        assertEquals(m.group(1), m.group(2));
        assertEquals(m.group(1), m.group(3));
        return Integer.parseInt(m.group(1));
    }

    @Test
    void aSharedOfferAcceptedByTheRecipientAddsThePickedItemsToTheirCatalog() {
        // Grid slots 2 and 3 hold diamond and iron ingot, the two items the recipient later gets.
        share("Steve", 2, 3);
        assertTrue(lastMessage(steve).contains("Alex wants to share 2 researched item(s)"), lastMessage(steve));
        int id = offerId();
        assertTrue(lastMessage(player).contains("Share offer #" + id + " sent to Steve"), lastMessage(player));
        // Nothing is added until the recipient accepts.
        assertTrue(catalog(steve).isEmpty());

        run(steve, "/javamode share accept " + id);
        assertEquals(List.of(Items.DIAMOND, Items.IRON_INGOT), catalog(steve));
        assertTrue(lastMessage(steve).contains("Added 2 item(s) from Alex"), lastMessage(steve));
        assertTrue(lastMessage(player).contains("Steve accepted your share offer #" + id), lastMessage(player));
    }

    @Test
    void anEmptyOrUnknownNameSendsNoOffer() {
        // An empty name sends no offer and no message to either player.
        share("", 2);
        assertTrue(steve.messages.isEmpty() && player.messages.isEmpty());
        // An unknown name gives an error to the sender only.
        send("Herobrine");
        assertTrue(steve.messages.isEmpty());
        assertTrue(lastMessage(player).contains("No online player named Herobrine."), lastMessage(player));
    }

    @Test
    void onlyTheRecipientAnswersAnOfferAndDeclineDropsIt() {
        share("Steve", 4);
        int id = offerId();
        // The sender can't accept their own offer; they are told it isn't theirs.
        run(player, "/javamode share accept " + id);
        assertTrue(lastMessage(player).contains("You have no share offer #" + id), lastMessage(player));

        run(steve, "/javamode share decline " + id);
        assertTrue(lastMessage(steve).contains("Declined share offer #" + id + " from Alex"), lastMessage(steve));
        assertTrue(lastMessage(player).contains("Steve declined your share offer #" + id), lastMessage(player));
        // Declining removes the offer, so a later accept fails and the catalog stays empty.
        run(steve, "/javamode share accept " + id);
        assertTrue(lastMessage(steve).contains("You have no share offer #" + id), lastMessage(steve));
        assertTrue(catalog(steve).isEmpty());
    }
}
