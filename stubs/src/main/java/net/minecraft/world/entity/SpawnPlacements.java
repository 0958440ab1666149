// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.levelgen.Heightmap;

/** Keeps each type's spawn rule so that natural spawning (or a test) can ask it. */
public final class SpawnPlacements {
    private static final Map<EntityType<?>, SpawnPredicate<?>> RULES = new HashMap<>();

    public static <T extends Entity> void register(EntityType<T> type, SpawnPlacementType placement,
            Heightmap.Types heightmap, SpawnPredicate<T> predicate) {
        // Placement and heightmap are dropped here; the game keeps them.
        if (RULES.putIfAbsent(type, predicate) != null) throw new IllegalStateException("Duplicate spawn rule for " + type.key());
    }

    @SuppressWarnings("unchecked")
    @FunctionalInterface
    public interface SpawnPredicate<T extends Entity> {
        boolean test(EntityType<T> type, ServerLevelAccessor level, EntitySpawnReason reason, BlockPos pos, RandomSource random);
    }

    private SpawnPlacements() {
    }
}
