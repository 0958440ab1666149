/*
 * Maps each creature kind to one spawn habitat and tests a candidate position against it. of
 * assigns the habitat, and accepts checks the block below, water at the position and the surface
 * heightmap according to that habitat.
 */
package dev.calrinia.tcg.entity;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/** Where each creature kind may spawn. */
public enum CreatureHabitat {
    LAND, BEACH, SEABED, SKY, CAVE;

    private static final Set<CreatureKind> COAST = EnumSet.of(CreatureKind.CRAB_TURTLE,
            CreatureKind.PENGUIN_KNIGHT, CreatureKind.PENGUIN_SOLDIER, CreatureKind.BOLT_PENGUIN,
            CreatureKind.TURTLE_TIGER, CreatureKind.MONSTURTLE);

    private static final Set<CreatureKind> UNDERGROUND = EnumSet.of(CreatureKind.DUNGEON_WORM,
            CreatureKind.JIRAI_GUMO, CreatureKind.KARAKURI_SPIDER, CreatureKind.MEDA_BAT,
            CreatureKind.GIANT_SOLDIER_OF_STONE, CreatureKind.ROCK_OGRE_GROTTO_2, CreatureKind.ROCK_SPIRIT,
            CreatureKind.STONE_GHOST, CreatureKind.LABYRINTH_WALL, CreatureKind.ARMORED_ZOMBIE,
            CreatureKind.DRAGON_ZOMBIE, CreatureKind.MECH_MOLE_ZOMBIE, CreatureKind.ANCIENT_JAR,
            CreatureKind.SANGAN, CreatureKind.WRETCHED_GHOST_OF_THE_ATTIC);

    /**
     * The order of checks matters: listing in COAST or UNDERGROUND wins over the kind's aquatic
     * and flying flags, and aquatic wins over flying.
     */
    public static CreatureHabitat of(CreatureKind kind) {
        if (COAST.contains(kind)) {
            return BEACH;
        }
        if (UNDERGROUND.contains(kind)) {
            return CAVE;
        }
        if (kind.aquatic()) {
            return SEABED;
        }
        return kind.flies() ? SKY : LAND;
    }

    public boolean accepts(ServerLevelAccessor level, BlockPos pos) {
        BlockState below = level.getBlockState(pos.below());
        boolean water = level.getFluidState(pos).is(FluidTags.WATER);
        return switch (this) {
            // Dry ground on dirt or overworld stone, no more than 10 blocks under the surface.
            // With surface height 70 this means y ≥ 60, the exact line where CAVE stops.
            case LAND -> !water
                    && (below.is(BlockTags.DIRT) || below.is(BlockTags.BASE_STONE_OVERWORLD))
                    && pos.getY() >= level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos.getX(), pos.getZ()) - 10;
            case BEACH -> !water && below.is(BlockTags.SAND) && adjacentWater(level, pos);
            // Needs water at the position and two blocks up, plus a floor with a collision shape.
            case SEABED -> water
                    && level.getFluidState(pos.above(2)).is(FluidTags.WATER)
                    && !below.getCollisionShape(level, pos.below()).isEmpty();
            // Accepts any dry position at or above the surface, with no upper limit.
            case SKY -> !water && pos.getY() >= level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos.getX(), pos.getZ());
            // Strictly more than 10 below the surface, so y ≤ 59 for height 70, on a solid floor.
            case CAVE -> !water
                    && pos.getY() < level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos.getX(), pos.getZ()) - 10
                    && !below.getCollisionShape(level, pos.below()).isEmpty();
        };
    }

    /**
     * Scans a diamond of Manhattan radius 4 around pos (41 columns) across three layers, from 2
     * below up to pos itself, and returns on the first water found.
     */
    private static boolean adjacentWater(ServerLevelAccessor level, BlockPos pos) {
        for (int x = -4; x <= 4; x++) {
            for (int z = -4; z <= 4; z++) {
                if (Math.abs(x) + Math.abs(z) > 4) {
                    continue;
                }
                for (int y = -2; y <= 0; y++) {
                    if (level.getFluidState(pos.offset(x, y, z)).is(FluidTags.WATER)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
