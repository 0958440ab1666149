/*
 * Checks card packs through commerce view packets. Using a pack from the main hand opens a view of
 * three hidden cards. REVEAL requests uncover the cards one at a time into the inventory and the
 * collection. CLOSE drops a fully revealed pack but keeps a partly revealed one attached to the
 * player. Each request quotes the token and revision of the last view sent, and the second test
 * shows that stale or out-of-range requests are dropped and that a saved pack is offered again
 * after a rejoin.
 */
package dev.calrinia.tcg.economy;

import static dev.calrinia.tcg.economy.CardVendorTest.cards;
import static dev.calrinia.tcg.economy.CardVendorTest.view;
import static org.junit.jupiter.api.Assertions.*;

import dev.calrinia.tcg.TestHost;
import dev.calrinia.tcg.collection.CardCollection;
import dev.calrinia.tcg.network.CommercePackets;

import java.util.List;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** Card packs used from the hand, then the requests that PackScreen and CollectionScreen send. */
class CardPackTest {
    /**
     * Goes through the play connection's useItem as a client would, then returns the newest
     * commerce view sent.
     */
    static CommercePackets.View usePack(ServerPlayer player) {
        player.getServer().getPlayerList().connection(player).useItem(InteractionHand.MAIN_HAND);
        return view(player);
    }

    /** PackScreen: request(action, index) with the token and revision of the view shown. */
    static CommercePackets.View send(ServerPlayer player, int action, int index) {
        // Quotes the token and revision of the last view shown, as the screen does, so the request
        // is current.
        var shown = view(player);
        ServerPlayNetworking.receive(player, new CommercePackets.Request(shown.token(), shown.revision(), action, index));
        return view(player);
    }

    @Test
    void packOpensThreeHiddenCardsAndEachRevealGivesOne() {
        var server = TestHost.server();
        var player = TestHost.join(server, "Opener");
        // Two packs in hand let the test check that only one is used while a pack is open.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CardVendor.PACK, 2));
        var pack = usePack(player);
        assertEquals("pack", pack.kind());
        // Hidden cards appear as empty strings.
        assertEquals(List.of("", "", ""), pack.cards());
        assertEquals(1, player.getItemInHand(InteractionHand.MAIN_HAND).getCount());
        assertTrue(CardPacks.pending(player));
        // The attached state holds the real card ids that the reveals are compared against.
        var cards = player.getAttached(CardPacks.STATE).cards();

        // Using the second pack while one is pending reopens the same token and leaves the stack
        // at 1.
        var again = usePack(player);
        assertEquals(pack.token(), again.token(), "a second pack reopens the first");
        assertEquals(1, player.getItemInHand(InteractionHand.MAIN_HAND).getCount());

        for (int i = 0; i < 3; i++) {
            var shown = send(player, CommercePackets.REVEAL, i);
            assertEquals(cards.get(i), shown.cards().get(i));
            assertTrue(CardCollection.of(player).contains(cards.get(i)));
        }
        assertEquals(7, view(player).revealed());
        // Each distinct id must be in the inventory as many times as it was drawn, so a card drawn
        // twice gives two items.
        for (var id : cards.stream().distinct().toList())
            assertEquals(cards.stream().filter(id::equals).count(), cards(player, id));
        // Closing once every card is revealed removes the attached state, so nothing is pending.
        send(player, CommercePackets.CLOSE, 0);
        assertNull(player.getAttached(CardPacks.STATE));
        assertFalse(CardPacks.pending(player));
        server.stop();
    }

    @Test
    void packLeftOpenIsKeptAndReopenedFromTheCollection() {
        var server = TestHost.server();
        var player = TestHost.join(server, "Leaver");
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CardVendor.PACK));
        var pack = usePack(player);
        // The first card id is kept to check that the reopened view shows it while the other two
        // stay hidden.
        var first = player.getAttached(CardPacks.STATE).cards().getFirst();
        send(player, CommercePackets.REVEAL, 0);
        // Packet count before the two bad requests; neither may produce a response.
        int sent = player.sent.size();
        // Revision 0 is stale after one reveal, and the next request's index 3 is past the three
        // cards even with revision 1.
        ServerPlayNetworking.receive(player, new CommercePackets.Request(pack.token(), 0, CommercePackets.REVEAL, 1));
        ServerPlayNetworking.receive(player, new CommercePackets.Request(pack.token(), 1, CommercePackets.REVEAL, 3));
        assertEquals(sent, player.sent.size(), "stale revision and a fourth card are refused");
        send(player, CommercePackets.CLOSE, 0);
        assertNotNull(player.getAttached(CardPacks.STATE), "closing a half-revealed pack keeps it");

        var saved = player.getAttached(CardPacks.STATE);
        server.getPlayerList().remove(player);
        // A new player object for the same name receives the old attached state before it is
        // placed, as on a rejoin.
        player = new ServerPlayer(server, server.overworld(), "Leaver");
        player.setAttached(CardPacks.STATE, saved);
        server.getPlayerList().placeNewPlayer(player);
        assertTrue(CardPacks.pending(player), "joining again with the saved pack shows it as pending");
        // OPEN_PACK with an empty token and revision 0 reopens the pending pack under its original
        // token.
        ServerPlayNetworking.receive(player, new CommercePackets.Request("", 0, CommercePackets.OPEN_PACK, 0));
        var reopened = view(player);
        assertEquals(pack.token(), reopened.token());
        assertEquals(List.of(first, "", ""), reopened.cards());

        // Filling all 36 main slots leaves no room, so the revealed card is shown but counted as
        // pending instead of given.
        for (int i = 0; i < 36; i++) player.getInventory().setItem(i, new ItemStack(CardVendor.COUNTER_ITEM));
        var full = send(player, CommercePackets.REVEAL, 1);
        assertEquals(1, full.pending(), "a card with no room waits for recovery");
        assertFalse(full.cards().get(1).isEmpty());
        server.stop();
    }
}
