/*
 * Checks duel rules by driving DuelGame.apply as a client would, with a seat, the current
 * revision, an action, an index, a target and a mode. Fixed monsters are picked from CardCatalog
 * by their stats. game builds two sides from the same 40-card deck with Random(3), then replaces
 * both hands with known cards. act, play and end wrap apply with the current revision, so most
 * checks read as a turn-by-turn script.
 */
package dev.calrinia.tcg.duel;

import static dev.calrinia.tcg.duel.DuelGame.*;
import static org.junit.jupiter.api.Assertions.*;

import dev.calrinia.tcg.card.BattleCards;
import dev.calrinia.tcg.card.CardCatalog;
import dev.calrinia.tcg.card.CardDefinition;

import java.util.List;
import java.util.Random;
import java.util.function.Predicate;
import java.util.stream.IntStream;
import org.junit.jupiter.api.Test;

/** Duels driven through DuelGame.apply with the arguments that DuelManager passes on from the client. */
class DuelGameTest {
    /**
     * Ids c0001 through c0040; for example, 1 formats as c0001.
     */
    static final List<String> DECK = IntStream.rangeClosed(1, 40).mapToObj("c%04d"::formatted).toList();
    /**
     * Each constant is the first monster in catalog order that matches. STRONG excludes Psychic so
     * that eq_psychic can be refused. WALL depends on STRONG and must be declared after it, and
     * SET excludes WEAK so the two differ.
     */
    static final String STRONG = pick(c -> c.attack() >= 2500 && c.attack() <= 3000 && !c.race().equals("Psychic"));
    static final String WEAK = pick(c -> c.attack() <= 800 && c.defense() <= 800);
    static final String SET = pick(c -> c.attack() <= 800 && c.defense() <= 800 && !c.id().equals(WEAK));
    static final String MID = pick(c -> c.attack() >= 1000 && c.attack() <= 1500);
    static final String WALL = pick(c -> c.defense() > CardCatalog.BY_ID.get(STRONG).attack() + 100);

    static String pick(Predicate<CardDefinition> test) {
        // orElseThrow fails class initialisation if no monster matches.
        return CardCatalog.ALL.stream().filter(c -> c.isMonster() && test.test(c)).findFirst().orElseThrow().id();
    }

    static DuelGame game(List<String> first, List<String> second) {
        // The last argument is 0 here, and seat 0 acts first in every test. Hands are cleared and
        // refilled, while the decks stay the full DECK.
        var game = new DuelGame(DECK, DECK, new Random(3), 0);
        game.side(0).hand.clear();
        game.side(0).hand.addAll(first);
        game.side(1).hand.clear();
        game.side(1).hand.addAll(second);
        return game;
    }

    static boolean act(DuelGame g, int seat, int action, int index, int target, int mode) {
        return g.apply(seat, g.revision(), action, index, target, mode);
    }

    /** Plays a card from the hand by id: a monster to a zone in a mode, or an equipment or spell onto a target. */
    static boolean play(DuelGame g, int seat, int action, String card, int target, int mode) {
        return act(g, seat, action, g.side(seat).hand.indexOf(card), target, mode);
    }

    static void end(DuelGame g, int seat) {
        assertTrue(act(g, seat, END_TURN, 0, 0, 0));
    }

    static int attack(DuelGame g, int seat, int zone) {
        // The attack value after equipment, read through EquipmentRules.stats.
        return EquipmentRules.stats(g, g.side(seat).field[zone], seat, null).attack();
    }

    static int atk(String id) {
        return DuelRules.attack(id);
    }

    @Test
    void summonSetAttackChangeAndDraw() {
        var g = game(List.of(STRONG, MID), List.of(WEAK, SET, WALL));
        assertTrue(play(g, 0, PLAY, STRONG, 0, 0));
        assertFalse(play(g, 0, PLAY, MID, 1, 3), "one summon a turn");
        assertFalse(act(g, 0, ATTACK, 0, -1, 0), "no attack on the first turn");
        assertFalse(g.apply(0, g.revision() - 1, END_TURN, 0, 0, 0), "stale revision");
        assertFalse(act(g, 1, END_TURN, 0, 0, 0), "not the active seat");
        int deck = g.side(1).deck.size();
        end(g, 0);
        // Seat 1 held three cards and drew one when its turn began. The deck shrinks by that card.
        assertEquals(4, g.side(1).hand.size());
        assertEquals(deck - 1, g.side(1).deck.size());
        assertTrue(play(g, 1, PLAY, WEAK, 0, 0));
        end(g, 1);

        // Zone 0 attacks enemy zone 0. The defender loses the attack difference, for example 8000
        // - (2500 - 500) = 6000, and WEAK goes to the graveyard.
        assertTrue(act(g, 0, ATTACK, 0, 0, 0));
        assertEquals(8000 - atk(STRONG) + atk(WEAK), g.side(1).lp);
        assertEquals(List.of(WEAK), g.side(1).graveyard);
        assertFalse(act(g, 0, ATTACK, 0, -1, 0), "one attack a turn");
        assertTrue(play(g, 0, PLAY, MID, 1, 3));
        // Mode 3 places the monster face-down in defence.
        assertTrue(g.side(0).field[1].hidden() && g.side(0).field[1].defense());
        end(g, 0);
        assertTrue(play(g, 1, PLAY, SET, 0, 3));
        end(g, 1);

        int lp = g.side(1).lp;
        assertFalse(act(g, 0, ATTACK, 0, -1, 0), "no direct attack past a monster");
        // SET is face-down in defence with at most 800 defence, so STRONG destroys it without any
        // LP loss.
        assertTrue(act(g, 0, ATTACK, 0, 0, 0));
        assertEquals(lp, g.side(1).lp);
        assertNull(g.side(1).field[0]);
        // Changes MID's mode in zone 1. With the enemy field now empty, its direct attack deals
        // MID's full attack.
        assertTrue(act(g, 0, CHANGE, 1, 0, 0));
        assertFalse(act(g, 0, CHANGE, 1, 0, 1), "one change a turn");
        assertTrue(act(g, 0, ATTACK, 1, -1, 0));
        assertEquals(lp - atk(MID), g.side(1).lp);
        end(g, 0);
        assertTrue(play(g, 1, PLAY, WALL, 0, 1));
        end(g, 1);

        assertTrue(act(g, 0, ATTACK, 0, 0, 0));
        // Attacking WALL, whose defence is more than 100 above STRONG's attack, costs the attacker
        // the difference and destroys neither monster.
        assertEquals(8000 - DuelRules.defense(WALL) + atk(STRONG), g.side(0).lp);
        assertNotNull(g.side(0).field[0]);
        assertNotNull(g.side(1).field[0]);
    }

    @Test
    void equipOwnAndEnemyMonsters() {
        var g = game(List.of(STRONG, "axe", "curse", "eq_psychic"), List.of(WEAK));
        assertTrue(play(g, 0, PLAY, STRONG, 0, 0));
        end(g, 0);
        assertTrue(play(g, 1, PLAY, WEAK, 2, 0));
        end(g, 1);
        // Target 0 to 4 picks one of the player's own zones. Axe adds 1000.
        assertTrue(play(g, 0, EQUIP, "axe", 0, 0));
        assertEquals(atk(STRONG) + 1000, attack(g, 0, 0));
        // Target 7 is enemy zone 2, so targets 5..9 address the enemy's zones. Curse takes 700,
        // floored at 0.
        assertTrue(play(g, 0, EQUIP, "curse", 7, 0));
        assertEquals(Math.max(0, atk(WEAK) - 700), attack(g, 1, 2));
        assertFalse(play(g, 0, EQUIP, "eq_psychic", 0, 0), "psychic only");
        assertFalse(play(g, 0, EQUIP, "eq_psychic", 4, 0), "empty zone");
        assertTrue(act(g, 0, ATTACK, 0, 2, 0));
        // WEAK's destruction sends the curse to seat 0, its owner, even though it sat on the
        // enemy's monster.
        assertTrue(g.side(0).graveyard.contains("curse"), "an equipment goes to its owner's graveyard");
    }

    @Test
    void everyEquipmentAppliesInBattle() {
        for (CardDefinition card : CardCatalog.ALL) {
            if (!card.isEquipment()) continue;
            // The holder is the first monster this equipment accepts that has a positive attack.
            // The enemy's WEAK carries an axe so both sides are equipped in the battle.
            String holder = pick(c -> card.equipment().accepts(c) && c.attack() > 0);
            var g = game(List.of(holder, card.id()), List.of(WEAK, "axe"));
            assertTrue(play(g, 0, PLAY, holder, 0, 0));
            end(g, 0);
            assertTrue(play(g, 1, PLAY, WEAK, 0, 0));
            assertTrue(play(g, 1, EQUIP, "axe", 0, 0));
            end(g, 1);
            assertTrue(play(g, 0, EQUIP, card.id(), 0, 0), card.id());
            // The view for seat 0 still lists five field entries after equipping.
            assertEquals(5, g.view("", 0, "", "", List.of()).field().size());
            assertTrue(act(g, 0, ATTACK, 0, 0, 0), card.id());
        }
    }

    @Test
    void castSpellsOfEachTargetKind() {
        var g = game(List.of(STRONG, "greed", "rage", "borrow_heart", "raigeki", "revive"), List.of(WEAK));
        assertTrue(play(g, 0, PLAY, STRONG, 0, 0));
        end(g, 0);
        assertTrue(play(g, 1, PLAY, WEAK, 0, 0));
        end(g, 1);
        int hand = g.side(0).hand.size();
        assertTrue(play(g, 0, CAST, "greed", 0, 0));
        // A net gain of one card, after greed itself leaves the hand, means greed draws two.
        assertEquals(hand + 1, g.side(0).hand.size());
        assertTrue(play(g, 0, CAST, "rage", 0, 0));
        assertEquals(2 * atk(STRONG), attack(g, 0, 0));
        assertFalse(play(g, 0, CAST, "borrow_heart", 0, 0), "control needs an enemy target");
        // Target 5 is enemy zone 0. The taken monster moves to the player's first free zone, 1,
        // because STRONG holds zone 0.
        assertTrue(play(g, 0, CAST, "borrow_heart", 5, 0));
        assertEquals(WEAK, g.side(0).field[1].id);
        assertNull(g.side(1).field[0]);
        end(g, 0);
        assertEquals(WEAK, g.side(1).field[0].id, "control ends with the turn");
        assertEquals(atk(STRONG), attack(g, 0, 0), "the boost ends with the turn");
        end(g, 1);
        // Raigeki clears the enemy field, and WEAK goes to its own owner's graveyard.
        assertTrue(play(g, 0, CAST, "raigeki", 0, 0));
        assertNull(g.side(1).field[0]);
        assertEquals(List.of(WEAK), g.side(1).graveyard);
        int grave = g.side(0).graveyard.size();
        // Targets count through the player's graveyard first and then the enemy's. If seat 0 holds
        // four cards, target 4 is the enemy's first card, WEAK. The mode picks the zone it returns
        // to, and zone 0 is taken.
        assertFalse(play(g, 0, CAST, "revive", grave, 0), "occupied zone");
        assertTrue(play(g, 0, CAST, "revive", grave, 3));
        assertEquals(WEAK, g.side(0).field[3].id);
        assertEquals(1, g.side(0).field[3].originalOwner);
    }

    @Test
    void tokensStayFaceUpAndLeaveNoCard() {
        var g = game(List.of("scapegoat", "scapegoat", STRONG), List.of("dark_hole"));
        // Scapegoat fills four zones with tokens, one of them zone 3, and uses up the turn's
        // summon.
        assertTrue(play(g, 0, CAST, "scapegoat", 0, 0));
        String token = g.side(0).field[3].id;
        assertEquals(4, g.side(0).countMonsters());
        assertTrue(BattleCards.isToken(token));
        assertEquals("token", BattleCards.get(token).frame());
        assertFalse(g.canSummon());
        assertFalse(play(g, 0, PLAY, STRONG, 4, 0), "the tokens take the summon");
        end(g, 0);
        end(g, 1);
        // Four tokens leave a single free zone, too few for four more.
        assertFalse(play(g, 0, CAST, "scapegoat", 0, 0), "no room for four tokens");
        // The change to mode 2 is accepted, but the token stays in mode 0.
        assertTrue(act(g, 0, CHANGE, 0, 0, 2));
        assertEquals(0, g.side(0).field[0].mode, "a token is never face-down");
        end(g, 0);
        assertTrue(play(g, 1, CAST, "dark_hole", 0, 0));
        assertEquals(0, g.side(0).countMonsters());
        // Destroyed tokens add nothing to the graveyard, so only the scapegoat spell card is
        // there.
        assertEquals(List.of("scapegoat"), g.side(0).graveyard);
    }

    @Test
    void spellCostsAndConditionsGate() {
        var g = game(List.of("offering", "finisher", STRONG), List.of());
        g.side(1).lp = 3000;
        assertFalse(play(g, 0, CAST, "finisher", 0, 0), "enemy at 3000 LP or less");
        assertTrue(play(g, 0, CAST, "offering", 0, 0));
        // Offering costs 1000 LP. The hand goes from three to three after losing offering and one
        // discard, so it draws two.
        assertEquals(7000, g.side(0).lp);
        assertEquals(3, g.side(0).hand.size());
        assertEquals(2, g.side(0).graveyard.size(), "the spell and one discarded card");
    }

    @Test
    void surrenderAndEmptyDeckEndTheDuel() {
        var g = game(List.of(), List.of());
        // Surrender is accepted from the seat that is not active, and the other seat wins.
        assertTrue(act(g, 1, SURRENDER, 0, 0, 0), "surrender off turn");
        assertEquals(0, g.winner());
        assertFalse(act(g, 0, END_TURN, 0, 0, 0), "the duel is over");
        var h = game(List.of(), List.of());
        // With seat 1's deck empty, ending seat 0's turn leaves seat 1 unable to draw, and seat 0
        // wins.
        h.side(1).deck.clear();
        end(h, 0);
        assertTrue(h.over());
        assertEquals(0, h.winner());
    }
}
