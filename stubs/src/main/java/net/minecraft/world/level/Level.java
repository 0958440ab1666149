// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.fabricmc.fabric.api.attachment.v1.AttachmentTarget;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.util.random.WeightedList;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import org.jspecify.annotations.Nullable;

/** Blocks (air where none is set), block entities (in chunks made on demand) and entities of one dimension; no light or generation. */
public abstract class Level implements LevelAccessor, AttachmentTarget {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));
    public final RandomSource random = RandomSource.create();
    protected final List<Entity> entities = new ArrayList<>();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    private final WorldBorder border = new WorldBorder();
    private final DamageSources damageSources = new DamageSources();
    protected long gameTime;

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.clientSide = clientSide;
    }

    public ResourceKey<Level> dimension() { return dimension; }
    public boolean isClientSide() { return clientSide; }
    public long getGameTime() { return gameTime; }
    @Override public RandomSource getRandom() { return random; }
    @Override public WorldBorder getWorldBorder() { return border; }
    @Override public @Nullable MinecraftServer getServer() { return null; }
    @Override public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) { return new DifficultyInstance(); }
    public DamageSources damageSources() { return damageSources; }
    public boolean mayInteract(Entity entity, BlockPos pos) { return true; }
    /**
     * Empty here, whereas the game's levels expose their full registries.
     */
    public RegistryAccess registryAccess() { return RegistryAccess.EMPTY; }

    /**
     * Unset positions, even outside the height range, read as air; the game gives void air beyond
     * the build limits.
     */
    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos);
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }

    @Override
    public LevelChunk getChunk(int x, int z) {
        // Chunks are made on demand for any coordinates and never generated or loaded, unlike the
        // game.
        return chunks.computeIfAbsent((long) x << 32 | (z & 0xFFFFFFFFL), k -> new LevelChunk());
    }

    public LevelChunk getChunkAt(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    @Override
    public @Nullable BlockEntity getBlockEntity(BlockPos pos) {
        return getChunkAt(pos).getBlockEntities().get(pos);
    }

    public void setBlockEntity(BlockEntity entity) {
        entity.setLevel(this);
        getChunkAt(entity.getBlockPos()).getBlockEntities().put(entity.getBlockPos(), entity);
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, Block.UPDATE_ALL);
    }

    /**
     * Sets the state; on a new block the old block entity gets preRemoveSideEffects and the new block onPlace
     * and its block entity. Neighbours get neighborChanged (UPDATE_NEIGHBORS) and updateShape (unless UPDATE_KNOWN_SHAPE).
     */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        pos = pos.immutable();
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        boolean replaced = old.getBlock() != state.getBlock();
        BlockEntity entity = getBlockEntity(pos);
        if (replaced && entity != null) {
            entity.preRemoveSideEffects(pos, old);
            entity.setRemoved();
            getChunkAt(pos).getBlockEntities().remove(pos);
        }
        if (state.isAir()) blocks.remove(pos);
        else blocks.put(pos, state);
        if (!replaced && entity != null) entity.setBlockState(state);
        if (replaced && this instanceof ServerLevel server) old.affectNeighborsAfterRemoval(server, pos, false);
        if (replaced && state.getBlock() instanceof EntityBlock block) {
            BlockEntity created = block.newBlockEntity(pos, state);
            if (created != null) setBlockEntity(created);
        }
        state.onPlace(this, pos, old, false);
        for (Direction direction : Direction.values()) {
            BlockPos side = pos.relative(direction);
            if ((flags & Block.UPDATE_NEIGHBORS) != 0) getBlockState(side).handleNeighborChanged(this, side, state.getBlock(), null, false);
            BlockState neighbour = getBlockState(side);
            if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0) {
                BlockState updated = neighbour.updateShape(this, this, side, direction.getOpposite(), pos, state, random);
                // Shape updates recurse here with no depth limit, unlike the game, which caps
                // chained updates.
                if (updated != neighbour) setBlock(side, updated, flags & ~Block.UPDATE_NEIGHBORS);
            }
        }
        return true;
    }

    @Override
    public boolean removeBlock(BlockPos pos, boolean movedByPiston) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        for (int y = getMaxY(); y >= getMinY(); y--) {
            if (type.isOpaque().test(getBlockState(new BlockPos(x, y, z)))) return y + 1;
        }
        return getMinY();
    }

    /** Walks the ray in sixteenth-block steps; a block with a (collision or outline) shape, or the asked fluid, stops it. */
    @Override
    public BlockHitResult clip(ClipContext context) {
        // Unlike the game's exact traversal, any block with a non-empty shape stops the ray even
        // where the ray misses the shape itself, and the hit point is the sample point rather than
        // the shape's surface.
        Vec3 from = context.getFrom(), ray = context.getTo().subtract(from);
        int steps = Math.max(1, (int) Math.ceil(ray.length() * 16));
        BlockPos last = null;
        for (int i = 0; i <= steps; i++) {
            Vec3 at = from.add(ray.scale((double) i / steps));
            BlockPos pos = BlockPos.containing(at.x, at.y, at.z);
            if (pos.equals(last)) continue;
            BlockState state = getBlockState(pos);
            VoxelShape shape = context.block() == ClipContext.Block.COLLIDER ? state.getCollisionShape(this, pos) : state.getShape(this, pos);
            boolean fluid = switch (context.fluid()) {
                case NONE -> false;
                case SOURCE_ONLY -> state.getFluidState().isSource();
                case ANY -> !state.getFluidState().isEmpty();
            };
            if ((!state.isAir() && !shape.isEmpty()) || fluid) {
                Direction face = last == null || last.getY() != pos.getY() ? (ray.y > 0 ? Direction.DOWN : Direction.UP)
                        : last.getX() != pos.getX() ? (ray.x > 0 ? Direction.WEST : Direction.EAST)
                        : (ray.z > 0 ? Direction.NORTH : Direction.SOUTH);
                return new BlockHitResult(at, face, pos, last == null);
            }
            last = pos;
        }
        Vec3 to = context.getTo();
        return BlockHitResult.miss(to, Direction.UP, BlockPos.containing(to.x, to.y, to.z));
    }

    @Override
    public boolean noCollision(@Nullable Entity entity, AABB box) {
        // Only block shapes are checked here; the game also tests colliding entities and the world
        // border.
        for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(box.minX, box.minY, box.minZ), BlockPos.containing(box.maxX, box.maxY, box.maxZ))) {
            boolean[] hit = {false};
            getBlockState(pos).getCollisionShape(this, pos).forAllBoxes((x0, y0, z0, x1, y1, z1) -> hit[0] |= box.intersects(
                    new AABB(pos.getX() + x0, pos.getY() + y0, pos.getZ() + z0, pos.getX() + x1, pos.getY() + y1, pos.getZ() + z1)));
            if (hit[0]) return false;
        }
        return true;
    }

    public boolean addFreshEntity(Entity entity) {
        // A duplicate is skipped yet still reported as added, whereas the game gives false for an
        // entity whose UUID is already present.
        if (!entities.contains(entity)) entities.add(entity);
        return true;
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    public Iterable<Entity> getAllEntities() {
        return List.copyOf(entities);
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
        return getEntitiesOfClass(Entity.class, box, e -> e != except && filter.test(e));
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB box) {
        return getEntities(except, box, e -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity e : entities) {
            if (!e.isRemoved() && type.isInstance(e) && box.intersects(e.getBoundingBox()) && filter.test(type.cast(e))) found.add(type.cast(e));
        }
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    public List<? extends Player> players() {
        return entities.stream().filter(e -> e instanceof Player && !e.isRemoved()).map(e -> (Player) e).toList();
    }

    public @Nullable Player getPlayerByUUID(UUID id) {
        return players().stream().filter(p -> p.getUUID().equals(id)).findFirst().orElse(null);
    }

    public @Nullable Player getNearestPlayer(double x, double y, double z, double distance, boolean creativePlayers) {
        Player nearest = null;
        double best = distance < 0 ? Double.MAX_VALUE : distance * distance;
        for (Player p : players()) {
            double d = p.distanceToSqr(x, y, z);
            if (!p.isSpectator() && !(creativePlayers && p.isCreative()) && d < best) {
                best = d;
                nearest = p;
            }
        }
        return nearest;
    }

    /**
     * Does nothing here; the game sends the event to clients tracking the entity.
     */
    public void broadcastEntityEvent(Entity entity, byte event) {
    }

    /** Damages the entities within twice the radius and pushes them away, each as the calculator decides; breaks the blocks within the radius unless the interaction keeps them. */
    public void explode(@Nullable Entity source, @Nullable DamageSource damageSource, @Nullable ExplosionDamageCalculator calculator,
            double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction,
            ParticleOptions smallParticles, ParticleOptions largeParticles, WeightedList<ExplosionParticleInfo> blockParticles,
            Holder<SoundEvent> sound) {
        // Unlike the game, exposure is always taken as full, blast resistance is ignored so even
        // bedrock is removed, and fire, particles and sound are ignored.
        ExplosionDamageCalculator calc = calculator != null ? calculator : new ExplosionDamageCalculator();
        Vec3 center = new Vec3(x, y, z);
        Explosion explosion = new Explosion() {
            public Vec3 center() { return center; }
            public float radius() { return radius; }
        };
        DamageSource cause = damageSource != null ? damageSource : new DamageSource(source);
        double reach = radius * 2;
        for (Entity e : getEntities(source, new AABB(x - reach, y - reach, z - reach, x + reach, y + reach, z + reach))) {
            Vec3 away = e.position().subtract(center);
            double near = 1 - away.length() / reach;
            if (near <= 0) continue;
            if (this instanceof ServerLevel server && calc.shouldDamageEntity(explosion, e)) e.hurtServer(server, cause, calc.getEntityDamageAmount(explosion, e, 1.0F));
            e.setDeltaMovement(e.getDeltaMovement().add(away.normalize().scale(near * calc.getKnockbackMultiplier(e))));
        }
        if (interaction == ExplosionInteraction.NONE || interaction == ExplosionInteraction.TRIGGER) return;
        for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(x - radius, y - radius, z - radius), BlockPos.containing(x + radius, y + radius, z + radius))) {
            if (Vec3.atCenterOf(pos).distanceTo(center) <= radius) removeBlock(pos, false);
        }
    }

    public enum ExplosionInteraction { NONE, BLOCK, MOB, TNT, TRIGGER }
}
