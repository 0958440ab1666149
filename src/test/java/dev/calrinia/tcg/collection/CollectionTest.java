/*
 * Checks how card collection progress is kept when a player joins and when a card is viewed. join
 * fills the inventory before placeNewPlayer, so the join handling already sees the held cards, and
 * counts() pulls the second argument of each discovery message in order.
 */
package dev.calrinia.tcg.collection;

import static org.junit.jupiter.api.Assertions.*;

import dev.calrinia.tcg.TestHost;
import dev.calrinia.tcg.card.CardCatalog;
import dev.calrinia.tcg.card.CardDefinition;
import dev.calrinia.tcg.card.CardItems;
import dev.calrinia.tcg.network.DuelPackets;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The collection: recorded on join, the discovery message, and operation 106 (CardPreviewScreen) marking a card seen. */
class CollectionTest {
    static final CardDefinition A = CardCatalog.ALL.get(0), B = CardCatalog.ALL.get(1);
    final MinecraftServer server = TestHost.server();

    @AfterEach
    void stop() {
        server.stop();
    }

    ServerPlayer join(String name, CardDefinition... cards) {
        var player = new ServerPlayer(server, server.overworld(), name);
        // Card items are indexed by card number minus one, so catalog numbers start at 1.
        for (int i = 0; i < cards.length; i++) player.getInventory().setItem(i, new ItemStack(CardItems.ALL.get(cards[i].number() - 1)));
        server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    static List<Object> counts(ServerPlayer p) {
        // Every message is cast to MutableComponent, and then only discovery messages are kept.
        return p.messages.stream().map(MutableComponent.class::cast)
                .filter(m -> m.key().equals("message.yugiohtcg.discovered")).map(m -> m.args().get(1)).toList();
    }

    static void view(ServerPlayer p, int number) {
        // Only the operation and the card number are filled in; the token is empty and the
        // revision is 0.
        ServerPlayNetworking.receive(p, new DuelPackets.Request("", 0, 106, number, 0, 0, "", List.of()));
    }

    @Test
    void joiningRecordsCardsAndViewingMarksThemSeen() {
        // A is held twice but recorded once, which gives two discovery messages numbered 1 and 2.
        var ana = join("Ana", A, B, A);
        var progress = CardCollection.of(ana);
        assertEquals(Set.of(A.id(), B.id()), progress.cards());
        assertEquals(Set.of(A.id(), B.id()), progress.unseen());
        assertEquals(List.of(1L, 2L), counts(ana));
        assertEquals(2000, ((MutableComponent) ana.messages.getLast()).args().get(2));

        // Rejoining with the same cards sends nothing, because both are recorded already.
        server.getPlayerList().remove(ana);
        ana.messages.clear();
        server.getPlayerList().placeNewPlayer(ana);
        assertTrue(ana.messages.isEmpty());

        // 0 and SIZE + 1 lie outside the card numbers 1 to SIZE and change nothing; only A's
        // number marks A as seen, and A stays collected.
        for (int number : new int[] {0, CardCatalog.SIZE + 1, A.number()}) view(ana, number);
        assertEquals(Set.of(B.id()), CardCollection.of(ana).unseen());
        assertEquals(Set.of(A.id(), B.id()), CardCollection.of(ana).cards());
    }

    @Test
    void theLastCardCompletesTheCollection() {
        var ana = new ServerPlayer(server, server.overworld(), "Ana");
        // Progress is preloaded with every card except the first, plus an id outside the catalog.
        // Joining with item index 1 (known) and index 0 (new) gives one discovery and then the
        // completion message, so the stray id does not block completion.
        var known = new HashSet<String>(Set.of("not_a_card"));
        CardCatalog.ALL.subList(1, CardCatalog.SIZE).forEach(card -> known.add(card.id()));
        ana.setAttached(CardCollection.PROGRESS, new CollectionProgress(known));
        ana.getInventory().setItem(0, new ItemStack(CardItems.ALL.get(1)));
        ana.getInventory().setItem(1, new ItemStack(CardItems.ALL.get(0)));
        server.getPlayerList().placeNewPlayer(ana);
        assertEquals(List.of(2000L), counts(ana));
        assertEquals("message.yugiohtcg.complete", ((MutableComponent) ana.messages.getLast()).key());
    }
}
