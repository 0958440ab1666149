// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import org.jspecify.annotations.Nullable;

public interface LevelReader extends BlockGetter {
    int getHeight(Heightmap.Types type, int x, int z);

    /**
     * Chunks always count as loaded here.
     */
    default boolean hasChunk(int x, int z) { return true; }
    default boolean hasChunkAt(BlockPos pos) { return true; }
    default boolean isEmptyBlock(BlockPos pos) { return getBlockState(pos).isAir(); }
    default @Nullable ChunkAccess getChunk(int x, int z) { return null; }
    default @Nullable ChunkAccess getChunk(BlockPos pos) { return getChunk(pos.getX() >> 4, pos.getZ() >> 4); }

    WorldBorder getWorldBorder();

    boolean noCollision(@Nullable Entity entity, AABB box);

    default boolean noCollision(Entity entity) {
        return noCollision(entity, entity.getBoundingBox());
    }

    /**
     * Always true here; the game checks for overlapping colliding entities.
     */
    default boolean isUnobstructed(Entity entity) {
        return true;
    }
}
