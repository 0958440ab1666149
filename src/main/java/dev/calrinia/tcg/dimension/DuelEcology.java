package dev.calrinia.tcg.dimension;

import dev.calrinia.tcg.entity.CreatureHabitat;
import dev.calrinia.tcg.entity.CreatureKind;
import dev.calrinia.tcg.entity.DuelCreature;
import dev.calrinia.tcg.entity.ModCreatures;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Natural habitat spawning for the duel dimension's creatures. Every couple of
 * seconds, while mob spawning is enabled, we look at the ground around each
 * duelist, find free space matching a creature's habitat, and seed a small
 * group. Population is capped per player, per habitat, per species and for the
 * whole level.
 */
public final class DuelEcology {
    /**
     * Forty ticks, so a spawn pass runs every two seconds at the normal 20 ticks per second.
     */
    private static final int TICK_INTERVAL = 40;
    public static final int LOCAL_CAP = 40;
    /**
     * Level-wide ceiling of 160 live creatures, checked before each pass and again before each
     * group.
     */
    private static final int EXISTING_WORLD_CAP = LOCAL_CAP * 4;
    private static final int PLACEMENT_TRIES = 32;
    private static final int MAX_NEW_PER_CYCLE = 4;
    private static final int HERD_BASE = 2;
    private static final int HERD_ROLL = 3;
    private static final int HERD_TRIES = 48;

    /** Cap for ground creatures near one player. */
    public static final int LAND_CAP = 22;
    /** Cap for flying creatures near one player. */
    public static final int AIR_CAP = 5;
    /** Cap for seabed creatures near one player. */
    public static final int WATER_CAP = 8;
    /** Cap for beach creatures near one player. */
    public static final int BEACH_CAP = 6;
    /** Cap for cave creatures near one player. */
    public static final int CAVE_CAP = 8;

    /**
     * Per-species ceiling near one player. Most species stay rare; Scapegoat
     * and Kuriboh are allowed to be common.
     */
    public static int speciesCap(CreatureKind kind) {
        // Values are per player, counted against creatures within 96 blocks of that player.
        return kind == CreatureKind.SCAPEGOAT ? 6 : kind == CreatureKind.KURIBOH ? 8 : 2;
    }

    /**
     * Spawn weight of a kind: the more damage it deals, the rarer it is.
     * Fliers are rarer still, Scapegoat and Kuriboh three times as common.
     */
    public static int spawnWeight(CreatureKind kind) {
        // Start at 14 and shed weight as damage grows, never below 1.
        int weight = Math.max(1, 14 - (int) (kind.damage * 300 - 600) / 300);
        if (kind.flies()) {
            // Integer division, so a flier at 12 drops to 4 and anything under 6 clamps to 1.
            weight = Math.max(1, weight / 3);
        }
        // The tripling comes after the flier cut, so a flying Scapegoat or Kuriboh still ends at
        // three times its reduced weight.
        return kind == CreatureKind.SCAPEGOAT || kind == CreatureKind.KURIBOH ? weight * 3 : weight;
    }

    private DuelEcology() {
    }

    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Null while the duel dimension is not loaded, and then the tick does nothing.
            ServerLevel level = server.getLevel(DuelDimension.LEVEL);
            if (level != null && level.getGameTime() % TICK_INTERVAL == 0L) {
                populate(level);
            }
        });
    }

    public static void populate(ServerLevel level) {
        // Public, so callers may pass any level; only the duel dimension is populated, and only
        // while the mob-spawning rule is on.
        if (!level.dimension().equals(DuelDimension.LEVEL)
                || !level.getGameRules().get(GameRules.SPAWN_MOBS)) {
            return;
        }
        // One snapshot per pass. Spawned creatures are appended below, so the world cap and later
        // players' counts include this pass's spawns.
        List<DuelCreature> all = new ArrayList<>();
        for (Entity entity : level.getAllEntities()) {
            if (entity instanceof DuelCreature creature && creature.isAlive()) {
                all.add(creature);
            }
        }
        if (all.size() >= EXISTING_WORLD_CAP) {
            return;
        }
        for (ServerPlayer player : level.players()) {
            if (player.isSpectator() || !player.isAlive()) {
                continue;
            }
            List<DuelCreature> nearby = new ArrayList<>();
            for (DuelCreature creature : all) {
                // Squared distance, so this is a 96-block radius.
                if (creature.distanceToSqr(player) < 96 * 96) {
                    nearby.add(creature);
                }
            }
            int newThisPlayer = 0;
            // The loop ends on the first of: 32 attempts, 4 spawns for this player, 40 creatures
            // nearby, or the world cap.
            for (int attempt = 0; attempt < PLACEMENT_TRIES && newThisPlayer < MAX_NEW_PER_CYCLE
                    && nearby.size() < LOCAL_CAP && all.size() < EXISTING_WORLD_CAP; attempt++) {
                RandomSource random = level.getRandom();
                double angle = random.nextDouble() * Math.PI * 2;
                // Spawn band: near enough to shine, far enough to be a surprise.
                double distance = 28 + random.nextDouble() * 44;
                int x = (int) Math.floor(player.getX() + Math.cos(angle) * distance);
                int z = (int) Math.floor(player.getZ() + Math.sin(angle) * distance);
                // Unloaded chunks are skipped rather than loaded.
                if (!level.hasChunk(x >> 4, z >> 4)) {
                    continue;
                }
                int surfaceY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                BlockPos pos = new BlockPos(x, surfaceY, z);

                // Walk down until dirt, sand, stone or a fluid lies below.
                int below = 0;
                // At most 24 steps and never to the bottom two layers. If nothing matches, the
                // last position reached is used and the habitat check decides.
                while (below < 24 && pos.getY() > level.getMinY() + 1) {
                    BlockState under = level.getBlockState(pos.below());
                    if (under.is(BlockTags.DIRT)
                            || under.is(BlockTags.SAND)
                            || under.is(BlockTags.BASE_STONE_OVERWORLD)
                            || !under.getFluidState().isEmpty()) {
                        break;
                    }
                    pos = pos.below();
                    below++;
                }
                boolean waterSurface = level.getFluidState(pos.below()).is(FluidTags.WATER);

                // Pick the habitat for this attempt: cave or sky by roll,
                // otherwise seabed over water, beach or land by the ground.
                CreatureHabitat habitat;
                // 30% cave, 10% sky, 60% by the ground found at the surface.
                int roll = random.nextInt(10);
                if (roll < 3) {
                    habitat = CreatureHabitat.CAVE;
                    // Probe random heights below the surface, near the player's
                    // level, for a two-block air pocket the cave habitat accepts.
                    BlockPos cave = null;
                    // The upper bound sits at least 12 blocks under the surface and no more than
                    // 18 above the player. The lower bound reaches at most 64 below that. Example:
                    // surface 70, player at 64 gives a range from 58 down to -6.
                    int floor = Math.min(surfaceY - 12, (int) player.getY() + 18);
                    int ceiling = Math.max(level.getMinY() + 2, floor - 64);
                    // The floor > ceiling test keeps nextInt's bound positive. When the range is
                    // empty, no cave is tried.
                    for (int scan = 0; scan < 28 && floor > ceiling; scan++) {
                        BlockPos candidate = new BlockPos(x, ceiling + random.nextInt(floor - ceiling), z);
                        if (habitat.accepts(level, candidate)
                                && level.getBlockState(candidate).isAir()
                                && level.getBlockState(candidate.above()).isAir()) {
                            cave = candidate;
                            break;
                        }
                    }
                    if (cave == null) {
                        continue;
                    }
                    pos = cave;
                } else if (roll == 3) {
                    habitat = CreatureHabitat.SKY;
                    // A few blocks above the surface.
                    pos = new BlockPos(x, surfaceY + 3 + random.nextInt(5), z);
                } else if (waterSurface) {
                    habitat = CreatureHabitat.SEABED;
                    // Step into the top water block, then descend while water continues below. The
                    // result is the lowest water block of the column, capped at 160 steps.
                    pos = pos.below();
                    // Swim down to the bed wherever this water column goes.
                    int depth = 0;
                    while (depth < 160 && pos.getY() > level.getMinY() + 2
                            && level.getFluidState(pos.below()).is(FluidTags.WATER)) {
                        pos = pos.below();
                        depth++;
                    }
                } else if (CreatureHabitat.BEACH.accepts(level, pos)) {
                    habitat = CreatureHabitat.BEACH;
                } else {
                    habitat = CreatureHabitat.LAND;
                }

                // Every branch's chosen position is checked against that habitat's own rule here.
                if (!habitat.accepts(level, pos)) {
                    continue;
                }
                int population = (int) nearby.stream()
                        .filter(creature -> CreatureHabitat.of(creature.kind()) == habitat)
                        .count();
                // Exhaustive over the enum with no default, so a new habitat will not compile
                // until it has a cap.
                int cap = switch (habitat) {
                    case LAND -> LAND_CAP;
                    case BEACH -> BEACH_CAP;
                    case SEABED -> WATER_CAP;
                    case SKY -> AIR_CAP;
                    case CAVE -> CAVE_CAP;
                };
                if (population >= cap) {
                    continue;
                }

                // Weighted pool of species for this habitat that are still
                // below their species cap.
                List<CreatureKind> candidates = new ArrayList<>();
                for (CreatureKind kind : CreatureKind.values()) {
                    if (CreatureHabitat.of(kind) != habitat) {
                        continue;
                    }
                    long speciesAlive = nearby.stream()
                            .filter(creature -> creature.kind() == kind)
                            .count();
                    if (speciesAlive >= speciesCap(kind)) {
                        continue;
                    }
                    int weight = spawnWeight(kind);
                    // Each kind appears weight times, so the uniform pick below is proportional to
                    // spawnWeight.
                    for (int i = 0; i < weight; i++) {
                        candidates.add(kind);
                    }
                }
                if (candidates.isEmpty()) {
                    continue;
                }
                CreatureKind kind = candidates.get(random.nextInt(candidates.size()));
                // Other players may stand closer than this player's 28-block band, so the 24-block
                // player check is needed here as well.
                if (!level.getWorldBorder().isWithinBounds(pos)
                        || level.getNearestPlayer(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 24, false)
                        != null
                        || !CreatureHabitat.of(kind).accepts(level, pos)) {
                    continue;
                }
                // Smallest remaining room among local, per-cycle, habitat, world and species caps.
                // Each is at least 1 by the checks above. Example: 38 nearby, 1 spawned this
                // cycle, 20 of 22 land, 1 of 2 species gives 1.
                int limit = Math.min(
                        Math.min(LOCAL_CAP - nearby.size(), MAX_NEW_PER_CYCLE - newThisPlayer),
                        cap - population);
                limit = Math.min(limit, EXISTING_WORLD_CAP - all.size());
                limit = Math.min(limit,
                        speciesCap(kind) - (int) nearby.stream()
                                .filter(creature -> creature.kind() == kind)
                                .count());
                List<DuelCreature> spawned = spawnGroup(level, kind, pos, limit);
                // Added to both lists so the next attempt's caps see these bodies.
                nearby.addAll(spawned);
                all.addAll(spawned);
                newThisPlayer += spawned.size();
            }
        }
    }

    /**
     * Spawns one creature plus its herd around {@code origin}, or nothing at all
     * if a herd kind wouldn't get at least two bodies or the spot has no room.
     * Returns the bodies actually placed.
     */
    public static List<DuelCreature> spawnGroup(
            ServerLevel level, CreatureKind kind, BlockPos origin, int available) {
        // No room: no entity is even created.
        if (available < 1) {
            return List.of();
        }
        RandomSource random = level.getRandom();
        DuelCreature leader = ModCreatures.type(kind).create(level, EntitySpawnReason.NATURAL);
        if (leader == null) {
            return List.of();
        }
        leader.setPos(origin.getX() + 0.5, origin.getY(), origin.getZ() + 0.5);
        // The leader's group data is passed to every herd member so they are finalized as one
        // group.
        SpawnGroupData groupData = leader.finalizeSpawn(
                level, level.getCurrentDifficultyAt(origin), EntitySpawnReason.NATURAL, null);
        boolean pack = leader.getMaxSpawnClusterSize() > 1;
        // Herds aim for 2 to 4 bodies, cut to available. With available of 1 a herd kind always
        // yields nothing.
        int target = pack ? Math.min(available, HERD_BASE + random.nextInt(HERD_ROLL)) : 1;
        if (pack && target < 2) {
            leader.discard();
            return List.of();
        }
        List<DuelCreature> group = new ArrayList<>();
        if (!placeable(level, leader, origin, group)) {
            leader.discard();
            return List.of();
        }
        group.add(leader);
        for (int tries = 0; group.size() < target && tries < HERD_TRIES; tries++) {
            // Members land within 4 blocks horizontally, on the surface heightmap, and no more
            // than 3 blocks above or below the origin.
            int x = origin.getX() + random.nextInt(9) - 4;
            int z = origin.getZ() + random.nextInt(9) - 4;
            if (!level.hasChunk(x >> 4, z >> 4)) {
                continue;
            }
            int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            if (Math.abs(y - origin.getY()) > 3) {
                continue;
            }
            BlockPos pos = new BlockPos(x, y, z);
            DuelCreature member = ModCreatures.type(kind).create(level, EntitySpawnReason.NATURAL);
            if (member == null) {
                continue;
            }
            member.setPos(x + 0.5, y, z + 0.5);
            member.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), EntitySpawnReason.NATURAL, groupData);
            if (placeable(level, member, pos, group)) {
                group.add(member);
            } else {
                member.discard();
            }
        }
        // All-or-nothing for herds: a lone pack animal is discarded together with the leader.
        if (pack && group.size() < 2) {
            group.forEach(Entity::discard);
            return List.of();
        }
        // Entities are added to the level only after the whole group has passed, so a rejected
        // group never appears in the world.
        for (DuelCreature creature : group) {
            creature.setYRot(random.nextFloat() * 360);
            creature.setBaby(random.nextInt(8) == 0);
            level.addFreshEntity(creature);
        }
        return List.copyOf(group);
    }

    private static boolean placeable(
            ServerLevel level, DuelCreature creature, BlockPos pos, List<DuelCreature> group) {
        return level.getWorldBorder().isWithinBounds(pos)
                && CreatureHabitat.of(creature.kind()).accepts(level, pos)
                && level.getNearestPlayer(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 24, false) == null
                && level.noCollision(creature)
                && creature.checkSpawnObstruction(level)
                && level.getEntitiesOfClass(DuelCreature.class, creature.getBoundingBox().inflate(2)).isEmpty()
                && group.stream().noneMatch(
                        other -> other.getBoundingBox().inflate(0.35).intersects(creature.getBoundingBox()));
    }
}
