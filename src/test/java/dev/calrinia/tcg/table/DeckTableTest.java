package dev.calrinia.tcg.table;

import static dev.calrinia.tcg.TestHost.ui;
import static org.junit.jupiter.api.Assertions.*;

import dev.calrinia.tcg.TestHost;
import dev.calrinia.tcg.card.CardCatalog;
import dev.calrinia.tcg.card.CardItems;
import dev.calrinia.tcg.deck.DeckContents;
import dev.calrinia.tcg.deck.DeckItems;
import dev.calrinia.tcg.deck.DeckRegistry;
import dev.calrinia.tcg.network.DuelPackets;
import dev.calrinia.tcg.storage.CardStorage;
import dev.calrinia.tcg.storage.StoredCards;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The deck table as a player uses it: the editor view, placing, saving (op 100), dismantling (101) and taking back (102, shift-use). */
class DeckTableTest {
    static final String A = CardCatalog.ALL.get(0).id(), B = CardCatalog.ALL.get(1).id();
    final MinecraftServer server = TestHost.server();
    final BlockPos pos = new BlockPos(1, 0, 1);
    final ServerPlayer ana;

    DeckTableTest() {
        // The table is placed before the player joins.
        server.overworld().setBlockAndUpdate(pos, ModTables.DECK.defaultBlockState());
        ana = TestHost.join(server, "Ana");
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    static Item item(String id) {
        return CardItems.ALL.get(CardCatalog.BY_ID.get(id).number() - 1);
    }

    /** What DeckEditorScreen sends (save: op 100 with source and name; others through TableScreen.send). */
    static void send(ServerPlayer p, int op, int mode, String name, List<String> cards) {
        var ui = ui(p);
        ServerPlayNetworking.receive(p, new DuelPackets.Request(ui.token(), ui.revision(), op, 0, 0, mode, name, cards));
    }

    static String said(ServerPlayer p) {
        // Translation key of the last chat message.
        return ((MutableComponent) p.messages.getLast()).key();
    }

    static List<DeckContents> decks(ServerPlayer p) {
        var result = new ArrayList<DeckContents>();
        // Only the 36 main slots are scanned for decks.
        for (int i = 0; i < 36; i++) if (p.getInventory().getItem(i).get(DeckItems.CONTENTS) instanceof DeckContents d) result.add(d);
        return result;
    }

    TableEntity table() {
        return (TableEntity) server.overworld().getBlockEntity(pos);
    }

    @Test
    void saveTakesCardsFromInventoryStorageOrBothAndHandsOverANamedDeck() {
        var inv = ana.getInventory();
        inv.setItem(1, new ItemStack(item(A), 3));
        inv.setItem(2, new ItemStack(item(B), 2));
        ana.setAttached(CardStorage.CONTENTS, StoredCards.EMPTY.add(B, 5));
        // Slot 8 is empty, so using the table opens the editor instead of placing a held deck.
        inv.setSelectedSlot(8);
        TestHost.use(ana, pos);
        var ui = ui(ana);
        assertEquals("deck", ui.screen());
        assertEquals(Map.of(A, 3, B, 2), ui.available());
        assertEquals(Map.of(B, "5"), ui.stored());
        assertEquals("Meu deck", ui.deckName());

        // Mode 0 takes cards from the inventory, 1 from storage, and 2 from both. The name is
        // trimmed and its § removed, so " Dragões§ " is saved as "Dragões".
        send(ana, 100, 0, " Dragões\u00a7 ", List.of(A, A, B));
        assertEquals("close", ui(ana).screen());
        assertEquals("message.yugiohtcg.deck_saved", said(ana));
        assertEquals(1, inv.countItem(item(A)));
        assertEquals(1, inv.countItem(item(B)));
        var saved = decks(ana).getFirst();
        assertEquals(List.of(A, A, B), saved.cards());
        assertEquals("Dragões", saved.name());
        assertEquals("Dragões", DeckRegistry.names(server).get(saved.id()));

        TestHost.use(ana, pos);
        // Storage goes from 5 B to 2.
        send(ana, 100, 1, "Loja", List.of(B, B, B));
        assertEquals(BigInteger.TWO, CardStorage.of(ana).count(B));
        assertEquals(1, inv.countItem(item(B)));
        TestHost.use(ana, pos);
        send(ana, 100, 1, "Falta", List.of(A));
        assertEquals("ui.yugiohtcg.1e0d16a727", ui(ana).message());
        // Mode 2 uses the 1 B in the inventory and the 2 B in storage, leaving none of either.
        send(ana, 100, 2, "Ambos", List.of(B, B, B));
        assertEquals(0, inv.countItem(item(B)));
        assertEquals(BigInteger.ZERO, CardStorage.of(ana).count(B));
        assertEquals(List.of("Ambos", "Dragões", "Loja"), decks(ana).stream().map(DeckContents::name).sorted().toList());
    }

    @Test
    void placedDeckIsEditedDismantledAndTakenBack() {
        var inv = ana.getInventory();
        inv.setItem(0, DeckItems.create("Alpha", List.of(A, A, B)));
        inv.setItem(1, new ItemStack(item(B), 1));
        // Slot 0 is selected and holds a deck, so using the table places it. Available then counts
        // the deck too: A 2, B 1 + 1.
        TestHost.use(ana, pos);
        var placed = table().deck(0).get(DeckItems.CONTENTS);
        assertEquals(List.of(A, A, B), placed.cards());
        assertTrue(inv.getItem(0).isEmpty());
        assertEquals("Alpha", DeckRegistry.names(server).get(placed.id()));
        var ui = ui(ana);
        assertEquals(List.of(A, A, B), ui.deck());
        assertEquals("Alpha", ui.deckName());
        assertEquals(Map.of(A, 2, B, 2), ui.available());

        // Saving a placed deck keeps its id. The A taken out goes to storage, and the extra B
        // comes from the inventory.
        send(ana, 100, 0, "Alpha", List.of(A, B, B));
        assertTrue(table().deck(0).isEmpty());
        var edited = decks(ana).getFirst();
        assertEquals(placed.id(), edited.id());
        assertEquals(List.of(A, B, B), edited.cards());
        assertEquals(BigInteger.ONE, CardStorage.of(ana).count(A));
        assertEquals(0, inv.countItem(item(B)));

        TestHost.use(ana, pos);
        // Dismantling returns the cards to the inventory and drops the deck's name from the
        // registry.
        send(ana, 101, 0, "", List.of());
        assertTrue(table().deck(0).isEmpty());
        assertEquals("ui.yugiohtcg.c63dc9d24b", ui(ana).message());
        assertEquals(1, inv.countItem(item(A)));
        assertEquals(2, inv.countItem(item(B)));
        assertTrue(decks(ana).isEmpty());
        assertFalse(DeckRegistry.names(server).containsKey(placed.id()));

        inv.setItem(0, DeckItems.create("Beta", List.of(A)));
        TestHost.use(ana, pos);
        assertFalse(table().deck(0).isEmpty());
        send(ana, 102, 0, "", List.of());
        assertEquals("close", ui(ana).screen());
        assertTrue(table().deck(0).isEmpty());
        TestHost.use(ana, pos);
        assertFalse(table().deck(0).isEmpty());
        inv.setSelectedSlot(8);
        // Shift-use with an empty hand takes the placed deck back.
        ana.setShiftKeyDown(true);
        TestHost.use(ana, pos);
        assertTrue(table().deck(0).isEmpty());
        assertEquals("Beta", decks(ana).getFirst().name());
    }

    @Test
    void badSavesStaleViewsAndAnOccupiedTableAreRefused() {
        var inv = ana.getInventory();
        inv.setItem(1, new ItemStack(item(A), 3));
        inv.setSelectedSlot(8);
        TestHost.use(ana, pos);
        int shown = ana.sent.size();
        // A 33-character name fails in the codec, before anything reaches the player. 32
        // characters pass, as shown at the end.
        assertThrows(IllegalArgumentException.class, () -> send(ana, 100, 0, "x".repeat(33), List.of(A)), "the codec refuses a long name");
        assertEquals(shown, ana.sent.size());
        // The name is blank once trimmed and its § removed, so the save is refused.
        send(ana, 100, 0, " \u00a7 ", List.of(A));
        assertEquals("ui.yugiohtcg.1e0d16a727", ui(ana).message());
        DeckRegistry.reserve(server, new DeckContents("Dragões", List.of(B)));
        // The clash check ignores case and surrounding spaces.
        send(ana, 100, 0, "  DRAGÕES ", List.of(A));
        assertEquals("ui.yugiohtcg.569a47e0fd", ui(ana).message());
        assertEquals(3, inv.countItem(item(A)));
        int sent = ana.sent.size();
        var u = ui(ana);
        // A wrong token and an unknown mode 3 are both dropped without a reply.
        ServerPlayNetworking.receive(ana, new DuelPackets.Request("other", u.revision(), 100, 0, 0, 0, "Ok", List.of(A)));
        ServerPlayNetworking.receive(ana, new DuelPackets.Request(u.token(), u.revision(), 100, 0, 0, 3, "Ok", List.of(A)));
        assertEquals(sent, ana.sent.size());

        var bo = TestHost.join(server, "Bo");
        bo.getInventory().setItem(0, DeckItems.create("Bo", List.of(B)));
        // Bo now holds the table, so Ana cannot save onto it, use it or place a deck on it.
        TestHost.use(bo, pos);
        send(ana, 100, 0, "Ok", List.of(A));
        assertEquals("ui.yugiohtcg.da2fea40b3", ui(ana).message());
        assertEquals(3, inv.countItem(item(A)));
        TestHost.use(ana, pos);
        assertEquals("ui.yugiohtcg.7cf39b3a33", said(ana));
        inv.setSelectedSlot(0);
        inv.setItem(0, DeckItems.create("Mine", List.of(A)));
        TestHost.use(ana, pos);
        assertEquals("ui.yugiohtcg.88d18b9541", said(ana));
        inv.setItem(0, DeckItems.create("Four", List.of(A, A, A, A)));
        TestHost.use(ana, pos);
        // A deck with four copies of one card cannot be placed.
        assertEquals("deck.yugiohtcg.invalid", said(ana));

        bo.setShiftKeyDown(true);
        // Bo takes his deck back, which frees the table for Ana's save.
        TestHost.use(bo, pos);
        inv.setSelectedSlot(8);
        TestHost.use(ana, pos);
        send(ana, 100, 0, "y".repeat(32), List.of(A));
        assertEquals("close", ui(ana).screen());
    }
}
