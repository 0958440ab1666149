/*
 * Holds one creature's anatomy data as Gson reads it from creatures.json, which maps creature ids
 * to these records; the whole file is parsed once when the class initialises and kept in an
 * immutable map that of() reads.
 */
package dev.calrinia.tcg.entity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public record CreatureProfile(String anatomy, List<String> traits, List<String> palette,
                              float width, float height, double health, double damage,
                              boolean flies, boolean dragon, boolean wings, boolean water,
                              boolean passive, Map<String, Float> morphology) {

    private static final Map<String, CreatureProfile> ALL = load();

    private static Map<String, CreatureProfile> load() {
        try (InputStream in = CreatureProfile.class.getResourceAsStream(
                "/assets/yugiohtcg/creatures.json")) {
            Map<String, CreatureProfile> data = new Gson().fromJson(
                    new InputStreamReader(Objects.requireNonNull(in), StandardCharsets.UTF_8),
                    new TypeToken<Map<String, CreatureProfile>>() { }.getType());
            // Map.copyOf rejects a null map or null entries, so an empty file or a null value
            // fails the load here, wrapped in the IllegalStateException below.
            return Map.copyOf(data);
        } catch (Exception ex) {
            throw new IllegalStateException("Cannot load creature anatomies", ex);
        }
    }

    public boolean has(String trait) { return traits.contains(trait); }

    /**
     * A null morphology means the JSON gave none, and every dimension then returns the fallback;
     * shape("tail", 1.0F) yields 1.0F unless the map has a tail entry.
     */
    public float shape(String dimension, float fallback) {
        return morphology == null ? fallback : morphology.getOrDefault(dimension, fallback);
    }

    public static CreatureProfile of(String id) { return ALL.get(id); }
}
