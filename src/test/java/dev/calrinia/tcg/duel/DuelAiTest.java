/*
 * Plays one duel per StageCatalog stage with DuelAi on seat 1 against a scripted seat 0. It checks
 * that each duel ends within 4000 steps, that the AI summons in every stage, and that it attacks
 * in at least one. The AI's deck is the stage's own deck. Seat 0 uses the deck of the stage 50
 * places on, wrapping round, and a Random seeded by the stage number.
 */
package dev.calrinia.tcg.duel;

import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.calrinia.tcg.adventure.StageCatalog;
import dev.calrinia.tcg.card.BattleCards;

import java.util.HashSet;
import java.util.List;
import java.util.Random;
import org.junit.jupiter.api.Test;

/**
 * The scripted opponent makes at most one accepted action per call, always using the current
 * revision.
 */
class DuelAiTest {
    /** Seat 0 summons, attacks the first enemy monster or directly, then ends its turn. */
    static void player(DuelGame g) {
        var own = g.side(0);
        // freeZone is negative when no zone is free, and then no summon is tried.
        int free = SpellRules.freeZone(own);
        // Tries each monster in hand in mode 0 and returns after the first summon the game
        // accepts.
        for (int h = 0; h < own.hand.size(); h++)
            if (free >= 0 && g.canSummon() && BattleCards.get(own.hand.get(h)).isMonster()
                    && g.apply(0, g.revision(), DuelGame.PLAY, h, free, 0)) return;
        int target = -1;
        // Counting down leaves target at the lowest occupied enemy zone. With zones 1 and 3 filled
        // it is 1, and with none it stays -1 for a direct attack.
        for (int z = 4; z >= 0; z--) if (g.side(1).field[z] != null) target = z;
        for (int z = 0; z < 5; z++) if (g.canAttack(0, z) && g.apply(0, g.revision(), DuelGame.ATTACK, z, target, 0)) return;
        // The turn ends only when no summon and no attack was accepted.
        g.apply(0, g.revision(), DuelGame.END_TURN, 0, 0, 0);
    }

    @Test
    void aiSummonsAndAttacksAndPlaysEveryStageToItsEnd() {
        int attacked = 0;
        for (int stage = 0; stage < StageCatalog.SIZE; stage++) {
            List<String> deck = StageCatalog.ALL.get((stage + 50) % StageCatalog.SIZE).deck();
            // The last argument alternates between 0 and 1 from stage to stage.
            var g = new DuelGame(deck, StageCatalog.ALL.get(stage).deck(), new Random(stage), stage % 2);
            var played = new HashSet<Integer>();
            // The 4000-step cap stops a duel that never ends, and the assertion below then reports
            // it.
            for (int step = 0; step < 4000 && !g.over(); step++) {
                if (g.active() == 1) {
                    DuelAi.takeStep(g);
                    // The view for seat 1 reports the last animation. When it belongs to seat 1,
                    // that is the AI's own action and it is recorded.
                    var done = g.view("", 1, "", "", List.of()).animation();
                    if (done.yours()) played.add(done.action());
                } else player(g);
            }
            assertTrue(g.over(), "stage " + (stage + 1));
            assertTrue(played.contains(DuelGame.PLAY), "the AI summons in stage " + (stage + 1));
            if (played.contains(DuelGame.ATTACK)) attacked++;
        }
        assertTrue(attacked > 0, "the AI attacks");
    }
}
