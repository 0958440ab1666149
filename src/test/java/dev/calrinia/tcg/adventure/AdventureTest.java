/*
 * Drives the adventure table through its screens with a joined player: opening it, picking a
 * stage, letting the opponent play, winning, and collecting rewards. Each test starts its own
 * server and places the table at the origin, using the Duels helpers to hold decks, send actions,
 * read the game and finish it. The first test checks a first win against a repeat win made with a
 * full inventory: the repeat reward card waits at the table, and the deck waits in the player's
 * data until a slot frees up. The second test attaches progress before the player joins, then
 * checks what arrives on join and which stages open.
 */
package dev.calrinia.tcg.adventure;

import static dev.calrinia.tcg.TestHost.ui;
import static dev.calrinia.tcg.TestHost.use;
import static dev.calrinia.tcg.duel.Duels.*;
import static org.junit.jupiter.api.Assertions.*;

import dev.calrinia.tcg.TestHost;
import dev.calrinia.tcg.card.CardItem;
import dev.calrinia.tcg.deck.DeckContents;
import dev.calrinia.tcg.table.ModTables;

import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

class AdventureTest {
    /**
     * Shared table position; each test makes its own server, so nothing placed here carries over
     * between tests.
     */
    static final BlockPos AT = new BlockPos(0, 0, 0);

    /**
     * Sums the stack sizes of card items in the first 36 inventory slots, optionally only one card
     * id; an empty id counts every card, e.g. stacks of 1 and 2 give 3.
     */
    static int cards(ServerPlayer p, String id) {
        int count = 0;
        for (int i = 0; i < 36; i++)
            if (p.getInventory().getItem(i).getItem() instanceof CardItem card && (id.isEmpty() || card.card().id().equals(id))) count += p.getInventory().getItem(i).getCount();
        return count;
    }

    @Test
    void stagesAreWonRewardedAndUnlocked() {
        var server = TestHost.server();
        var table = table(server, ModTables.ADVENTURE, AT);
        var p = TestHost.join(server, "Ana");
        var stage = StageCatalog.ALL.get(0);
        hold(p, "Forte", STRONG);
        use(p, AT);
        assertEquals("adventure", ui(p).screen());
        assertEquals(0, ui(p).cleared());
        // Stage index 1 is asked for before stage 0 is won, so the screen must stay on the
        // adventure list.
        send(p, 104, 1, 0, 0);
        assertEquals("adventure", ui(p).screen(), "stage 2 is locked");
        send(p, 104, 0, 0, 0);
        assertEquals("duel", ui(p).screen());
        assertEquals(stage.name(), game(p).opponent());

        // The loop below waits for the player's turn, so if the player already has it, one action
        // is sent first.
        if (game(p).yourTurn()) send(p, 4, 0, 0, 0);
        int revision = game(p).revision(), last = 0;
        // Ticks one at a time for up to 300 ticks; each revision change must be exactly one step
        // and come at least 25 ticks after the last one. With last starting at 0, changes at ticks
        // 30 and 55 pass, while changes at 30 and 50 fail.
        for (int t = 1; t <= 300 && !game(p).yourTurn(); t++) {
            TestHost.tick(server, 1);
            if (game(p).revision() == revision) continue;
            assertEquals(++revision, game(p).revision(), "one action at a time");
            assertTrue(t - last >= 25, "every few ticks");
            last = t;
        }
        // last stays 0 only when no revision changed at all, i.e. the opponent never acted.
        assertTrue(last > 0, "the AI played");
        var end = win(server, p);
        assertFalse(end.enemyGraveyard().isEmpty());
        assertTrue(stage.deck().containsAll(end.enemyGraveyard()));
        assertEquals(1, end.result());
        // A first win pays three cards with the stage ace first, and the inventory then holds
        // exactly those three cards.
        assertEquals(3, end.rewards().size());
        assertEquals(stage.ace(), end.rewards().get(0));
        assertEquals(3, cards(p, ""));
        assertTrue(cards(p, stage.ace()) > 0);
        assertTrue(holds(p, STRONG));
        assertTrue(AdventureData.of(p).won(0));
        assertEquals(Set.of(stage.name()), ui(p).wonStages());

        hold(p, "Forte", STRONG);
        use(p, AT);
        assertEquals(1, ui(p).cleared());
        // Every one of the 36 slots is filled with emeralds, leaving no room for the repeat win's
        // reward or the returned deck.
        for (int i = 0; i < 36; i++) p.getInventory().setItem(i, new ItemStack(Items.EMERALD, 64));
        send(p, 104, 0, 0, 0);
        end = win(server, p);
        assertEquals(1, end.result());
        // With no room, the end screen lists no rewards; one card is kept at the table and one
        // deck in the pending data instead.
        assertEquals(List.of(), end.rewards());
        assertEquals(1, ui(p).pending());
        assertEquals(1, table.rewards(p.getUUID()).size(), "the repeat win's one card waits at the table");
        assertEquals(1, AdventureData.of(p).pendingDecks().size());

        // Freeing slot 5 gives the pending deck a place, and the 20 ticks must be enough for it to
        // be delivered.
        p.getInventory().setItem(5, ItemStack.EMPTY);
        TestHost.tick(server, 20);
        assertTrue(holds(p, STRONG), "the pending deck is delivered while playing");
        assertTrue(AdventureData.of(p).pendingDecks().isEmpty());
        // The held slot is emptied before clicking; the click then opens the rewards screen and
        // hands over the waiting card, leaving the table's list empty.
        p.getInventory().setItem(p.getInventory().getSelectedSlot(), ItemStack.EMPTY);
        use(p, AT);
        assertEquals("rewards", ui(p).screen());
        assertEquals(table.rewards(p.getUUID()), List.of());
        assertTrue(stage.deck().contains(ui(p).rewards().get(0)));
        assertEquals(1, cards(p, ui(p).rewards().get(0)));
        server.stop();
    }

    @Test
    void unlockRulesAndDeliveryOnJoin() {
        var server = TestHost.server();
        table(server, ModTables.ADVENTURE, AT);
        // Created without placing it, so progress can be attached before the join runs.
        var p = new ServerPlayer(server, server.overworld(), "Bia");
        var deck = new DeckContents("Guardado", STRONG, "");
        // Progress holds two pending copies of c0001, one pending deck, and stages 0 and 7 already
        // won.
        p.setAttached(AdventureData.PROGRESS, new AdventureProgress(0, List.of("c0001", "c0001"), List.of(deck),
            Set.of(StageCatalog.ALL.get(0).name(), StageCatalog.ALL.get(7).name())));
        // Joining alone must deliver the pending deck and both cards and clear the pending cards.
        server.getPlayerList().placeNewPlayer(p);
        assertTrue(holds(p, STRONG));
        assertEquals(2, cards(p, "c0001"));
        assertTrue(AdventureData.of(p).pendingCards().isEmpty());

        hold(p, "Forte", STRONG);
        use(p, AT);
        assertEquals(1, ui(p).cleared());
        // Stage 2 is neither next nor won, so it stays locked; stage 7 opens only because it is in
        // the won set.
        send(p, 104, 2, 0, 0);
        assertEquals("adventure", ui(p).screen(), "stage 3 is locked");
        send(p, 104, 7, 0, 0);
        assertEquals(StageCatalog.ALL.get(7).name(), game(p).opponent(), "a stage already won stays open");
        server.stop();
    }
}
