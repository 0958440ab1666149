// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.world.level.biome;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Biomes {
    public static final ResourceKey<Biome> PLAINS = key("plains"), DESERT = key("desert"), FOREST = key("forest"),
            BIRCH_FOREST = key("birch_forest"), STONY_SHORE = key("stony_shore");

    private Biomes() {
    }

    private static ResourceKey<Biome> key(String path) {
        return ResourceKey.create(Registries.BIOME, Identifier.withDefaultNamespace(path));
    }
}
