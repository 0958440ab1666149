/*
 * Plays two or three players against one trade machine, sending the requests TradeScreen sends.
 * machine builds a server with the trade block at the origin, and use right-clicks it on behalf of
 * a player. view parses the newest TradePackets.Response the player was sent. send wraps each
 * operation in a request carrying the token and revision from that view, so every call depends on
 * the player having been shown the trade screen first. The tests cover building offers,
 * confirming, cancelling and the ways a trade is refused or ended.
 */
package dev.calrinia.tcg.trade;

import static org.junit.jupiter.api.Assertions.*;

import dev.calrinia.tcg.TestHost;
import dev.calrinia.tcg.card.CardCatalog;
import dev.calrinia.tcg.card.CardItems;
import dev.calrinia.tcg.collection.CardCollection;
import dev.calrinia.tcg.economy.Starchips;
import dev.calrinia.tcg.network.DuelPackets;
import dev.calrinia.tcg.network.TradePackets;
import dev.calrinia.tcg.storage.CardStorage;
import dev.calrinia.tcg.storage.StoredCards;
import dev.calrinia.tcg.table.ModTables;

import java.math.BigInteger;
import java.util.Map;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** Two players at a trade machine, sending what TradeScreen sends. */
class CardTradingTest {
    static final BlockPos MACHINE = new BlockPos(0, 0, 0);
    static final String X = CardCatalog.ALL.get(10).id(), Y = CardCatalog.ALL.get(20).id();

    static MinecraftServer machine() {
        var server = TestHost.server();
        // Flag 3 both updates neighbouring blocks and sends the change to clients.
        server.overworld().setBlock(MACHINE, ModTables.TRADE.defaultBlockState(), 3);
        return server;
    }

    static void use(ServerPlayer player) {
        // Right-clicks the top face of the machine at its centre with the main hand.
        player.getServer().getPlayerList().connection(player).useItemOn(InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(MACHINE), Direction.UP, MACHINE, false));
    }

    static TradePackets.View view(ServerPlayer player) {
        // Scans backwards so the newest response wins, and returns null when the player was never
        // sent one.
        for (int i = player.sent.size() - 1; i >= 0; i--)
            if (player.sent.get(i) instanceof TradePackets.Response r) return DuelPackets.GSON.fromJson(r.json(), TradePackets.View.class);
        return null;
    }

    /** TradeScreen.send(operation, card, delta, coins) with the token and revision shown. */
    static TradePackets.View send(ServerPlayer player, int operation, String card, int delta, long coins) {
        var shown = view(player);
        // A null card becomes number 0, which the coin, confirm and cancel operations use.
        int number = card == null ? 0 : CardCatalog.BY_ID.get(card).number();
        ServerPlayNetworking.receive(player, new TradePackets.Request(shown.token(), shown.revision(), operation, number, delta, coins));
        return view(player);
    }

    static int held(ServerPlayer player, String id) {
        return player.getInventory().countItem(CardItems.ALL.get(CardCatalog.BY_ID.get(id).number() - 1));
    }

    @Test
    void bothConfirmAndCardsAndStarchipsChangeHands() {
        var server = machine();
        var a = TestHost.join(server, "Ann");
        var b = TestHost.join(server, "Bob");
        a.getInventory().setItem(3, new ItemStack(CardItems.ALL.get(10), 2));
        // Ann holds 2 copies in slot 3 and has 10 Starchips; Bob has one stored Y and 50
        // Starchips.
        a.setAttached(Starchips.BALANCE, 10L);
        b.setAttached(CardStorage.CONTENTS, StoredCards.EMPTY.add(Y, 1));
        b.setAttached(Starchips.BALANCE, 50L);
        use(a);
        use(b);
        assertEquals("Bob", view(a).partner());
        assertEquals("Ann", view(b).partner());
        assertEquals(Map.of(Y, 1), view(b).available());

        send(a, TradePackets.CARD, X, 1, 0);
        send(a, TradePackets.CARD, X, 1, 0);
        // The third +1 is capped at the 2 copies Ann holds.
        assertEquals(Map.of(X, 2), send(a, TradePackets.CARD, X, 1, 0).own(), "no more than Ann has");
        // Removing Y, which Ann never offered, leaves her offer unchanged.
        assertEquals(Map.of(X, 2), send(a, TradePackets.CARD, Y, -1, 0).own());
        send(b, TradePackets.CARD, Y, 1, 0);
        assertEquals(Map.of(Y, 1), send(b, TradePackets.CARD, Y, 1, 0).own());
        send(b, TradePackets.COINS, null, 0, -5);
        // Neither -5 nor 60, which is more than Bob's 50, is accepted, so the offer stays at 0.
        assertEquals(0, send(b, TradePackets.COINS, null, 0, 60).coins(), "no negative amount, no more Starchips than Bob has");
        send(b, TradePackets.COINS, null, 0, 30);
        assertEquals(30, view(a).otherCoins());
        assertEquals(Map.of(X, 2), view(b).other());

        assertTrue(send(a, TradePackets.CONFIRM, null, 0, 0).confirmed());
        assertTrue(view(b).otherConfirmed());
        // Any change to Bob's offer clears Ann's confirmation, as removing Y then clears Bob's
        // own.
        send(b, TradePackets.COINS, null, 0, 25);
        assertFalse(view(a).confirmed(), "a change clears the confirmation");
        send(b, TradePackets.CONFIRM, null, 0, 0);
        send(b, TradePackets.CARD, Y, -1, 0);
        assertFalse(view(b).confirmed());
        send(b, TradePackets.CARD, Y, 1, 0);
        send(a, TradePackets.CONFIRM, null, 0, 0);
        // The final offers are Ann's 2 copies of X against Bob's Y and 25 Starchips, so Ann ends
        // with 10 plus 25, or 35, and Bob with 50 minus 25, or 25.
        var done = send(b, TradePackets.CONFIRM, null, 0, 0);

        assertTrue(done.closed());
        assertEquals("trade.yugiohtcg.complete", done.message());
        assertTrue(view(a).closed());
        assertEquals(0, held(a, X));
        // Received cards go to the receiver's card storage rather than the inventory and are added
        // to the card collection.
        assertEquals(BigInteger.ONE, CardStorage.of(a).count(Y));
        assertEquals(BigInteger.TWO, CardStorage.of(b).count(X));
        assertEquals(BigInteger.ZERO, CardStorage.of(b).count(Y));
        assertEquals(35, Starchips.of(a));
        assertEquals(25, Starchips.of(b));
        assertTrue(CardCollection.of(a).contains(Y));
        assertTrue(CardCollection.of(b).contains(X));
        assertFalse(CardTrading.active(a) || CardTrading.active(b));
        server.stop();
    }

    @Test
    void staleEmptyOrUnfundedTradesDoNotCommit() {
        var server = machine();
        var a = TestHost.join(server, "Ann");
        var b = TestHost.join(server, "Bob");
        var c = TestHost.join(server, "Cid");
        b.setAttached(Starchips.BALANCE, 40L);
        use(a);
        // With nobody else at the machine, a confirm is not recorded.
        assertFalse(send(a, TradePackets.CONFIRM, null, 0, 0).confirmed(), "nobody to trade with");
        use(b);
        use(c);
        // A third player gets only a busy chat message and no trade screen, so view returns null.
        assertEquals("trade.yugiohtcg.busy", ((MutableComponent) c.messages.getLast()).key());
        assertNull(view(c));
        // Confirming while neither side offers anything is refused with the changed message.
        assertEquals("trade.yugiohtcg.changed", send(a, TradePackets.CONFIRM, null, 0, 0).message(), "nothing offered");

        send(b, TradePackets.COINS, null, 0, 40);
        send(a, TradePackets.CONFIRM, null, 0, 0);
        var shown = view(b);
        b.setAttached(Starchips.BALANCE, 10L);
        // Reuses the token and revision shown before the balance dropped to 10, so the request
        // itself is current. It fails only because Bob can no longer fund the 40 he offered.
        ServerPlayNetworking.receive(b, new TradePackets.Request(shown.token(), shown.revision(), TradePackets.CONFIRM, 0, 0, 0));
        assertEquals("trade.yugiohtcg.changed", view(b).message());
        assertFalse(view(a).confirmed());
        assertEquals(10, Starchips.of(b));
        assertEquals(0, Starchips.of(a));
        // The refused commit moves no Starchips and clears Ann's confirmation, but the trade stays
        // open.
        assertTrue(CardTrading.active(a));
        server.stop();
    }

    @Test
    void cancellingOrWalkingAwayEndsTheTradeForBoth() {
        var server = machine();
        var a = TestHost.join(server, "Ann");
        var b = TestHost.join(server, "Bob");
        use(a);
        use(b);
        send(a, TradePackets.CANCEL, null, 0, 0);
        assertTrue(view(a).closed() && view(b).closed());
        assertEquals("trade.yugiohtcg.cancelled", view(b).message());
        assertFalse(CardTrading.active(a) || CardTrading.active(b));

        use(a);
        use(b);
        // Moving Bob 30 blocks from the machine closes both screens within 10 ticks.
        b.setPos(30, 0, 0);
        TestHost.tick(server, 10);
        assertTrue(view(a).closed() && view(b).closed());
        assertFalse(CardTrading.active(a) || CardTrading.active(b));

        use(a);
        b.setPos(0, 0, 0);
        use(b);
        // Removing Bob from the player list closes Ann's screen immediately, without a tick.
        server.getPlayerList().remove(b);
        assertTrue(view(a).closed(), "leaving the game ends it too");
        server.stop();
    }
}
