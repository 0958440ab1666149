// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.fabricmc.fabric.api.attachment.v1.AttachmentTarget;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Portal;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.jspecify.annotations.Nullable;

/** Position, motion, rotation, level, removal, synched data, attachments and portals. */
public abstract class Entity implements AttachmentTarget {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private final EntityType<?> type;
    private final int id = NEXT_ID.getAndIncrement();
    private final Map<AttachmentType<?>, Object> attachments = new HashMap<>();
    private final Set<String> tags = new HashSet<>();
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    protected UUID uuid = UUID.randomUUID();
    private Level level;
    private Vec3 position = Vec3.ZERO, deltaMovement = Vec3.ZERO;
    private float yRot, xRot;
    public float yRotO;
    public int tickCount;
    private boolean onGround, shiftKeyDown;
    private @Nullable RemovalReason removalReason;
    private EntityDimensions dimensions;
    private @Nullable Portal portal;
    private BlockPos portalPos = BlockPos.ZERO;
    private boolean insidePortal;
    private int portalTime, portalCooldown;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        dimensions = type.getDimensions();
        SynchedEntityData.Builder data = new SynchedEntityData.Builder();
        defineSynchedData(data);
        entityData = data.build();
    }

    protected void defineSynchedData(SynchedEntityData.Builder data) {
    }

    public SynchedEntityData getEntityData() { return entityData; }

    protected void addAdditionalSaveData(ValueOutput output) {
    }

    protected void readAdditionalSaveData(ValueInput input) {
    }

    /** What a spawn egg's entity data sets: the entity tags here, more in subclasses. */
    public void loadEntityData(net.minecraft.nbt.CompoundTag tag) {
        if (tag.get("Tags") instanceof java.util.List<?> list) list.forEach(t -> tags.add(((net.minecraft.nbt.StringTag) t).value()));
    }

    @Override
    public Map<AttachmentType<?>, Object> attachments() {
        return attachments;
    }

    /** On the server, the block at the feet gets entityInside, and a portal entered takes the entity on. */
    public void tick() {
        tickCount++;
        yRotO = yRot;
        if (portalCooldown > 0) portalCooldown--;
        if (!(level instanceof ServerLevel server)) return;
        insidePortal = false;
        BlockPos feet = blockPosition();
        // Only the block at the feet is asked here, while Minecraft runs entityInside for each
        // block the bounding box touches.
        server.getBlockState(feet).entityInside(server, feet, this, InsideBlockEffectApplier.NOOP, false);
        if (!insidePortal) {
            portal = null;
            portalTime = 0;
        } else if (portal != null && portalTime++ >= portal.getPortalTransitionTime(server, this)) {
            TeleportTransition transition = portal.getPortalDestination(server, this, portalPos);
            portal = null;
            portalTime = 0;
            if (transition != null) teleport(transition);
        }
    }

    public boolean canUsePortal(boolean allowPassengers) { return isAlive() && (allowPassengers || !isPassenger()); }
    public boolean isOnPortalCooldown() { return portalCooldown > 0; }
    public void setPortalCooldown() { portalCooldown = 300; }

    /**
     * Empty in this stub; Minecraft places a chunk ticket at the portal to keep its chunks loaded.
     */
    public void placePortalTicket(BlockPos pos) {
    }

    public void setAsInsidePortal(Portal portal, BlockPos pos) {
        insidePortal = true;
        if (isOnPortalCooldown()) {
            setPortalCooldown();
            return;
        }
        if (this.portal != portal) portalTime = 0;
        this.portal = portal;
        portalPos = pos.immutable();
    }

    /** Moves the entity itself, to another level too. */
    public @Nullable Entity teleport(TeleportTransition transition) {
        // Crossing levels moves this same object and returns it, unlike Minecraft, which creates a
        // new entity in the target level, removes the old one as CHANGED_DIMENSION and returns the
        // new one.
        if (transition.newLevel() != level) {
            level.removeEntity(this);
            level = transition.newLevel();
            level.addFreshEntity(this);
        }
        setPos(transition.position());
        setDeltaMovement(transition.deltaMovement());
        setYRot(transition.yRot());
        setXRot(transition.xRot());
        transition.postTeleportTransition().onTransition(this);
        return this;
    }

    public EntityType<?> getType() { return type; }
    public int getId() { return id; }
    public UUID getUUID() { return uuid; }
    public Level level() { return level; }
    public RandomSource getRandom() { return random; }
    public DamageSources damageSources() { return level.damageSources(); }
    public Set<String> entityTags() { return tags; }

    public double getX() { return position.x; }
    public double getY() { return position.y; }
    public double getZ() { return position.z; }
    public Vec3 position() { return position; }
    public BlockPos blockPosition() { return BlockPos.containing(getX(), getY(), getZ()); }
    public void setPos(double x, double y, double z) { position = new Vec3(x, y, z); }
    public void setPos(Vec3 pos) { position = pos; }
    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 motion) { deltaMovement = motion; }
    public void setDeltaMovement(double x, double y, double z) { deltaMovement = new Vec3(x, y, z); }
    public float getYRot() { return yRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public float getXRot() { return xRot; }
    public void setXRot(float xRot) { this.xRot = xRot; }

    public void refreshDimensions() { dimensions = type.getDimensions().scale(dimensionScale()); }
    protected float dimensionScale() { return 1; }
    public float getBbWidth() { return dimensions.width(); }
    public float getBbHeight() { return dimensions.height(); }
    public float getEyeHeight() { return dimensions.eyeHeight(); }
    public double getEyeY() { return getY() + getEyeHeight(); }
    public Vec3 getEyePosition() { return new Vec3(getX(), getEyeY(), getZ()); }
    public AABB getBoundingBox() {
        double w = getBbWidth() / 2;
        return new AABB(getX() - w, getY(), getZ() - w, getX() + w, getY() + getBbHeight(), getZ() + w);
    }

    public double distanceToSqr(double x, double y, double z) { return position.distanceToSqr(x, y, z); }
    public double distanceToSqr(Vec3 pos) { return position.distanceToSqr(pos); }
    public double distanceToSqr(Entity other) { return distanceToSqr(other.position()); }
    public float distanceTo(Entity other) { return (float) Math.sqrt(distanceToSqr(other)); }

    public boolean isRemoved() { return removalReason != null; }
    public @Nullable RemovalReason getRemovalReason() { return removalReason; }
    public void remove(RemovalReason reason) { if (removalReason == null) removalReason = reason; }
    public void discard() { remove(RemovalReason.DISCARDED); }
    public boolean isAlive() { return !isRemoved(); }

    public boolean onGround() { return onGround; }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }
    /**
     * Ignored in this stub; in Minecraft it sets a synched no-gravity flag.
     */
    public void setNoGravity(boolean noGravity) {}
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }
    public boolean isInWater() { return level.getFluidState(blockPosition()).is(FluidTags.WATER); }
    /**
     * Always 0 here, while Minecraft gives the height of the tracked fluid around the entity.
     */
    public double getFluidHeight(TagKey<Fluid> fluid) { return 0; }
    /**
     * These state checks are fixed to false in this stub; Minecraft works them out from flags,
     * vehicles and game mode.
     */
    public boolean isOnFire() { return false; }
    public boolean isPassenger() { return false; }
    public boolean isVehicle() { return false; }
    public boolean isSpectator() { return false; }
    public boolean isInvisible() { return false; }

    public Component getName() { return getTypeName(); }
    protected Component getTypeName() { return type.getDescription(); }

    /**
     * Plays nothing in this stub, unlike Minecraft, which plays the sound at the entity unless it
     * is silent.
     */
    public void playSound(SoundEvent sound, float volume, float pitch) {
    }

    protected void playStepSound(BlockPos pos, BlockState state) {
    }

    protected void playSwimSound(float volume) {
    }

    protected SoundEvent getSwimSound() { return null; }
    protected SoundEvent getSwimSplashSound() { return null; }
    protected SoundEvent getSwimHighSpeedSplashSound() { return null; }

    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) { return false; }
    /**
     * Only removal makes an entity invulnerable here; Minecraft also checks the invulnerable flag,
     * damage type tags and creative players.
     */
    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) { return isRemoved(); }
    public boolean causeFallDamage(double distance, float multiplier, DamageSource source) { return false; }

    public InteractionResult interact(Player player, InteractionHand hand, Vec3 location) {
        return InteractionResult.PASS;
    }

    public @Nullable ItemStack getPickResult() { return null; }

    /**
     * No pickup delay is set and the item spawns at the feet, unlike Minecraft, which sets a
     * default pickup delay.
     */
    public @Nullable ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack) {
        if (stack.isEmpty()) return null;
        ItemEntity item = new ItemEntity(level, getX(), getY(), getZ(), stack);
        level.addFreshEntity(item);
        return item;
    }

    public enum RemovalReason {
        KILLED(true), DISCARDED(true), UNLOADED_TO_CHUNK(false), UNLOADED_WITH_PLAYER(false), CHANGED_DIMENSION(false);

        private final boolean destroy;

        RemovalReason(boolean destroy) {
            this.destroy = destroy;
        }

        public boolean shouldDestroy() { return destroy; }
    }
}
