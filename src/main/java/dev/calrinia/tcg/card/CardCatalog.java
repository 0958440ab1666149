/*
 * Loads the card list and the id-replacement table from bundled JSON resources once, during class
 * initialization, and exposes them as unmodifiable constants. load parses cards.json with Gson and
 * runs validate before publishing ALL; BY_ID indexes ALL by id, and loadReplacements then checks
 * every replacement target against BY_ID. Any failure is rethrown as IllegalStateException, so the
 * class fails to initialize rather than expose a partial catalog.
 */
package dev.calrinia.tcg.card;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public final class CardCatalog {
    public static final int SIZE = 2000;
    public static final int MAX_STACK = 3;
    /**
     * Static fields initialize in textual order: ALL must come before BY_ID, and BY_ID before
     * REPLACEMENTS, because loadReplacements reads BY_ID and would see null if moved above it.
     */
    public static final List<CardDefinition> ALL = load();
    public static final Map<String, CardDefinition> BY_ID = ALL.stream()
            .collect(Collectors.toUnmodifiableMap(CardDefinition::id, Function.identity()));
    public static final Map<String, String> REPLACEMENTS = loadReplacements();

    /**
     * Ids that are not keys of the replacement table come back unchanged, so callers can pass any
     * id.
     */
    public static String resolveId(String id) {
        return REPLACEMENTS.getOrDefault(id, id);
    }

    private static Map<String, String> loadReplacements() {
        try (InputStream stream = CardCatalog.class.getResourceAsStream("/assets/yugiohtcg/card_replacements.json")) {
            var object = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
            var replacements = new HashMap<String, String>();
            object.entrySet().forEach(entry -> replacements.put(entry.getKey(), entry.getValue().getAsString()));
            // Rejects a table whose targets are unknown ids or are shared by two old ids; for
            // example {"a":"x","b":"x"} gives a value set of size 1 against a map size of 2.
            if (replacements.values().stream().anyMatch(id -> !BY_ID.containsKey(id))
                    || new HashSet<>(replacements.values()).size() != replacements.size()) {
                throw new IllegalStateException("Invalid card migrations");
            }
            return Map.copyOf(replacements);
        } catch (Exception exception) {
            throw new IllegalStateException("Cannot load card migrations", exception);
        }
    }
    private CardCatalog() {
    }

    private static List<CardDefinition> load() {
        try (InputStream stream = CardCatalog.class.getResourceAsStream("/assets/yugiohtcg/cards.json")) {
            if (stream == null) {
                throw new IllegalStateException("Missing card catalog");
            }
            CardDefinition[] cards = new Gson().fromJson(
                    new InputStreamReader(stream, StandardCharsets.UTF_8),
                    CardDefinition[].class
            );
            validate(Arrays.asList(cards));
            return List.copyOf(Arrays.asList(cards));
        } catch (Exception exception) {
            throw new IllegalStateException("Cannot load the Calrinia TCG catalog", exception);
        }
    }

    /**
     * Checks that there are exactly SIZE cards and that each card's number equals its position
     * plus one, so the entry at index 2 must carry number 3. Ids, passcodes and names must be
     * unique, tracked by the sets below, whose add returns false on a repeat. The first bad card
     * stops the check. Reading SpellCatalog.ALL here loads the spell rules on first use.
     */
    public static void validate(List<CardDefinition> cards) {
        if (cards.size() != SIZE) {
            throw new IllegalArgumentException("The collection must contain exactly 2000 cards");
        }
        var ids = new HashSet<String>();
        var passcodes = new HashSet<Integer>();
        var names = new HashSet<String>();
        for (int i = 0; i < cards.size(); i++) {
            var card = cards.get(i);
            // Monsters need level 1 to 12. Spells and equipment need the spell frame and level 0.
            // Spells also need a key known to SpellCatalog, and equipment needs 1 to 3 attacks.
            // Cards with the DIVINE attribute, the Divine-Beast race or a name matching the
            // case-insensitive pattern are refused.
            if (card.number() != i + 1 || !card.id().matches("[a-z0-9_]+") || !ids.add(card.id())
                    || !passcodes.add(card.passcode()) || !names.add(card.name()) || card.name().isBlank()
                    || card.namePt().isBlank()
                    || card.isMonster() && (card.level() < 1 || card.level() > 12)
                    || card.attack() < 0 || card.defense() < 0
                    || card.isSpell() && (!card.frame().equals("spell") || card.level() != 0 || !SpellCatalog.ALL.containsKey(card.spell()))
                    || card.isEquipment() && (!card.frame().equals("spell") || card.level() != 0
                    || card.equipment().attacks() < 1 || card.equipment().attacks() > 3)
                    || card.attribute().equals("DIVINE") || card.race().equals("Divine-Beast")
                    || card.name().matches("(?i).*(Exodia|the Forbidden One|Slifer|Obelisk|Winged Dragon of Ra).*")) {
                throw new IllegalArgumentException("Invalid or duplicate card at position " + (i + 1));
            }
        }
    }
}
