// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.util.random;

import java.util.List;

/**
 * Holds plain values with no weights, unlike Minecraft, where each entry carries a weight.
 */
public record WeightedList<E>(List<E> unwrap) {
    public static <E> WeightedList<E> of() {
        return new WeightedList<>(List.of());
    }
}
