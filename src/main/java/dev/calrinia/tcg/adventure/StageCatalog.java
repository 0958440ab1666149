/*
 * Loads the adventure stages once, from a bundled JSON file, when the class initialises, and
 * rejects the whole file unless every check passes; any failure surfaces as an
 * IllegalStateException during class loading.
 */
package dev.calrinia.tcg.adventure;

import com.google.gson.Gson;

import dev.calrinia.tcg.card.CardCatalog;
import dev.calrinia.tcg.duel.DuelRules;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** 100 adventure stages, loaded and validated from stages.json. */
public final class StageCatalog {
    public static final int SIZE = 100;
    public record Stage(int number, String name, String series, String ace, List<String> deck, double averagePower) {
        public Stage { deck = List.copyOf(deck); }
    }

    public static final List<Stage> ALL = load();

    private StageCatalog() {}

    private static List<Stage> load() {
        try (var in = StageCatalog.class.getResourceAsStream("/assets/yugiohtcg/stages.json")) {
            if (in == null) throw new IllegalStateException("Missing stages");
            var stages = List.of(new Gson().fromJson(
                    new InputStreamReader(in, StandardCharsets.UTF_8),
                    Stage[].class));
            // Requires exactly SIZE entries with distinct names, since AdventureProgress records
            // won stages by name.
            if (stages.size() != SIZE || stages.stream().map(Stage::name).distinct().count() != SIZE)
                throw new IllegalStateException("Expected 100 distinct stages");
            double previous = 0;
            for (int i = 0; i < stages.size(); i++) {
                var stage = stages.get(i);
                // Each entry must be numbered i+1 in file order, hold a deck that DuelRules
                // accepts, name an ace present in CardCatalog, and have an averagePower no lower
                // than the stage before it; for example, 1.0 followed by 0.9 fails.
                if (stage.number != i + 1 || !DuelRules.validDeck(stage.deck)
                        || !CardCatalog.BY_ID.containsKey(stage.ace) || stage.averagePower < previous)
                    throw new IllegalStateException("Invalid stage: " + stage.name);
                previous = stage.averagePower;
            }
            return stages;
        } catch (Exception e) {
            throw new IllegalStateException("Cannot load adventure stages", e);
        }
    }
}
