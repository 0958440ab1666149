/*
 * Drives the Card PC and Deck PC blocks with the request codes their screens send, and checks what
 * DeathStorage.protect keeps. JUnit makes a new instance for each test, so the field initialisers
 * give every test its own server and player Ana, and stop shuts that server down afterwards. A
 * test places a block at pos and opens it with TestHost.use. It then sends operation 107 or 108
 * through send and reads the stored, available, vault and message fields of the reply.
 */
package dev.calrinia.tcg.storage;

import static dev.calrinia.tcg.TestHost.ui;
import static org.junit.jupiter.api.Assertions.*;

import dev.calrinia.tcg.TestHost;
import dev.calrinia.tcg.adventure.AdventureData;
import dev.calrinia.tcg.card.CardCatalog;
import dev.calrinia.tcg.card.CardItems;
import dev.calrinia.tcg.deck.DeckContents;
import dev.calrinia.tcg.deck.DeckItems;
import dev.calrinia.tcg.network.DuelPackets;
import dev.calrinia.tcg.table.ModTables;
import dev.calrinia.tcg.table.TableEntity;

import java.math.BigInteger;
import java.util.List;
import java.util.Map;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Card PC and Deck PC through the requests StorageScreen and DeckVaultScreen send, and what a death keeps. */
class StorageTest {
    /**
     * These are the ids of the first two catalogue cards.
     */
    static final String A = CardCatalog.ALL.get(0).id(), B = CardCatalog.ALL.get(1).id();
    final MinecraftServer server = TestHost.server();
    final BlockPos pos = new BlockPos(1, 0, 1);
    final ServerPlayer ana = TestHost.join(server, "Ana");

    @AfterEach
    void stop() {
        server.stop();
    }

    static Item item(String id) {
        // Card numbers start at 1, so card number n maps to CardItems.ALL index n - 1.
        return CardItems.ALL.get(CardCatalog.BY_ID.get(id).number() - 1);
    }

    /** TableScreen.send(operation, index). */
    static DuelPackets.Ui send(ServerPlayer p, int op, int index) {
        // Reads the token and revision the player was last shown so the request matches the
        // current screen, then returns the reply that follows.
        var ui = ui(p);
        ServerPlayNetworking.receive(p, new DuelPackets.Request(ui.token(), ui.revision(), op, index, 0, 0, "", List.of()));
        return ui(p);
    }

    void fill(int from) {
        // Fills the 36 main inventory slots from index from upward with emeralds, leaving every
        // slot from 36 up untouched.
        for (int i = from; i < 36; i++) ana.getInventory().setItem(i, new ItemStack(Items.EMERALD));
    }

    @Test
    void cardPcDepositsOneOrAllAndWithdrawsOneCopy() {
        server.overworld().setBlockAndUpdate(pos, ModTables.STORAGE.defaultBlockState());
        var inv = ana.getInventory();
        inv.setItem(0, new ItemStack(item(A), 2));
        inv.setItem(1, new ItemStack(item(B), 2));
        inv.setItem(2, new ItemStack(item(A), 1));
        TestHost.use(ana, pos);
        assertEquals("storage", ui(ana).screen());
        // Slots 0 and 2 both hold A, so 2 plus 1 gives 3 available copies.
        assertEquals(Map.of(A, 3, B, 2), ui(ana).available());

        int a = CardCatalog.BY_ID.get(A).number(), b = CardCatalog.BY_ID.get(B).number();
        // Operation 107 with a card number stores one copy. Index 0 stores all cards, after which
        // A shows 3 and B shows 2 as strings.
        assertEquals(Map.of(A, "1"), send(ana, 107, a).stored());
        assertEquals(2, inv.countItem(item(A)));
        assertEquals(Map.of(A, "3", B, "2"), send(ana, 107, 0).stored());
        assertEquals(0, inv.countItem(item(A)) + inv.countItem(item(B)));
        // Operation 108 withdraws one copy, moving B from 2 stored to 1 stored and 1 in the
        // inventory.
        var ui = send(ana, 108, b);
        assertEquals(Map.of(A, "3", B, "1"), ui.stored());
        assertEquals(Map.of(B, 1), ui.available());

        // Slot 0 holds one A and slots 1 to 35 hold emeralds. A withdrawn A therefore stacks onto
        // slot 0, giving a count of 2 and an empty message, while B has nowhere to go and stays
        // stored.
        inv.setItem(0, new ItemStack(item(A), 1));
        fill(1);
        assertEquals("", send(ana, 108, a).message());
        assertEquals(2, inv.getItem(0).getCount());
        assertEquals("storage.yugiohtcg.no_space", send(ana, 108, b).message());
        assertEquals(BigInteger.ONE, CardStorage.of(ana).count(B));
        assertEquals("storage.yugiohtcg.no_space", send(ana, 108, 3).message());

        // After operation 102 with index 0, a further withdraw request sends the player no packet
        // at all.
        int sent = ana.sent.size();
        send(ana, 102, 0);
        send(ana, 108, a);
        assertEquals(sent, ana.sent.size());
    }

    @Test
    void deckPcDepositsFromASlotOrAllAndWithdrawsOne() {
        server.overworld().setBlockAndUpdate(pos, ModTables.DECK_STORAGE.defaultBlockState());
        var inv = ana.getInventory();
        inv.setItem(3, DeckItems.create("Alpha", List.of(A)));
        inv.setItem(5, DeckItems.create("Beta", List.of(B)));
        inv.setItem(6, DeckItems.create("Gamma", List.of(A, B)));
        TestHost.use(ana, pos);
        var ui = ui(ana);
        assertEquals("vault", ui.screen());
        var beta = ui.vault().stream().filter(e -> e.name().equals("Beta")).findFirst().orElseThrow();
        assertFalse(beta.stored());
        assertEquals(5, beta.index());

        // A deposit index is the inventory slot plus 1, so Beta in slot 5 is sent as 6. Index 0
        // deposits every deck left in the inventory.
        ui = send(ana, 107, beta.index() + 1);
        assertTrue(inv.getItem(5).isEmpty());
        assertFalse(inv.getItem(3).isEmpty());
        assertEquals(List.of("Beta"), DeckVault.of(ana).values().stream().map(DeckContents::name).toList());
        // Once stored, Beta's vault entry has index 0.
        assertTrue(ui.vault().stream().anyMatch(e -> e.stored() && e.name().equals("Beta") && e.index() == 0));
        ui = send(ana, 107, 0);
        assertEquals(3, DeckVault.of(ana).size());
        assertTrue(inv.getItem(3).isEmpty() && inv.getItem(6).isEmpty());
        assertTrue(ui.vault().stream().allMatch(DeckVault.Entry::stored));

        var first = ui.vault().getFirst();
        // Withdrawing by vault index puts the deck into the first empty slot, slot 0, and the
        // vault shrinks from 3 to 2.
        send(ana, 108, first.index());
        assertEquals(first.id(), inv.getItem(0).get(DeckItems.CONTENTS).id());
        assertEquals(2, DeckVault.of(ana).size());
        // With all 36 main slots full, the withdraw fails and the vault keeps both decks.
        fill(0);
        assertEquals("storage.yugiohtcg.no_space", send(ana, 108, 0).message());
        assertEquals(2, DeckVault.of(ana).size());
    }

    @Test
    void deathKeepsCardsDecksCursorAndPendingDecksAndDropsNothing() {
        var inv = ana.getInventory();
        server.overworld().setBlockAndUpdate(pos, ModTables.DECK.defaultBlockState());
        inv.setItem(0, DeckItems.create("Tabled", List.of(B)));
        // Using the deck table with Tabled in slot 0 leaves Tabled on the table, and protect later
        // moves it into the vault.
        TestHost.use(ana, pos);
        inv.setItem(0, new ItemStack(item(A), 3));
        inv.setItem(1, new ItemStack(item(A), 1));
        inv.setItem(40, new ItemStack(item(B), 2));
        inv.setItem(2, DeckItems.create("Alpha", List.of(A)));
        ana.containerMenu.setCarried(new ItemStack(item(B), 1));
        fill(3);
        AdventureData.queueDeck(ana, new DeckContents("Pending", List.of(B)));
        assertEquals(1, AdventureData.of(ana).pendingDecks().size());

        DeathStorage.protect(ana);
        // A counts 3 plus 1 from slots 0 and 1, giving 4. B counts 2 from slot 40 plus the 1 on
        // the cursor, giving 3.
        assertEquals(BigInteger.valueOf(4), CardStorage.of(ana).count(A));
        assertEquals(BigInteger.valueOf(3), CardStorage.of(ana).count(B));
        assertTrue(ana.containerMenu.getCarried().isEmpty());
        assertEquals(List.of("Alpha", "Pending", "Tabled"), DeckVault.of(ana).values().stream().map(DeckContents::name).sorted().toList());
        assertTrue(AdventureData.of(ana).pendingDecks().isEmpty());
        // Only the emerald slots 3 to 35 still hold items; slots 0 to 2 and 36 to 40 are empty.
        for (int i = 0; i < 41; i++) assertTrue(i >= 3 && i < 36 ? inv.getItem(i).is(Items.EMERALD) : inv.getItem(i).isEmpty(), "slot " + i);

        ana.containerMenu.setCarried(DeckItems.create("Cursor", List.of(A)));
        // A second call stores the deck held on the cursor, bringing the vault to 4, and leaves
        // the table's first deck slot empty.
        DeathStorage.protect(ana);
        assertTrue(ana.containerMenu.getCarried().isEmpty());
        assertEquals(4, DeckVault.of(ana).size());
        assertTrue(((TableEntity) server.overworld().getBlockEntity(pos)).deck(0).isEmpty());
    }
}
