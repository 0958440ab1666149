// Stand-in for the host (Minecraft 26.x / Fabric): only what the mod calls.
package net.minecraft.core;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** Ids to values, in registration order. */
public class Registry<T> implements Iterable<T> {
    private static final Map<ResourceKey<?>, Registry<?>> BY_KEY = new LinkedHashMap<>();
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> ids = new LinkedHashMap<>();
    private final Map<Identifier, Identifier> aliases = new LinkedHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        BY_KEY.put(key, this);
    }

    public static Registry<?> byKey(ResourceKey<?> key) {
        return BY_KEY.get(key);
    }

    /**
     * Only a repeated id is refused here: a repeated value just remaps its id, and nothing freezes
     * the registry, whereas Minecraft rejects duplicate values and any write after freezing.
     */
    public static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        if (registry.byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id);
        registry.byId.put(id, value);
        registry.ids.put(value, id);
        return value;
    }

    public static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        return register(registry, key.identifier(), value);
    }

    public T getValue(Identifier id) {
        return byId.get(aliases.getOrDefault(id, id));
    }

    public Identifier getKey(T value) {
        return ids.get(value);
    }

    public boolean containsKey(Identifier id) {
        return byId.containsKey(aliases.getOrDefault(id, id));
    }

    public Set<Identifier> keySet() {
        return byId.keySet();
    }

    public void addAlias(Identifier from, Identifier to) {
        aliases.put(from, to);
    }

    @Override
    public Iterator<T> iterator() {
        return byId.values().iterator();
    }
}
