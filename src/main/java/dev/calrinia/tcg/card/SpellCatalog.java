/*
 * Loads the spell rules, keyed by spell id, from spells.json once during class initialization as
 * an unmodifiable map. CardCatalog.validate reads it, so it loads while the card catalog loads.
 */
package dev.calrinia.tcg.card;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public final class SpellCatalog {
    public static final Map<String, SpellDefinition> ALL = load();

    private SpellCatalog() {
    }

    /**
     * Returns null for a null card or a non-spell, and also when the key has no entry.
     */
    public static SpellDefinition of(CardDefinition card) {
        return card != null && card.isSpell() ? ALL.get(card.spell()) : null;
    }

    private static Map<String, SpellDefinition> load() {
        try (InputStream input = SpellCatalog.class.getResourceAsStream("/assets/yugiohtcg/spells.json")) {
            if (input == null) {
                throw new IllegalStateException("Missing spell definitions");
            }
            Map<String, SpellDefinition> rules = new Gson().fromJson(
                    new InputStreamReader(input, StandardCharsets.UTF_8),
                    new TypeToken<Map<String, SpellDefinition>>() {
                    }.getType());
            // Map.copyOf rejects null keys and values, so a malformed file fails here and is
            // rewrapped below.
            return Map.copyOf(rules);
        } catch (Exception error) {
            throw new IllegalStateException("Cannot load spells", error);
        }
    }
}
