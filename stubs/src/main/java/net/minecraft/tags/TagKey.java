// Stand-in for the host (Minecraft 26.x / Fabric): only what the mod calls.
package net.minecraft.tags;

import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** A named tag: its members are listed in the data packs on the classpath, plus whatever was bound to it here. */
public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, Identifier location) {
    private static final Map<TagKey<?>, Set<Object>> MEMBERS = new HashMap<>();

    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, Identifier location) {
        return new TagKey<>(registry, location);
    }

    @SafeVarargs
    public final TagKey<T> bind(T... values) {
        // Unlike Minecraft's TagKey, which holds no members, this keeps them here; Minecraft binds
        // tag contents on the registry.
        MEMBERS.computeIfAbsent(this, TagKey::load).addAll(Set.of(values));
        return this;
    }

    public boolean contains(Object value) {
        return MEMBERS.computeIfAbsent(this, TagKey::load).contains(value);
    }

    // /data/<namespace>/tags/<registry>/<path>.json: {"values": [ids]}, read once, after registration.
    private static Set<Object> load(TagKey<?> tag) {
        var members = new HashSet<Object>();
        var registry = Registry.byKey(tag.registry);
        var file = "/data/" + tag.location.getNamespace() + "/tags/" + tag.registry.identifier().getPath() + "/" + tag.location.getPath() + ".json";
        try (var in = TagKey.class.getResourceAsStream(file)) {
            if (in == null || registry == null) return members;
            for (var id : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("values")) {
                members.add(registry.getValue(Identifier.parse(id.getAsString())));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return members;
    }
}
