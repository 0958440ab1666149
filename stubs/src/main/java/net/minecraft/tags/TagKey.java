// Stand-in for the host (Minecraft 26.x / Fabric): only what the mod calls.
package net.minecraft.tags;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** A named tag; its members are whatever was bound to it here (no data packs are read). */
public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, Identifier location) {
    private static final Map<TagKey<?>, Set<Object>> MEMBERS = new HashMap<>();

    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, Identifier location) {
        return new TagKey<>(registry, location);
    }

    @SafeVarargs
    public final TagKey<T> bind(T... values) {
        MEMBERS.computeIfAbsent(this, k -> new HashSet<>()).addAll(Set.of(values));
        return this;
    }

    public boolean contains(Object value) {
        return MEMBERS.getOrDefault(this, Set.of()).contains(value);
    }
}
