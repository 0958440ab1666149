/*
 * Drives players through a duel table with the shared duel helpers. Each player places a deck
 * item, uses the table at the origin and sends numbered duel actions, and the test reads back each
 * player's view. One test alternates turns until summon, attack, mode change, end turn, equip and
 * spell have each been applied, then ends the duel and checks results, returned decks and an
 * emptied table. The other checks that a short deck and a full table are refused, and that walking
 * off, disconnecting or dying loses a running duel.
 */
package dev.calrinia.tcg.duel;

import static dev.calrinia.tcg.TestHost.ui;
import static dev.calrinia.tcg.TestHost.use;
import static dev.calrinia.tcg.duel.Duels.*;
import static org.junit.jupiter.api.Assertions.*;

import dev.calrinia.tcg.TestHost;
import dev.calrinia.tcg.card.BattleCards;
import dev.calrinia.tcg.card.CardCatalog;
import dev.calrinia.tcg.card.CardDefinition;
import dev.calrinia.tcg.storage.DeathStorage;
import dev.calrinia.tcg.table.ModTables;
import dev.calrinia.tcg.table.TableEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import org.junit.jupiter.api.Test;

class DuelManagerTest {
    /**
     * Every table in these tests sits at the origin; the walking-away test moves a player to x 40
     * and back relative to it.
     */
    static final BlockPos AT = new BlockPos(0, 0, 0);
    /** Monsters, equipment that fits any monster and spells that need no target. */
    static final List<String> MIXED = Stream.concat(CardCatalog.ALL.stream().filter(CardDefinition::isMonster).limit(8).map(CardDefinition::id),
            Stream.of("axe", "lance", "fixed_form", "greed", "mend")).flatMap(id -> Stream.of(id, id, id))
        .collect(ArrayList<String>::new, List::add, List::addAll);
    static {
        // Eight monsters and five other cards at three copies each make 39, so this single card
        // brings the deck to 40, and MIXED.subList(0, 39) below is exactly one card short.
        MIXED.add("shared_mend");
    }

    /** Both players place a deck on the duel table and ready (103). */
    static void duel(ServerPlayer a, ServerPlayer b) {
        // Each player in turn gets a deck, uses the table and readies with op 103; the second
        // ready starts the duel.
        for (var p : List.of(a, b)) {
            hold(p, p.getScoreboardName(), MIXED);
            use(p, AT);
            send(p, 103, 0, 0, 0);
        }
        assertEquals("duel", ui(a).screen());
    }

    /** Sends an action from the active player and checks that it was applied and both views follow. */
    static void act(ServerPlayer p, ServerPlayer other, int op, int index, int target, int mode) {
        // The revision must rise by exactly one on both sides, so a refused or doubled action
        // fails here; the opponent's animation must name this op and must not be marked as its
        // own.
        int revision = game(p).revision();
        send(p, op, index, target, mode);
        assertEquals(revision + 1, game(p).revision(), "action " + op);
        assertEquals(revision + 1, game(other).revision());
        assertEquals(op, game(other).animation().action());
        assertFalse(game(other).animation().yours());
    }

    @Test
    void playersDuelAtTheTable() {
        MinecraftServer server = TestHost.server();
        TableEntity table = table(server, ModTables.DUEL, AT);
        var a = TestHost.join(server, "Ana");
        var b = TestHost.join(server, "Bia");
        hold(a, "Ana", MIXED);
        use(a, AT);
        assertTrue(a.getItemInHand(InteractionHand.MAIN_HAND).isEmpty());
        assertEquals("lobby", ui(a).screen());
        send(a, 103, 0, 0, 0);
        assertTrue(ui(a).ready());
        // Op 105 withdraws readiness, so the second player's ready leaves both in the lobby until
        // the first readies again.
        send(a, 105, 0, 0, 0);
        assertFalse(ui(a).ready());
        hold(b, "Bia", MIXED);
        use(b, AT);
        send(b, 103, 0, 0, 0);
        assertEquals("lobby", ui(b).screen(), "Ana is no longer ready");
        send(a, 103, 0, 0, 0);
        assertEquals("duel", ui(a).screen());
        assertEquals(ui(a).token(), ui(b).token());
        assertEquals("Bia", game(a).opponent());

        Set<Integer> seen = new HashSet<>();
        // Turn order is read from the first player's view, so order[0] is whoever moves first.
        ServerPlayer[] order = game(a).yourTurn() ? new ServerPlayer[] {a, b} : new ServerPlayer[] {b, a};
        int before = game(order[1]).revision();
        // An end-turn from the waiting player must leave its revision unchanged.
        send(order[1], 4, 0, 0, 0);
        assertEquals(before, game(order[1]).revision(), "not your turn");
        // Runs at most 40 turns and stops once all six ops have been seen; if the cap is reached
        // first, the assertion after the loop fails.
        for (int turn = 0; turn < 40 && !seen.containsAll(List.of(1, 2, 3, 4, 6, 7)); turn++) {
            var p = order[turn % 2];
            var o = order[1 - turn % 2];
            var v = game(p);
            // Summons only the first monster that fits a free zone, then breaks; the opponent must
            // see that card id in the same zone of its enemy field.
            for (int i = 0; v.canSummon() && i < v.hand().size(); i++)
                if (BattleCards.get(v.hand().get(i)).isMonster() && free(v.field()) >= 0) {
                    int zone = free(v.field());
                    act(p, o, 1, i, zone, 0);
                    assertEquals(v.hand().get(i), game(o).enemyField().get(zone).id());
                    seen.add(1);
                    break;
                }
            // Switches a monster to mode 1 only until op 3 has been seen once.
            for (int slot = 0; slot < 5 && !seen.contains(3); slot++)
                if (game(p).field().get(slot).canChange()) {
                    act(p, o, 3, slot, 0, 1);
                    assertEquals(1, game(o).enemyField().get(slot).mode());
                    seen.add(3);
                }
            // The view is read again because the summon and the mode change replaced it.
            v = game(p);
            for (int i = 0; i < v.hand().size(); i++) {
                String card = v.hand().get(i);
                int face = -1;
                // Scanning down from slot 4 leaves face at the lowest slot in mode 0 or 1: with
                // modes -1, 1, 0, -1, -1 it ends at 1, and it stays -1 if none match.
                for (int slot = 4; slot >= 0; slot--) if (v.field().get(slot).mode() == 0 || v.field().get(slot).mode() == 1) face = slot;
                // At most one hand card is played per turn: the first equipment when such a slot
                // exists, otherwise the first spell.
                if (BattleCards.get(card).isEquipment() && face >= 0) {
                    act(p, o, 6, i, face, 0);
                    assertFalse(game(p).field().get(face).equipment().isEmpty());
                    seen.add(6);
                    break;
                }
                if (BattleCards.get(card).isSpell()) {
                    act(p, o, 7, i, 0, 0);
                    assertEquals(card, game(o).animation().card());
                    seen.add(7);
                    break;
                }
            }
            // Attacks with the first slot that can attack and has a target above -2, where -1
            // means a direct attack; the loop stops once op 2 has been seen.
            for (int slot = 0; slot < 5 && !seen.contains(2); slot++)
                if (game(p).field().get(slot).canAttack() && target(game(p), slot) > -2) {
                    act(p, o, 2, slot, target(game(p), slot), 0);
                    seen.add(2);
                }
            // Every turn ends with op 4, which passes the turn, so order[turn % 2] stays the
            // active player.
            act(p, o, 4, 0, 0, 0);
            seen.add(4);
        }
        assertEquals(Set.of(1, 2, 3, 4, 6, 7), seen);
        // Op 5 from the second player ends the duel: the first player gets result 1, the second 0,
        // and both views reach the same revision.
        send(b, 5, 0, 0, 0);
        assertEquals(game(a).revision(), game(b).revision());
        assertEquals(1, game(a).result());
        assertEquals(0, game(b).result());
        // Both decks come back to the main inventory with their card lists unchanged, and both
        // table deck slots are cleared.
        assertTrue(holds(a, MIXED) && holds(b, MIXED));
        assertTrue(table.deck(0).isEmpty() && table.deck(1).isEmpty());
        server.stop();
    }

    @Test
    void walkingAwayDisconnectingOrDyingLosesTheDuel() {
        MinecraftServer server = TestHost.server();
        table(server, ModTables.DUEL, AT);
        var a = TestHost.join(server, "Ana");
        var b = TestHost.join(server, "Bia");
        var c = TestHost.join(server, "Caio");

        // A 39-card deck is refused with the invalid-deck message and opens no table view.
        hold(a, "Ana", MIXED.subList(0, 39));
        use(a, AT);
        assertEquals(Component.translatable("deck.yugiohtcg.invalid"), a.messages.getLast());
        assertNull(ui(a), "no table view");

        duel(a, b);
        hold(c, "Caio", MIXED);
        use(c, AT);
        // A third player using the occupied table gets the message the test labels as a full
        // table.
        assertEquals(Component.translatable("ui.yugiohtcg.88d18b9541"), c.messages.getLast(), "table full");
        // Moving 40 blocks away for one tick forfeits: the leaver gets 0, the other player 1, and
        // the leaver's deck returns.
        a.setPos(40, 0, 0);
        TestHost.tick(server, 1);
        assertEquals(0, game(a).result());
        assertEquals(1, game(b).result());
        assertTrue(holds(a, MIXED));

        a.setPos(0, 0, 0);
        duel(a, b);
        // Removing a player from the player list counts as a loss for them and still returns their
        // deck.
        server.getPlayerList().remove(b);
        assertEquals(1, game(a).result());
        assertTrue(holds(b, MIXED));

        duel(a, c);
        // Protecting the third player's items on death ends the duel at once, with that player
        // losing.
        DeathStorage.protect(c);
        assertEquals(1, game(a).result());
        assertEquals(0, game(c).result());
        server.stop();
    }
}
