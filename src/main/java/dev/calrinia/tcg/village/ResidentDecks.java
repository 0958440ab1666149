/*
 * Builds a villager deck of 40 card ids: 34 monsters and 6 non-monsters, each picked at most once
 * from a shuffled copy of the catalog. The same seed and catalog order give the same deck, and the
 * returned list is immutable.
 */
package dev.calrinia.tcg.village;

import dev.calrinia.tcg.card.CardCatalog;
import dev.calrinia.tcg.card.CardDefinition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public final class ResidentDecks {
    private ResidentDecks() {
    }

    public static List<String> create(Random random) {
        ArrayList<CardDefinition> monsters = new ArrayList<>(CardCatalog.ALL.stream().filter(CardDefinition::isMonster).toList());
        Collections.shuffle(monsters, random);
        ArrayList<String> cards = new ArrayList<>();
        // Needs at least 34 monster definitions, otherwise get throws IndexOutOfBoundsException.
        for (int i = 0; i < 34; i++) {
            cards.add(monsters.get(i).id());
        }
        ArrayList<CardDefinition> support = new ArrayList<>(CardCatalog.ALL.stream().filter(c -> !c.isMonster()).toList());
        Collections.shuffle(support, random);
        // Likewise needs at least 6 non-monster definitions.
        for (int i = 0; i < 6; i++) {
            cards.add(support.get(i).id());
        }
        return List.copyOf(cards);
    }
}
