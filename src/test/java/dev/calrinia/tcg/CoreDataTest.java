/*
 * JUnit checks over the static game data: the catalogs load at their declared sizes, every spell
 * card has a spell rule, stage decks and a generated resident deck pass DuelRules.validDeck, and
 * validation rejects a short card list, a repeated id, a short deck and four copies of one card.
 */
package dev.calrinia.tcg;

import static org.junit.jupiter.api.Assertions.*;

import dev.calrinia.tcg.adventure.StageCatalog;
import dev.calrinia.tcg.card.CardCatalog;
import dev.calrinia.tcg.card.CardDefinition;
import dev.calrinia.tcg.card.SpellCatalog;
import dev.calrinia.tcg.duel.DuelRules;
import dev.calrinia.tcg.entity.CreatureKind;
import dev.calrinia.tcg.village.ResidentDecks;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import org.junit.jupiter.api.Test;

class CoreDataTest {
    @Test
    void catalogSpellsStagesAndProfilesLoad() {
        assertEquals(CardCatalog.SIZE, CardCatalog.ALL.size());
        assertTrue(CardCatalog.ALL.stream().filter(CardDefinition::isSpell).allMatch(c -> SpellCatalog.of(c) != null));
        for (String spell : List.of("swords", "raigeki", "dark_hole", "greed")) assertTrue(SpellCatalog.ALL.containsKey(spell));
        assertEquals(StageCatalog.SIZE, StageCatalog.ALL.size());
        assertTrue(StageCatalog.ALL.stream().allMatch(s -> DuelRules.validDeck(s.deck())));
        // Seed 7 makes the generated resident deck the same on every run.
        assertTrue(DuelRules.validDeck(ResidentDecks.create(new Random(7))));
        for (CreatureKind kind : CreatureKind.values())
            if (kind.family == CreatureKind.Family.EXPANSION) assertFalse(kind.profile().anatomy().isBlank(), kind.id);
    }

    @Test
    void validationRejectsBadListsAndDecks() {
        // Dropping the first card leaves one fewer than SIZE entries, which validate must reject.
        assertThrows(IllegalArgumentException.class, () -> CardCatalog.validate(CardCatalog.ALL.subList(1, CardCatalog.SIZE)));
        var twice = new ArrayList<>(CardCatalog.ALL);
        CardDefinition first = twice.get(0), second = twice.get(1);
        // The second card becomes one reusing the first card's id, its other fields copied from
        // the second, so the list holds a repeated id.
        twice.set(1, new CardDefinition(2, first.id(), second.passcode(), second.name(), second.namePt(), second.level(),
                second.attack(), second.defense(), second.attribute(), second.race(), second.frame(), ""));
        assertThrows(IllegalArgumentException.class, () -> CardCatalog.validate(twice));
        List<String> deck = StageCatalog.ALL.get(0).deck();
        // One card short of MIN_DECK.
        assertFalse(DuelRules.validDeck(deck.subList(0, DuelRules.MIN_DECK - 1)));
        var fourCopies = new ArrayList<>(deck);
        // The first four slots all hold the first card, and validDeck must reject that many
        // copies.
        for (int i = 0; i < 4; i++) fourCopies.set(i, deck.get(0));
        assertFalse(DuelRules.validDeck(fourCopies));
    }
}
