/*
 * Dragon whose movement comes from one goal, FlightControl, which picks a destination each tick:
 * the target while fighting, the floor beneath while landing to rest, or a random point a few
 * blocks above ground while wandering. fight runs the breath attack from synced data: CHARGE holds
 * the game tick a charge began (negative when idle), BEAM the tick the last beam fired, and AIM
 * and BEAM_END the points clients draw. The server fields nextBreath and breathTarget gate a new
 * charge and bind it to one target, and aiStep cancels it when that target changes or turns
 * invalid. fold and foldO step every tick for the wing-folding pose.
 */
package dev.calrinia.tcg.entity;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * Flies under its own controller: it hovers to charge its breath at the target, bites between breaths,
 * and lands to rest with its wings folded.
 */
public final class BlueEyesDragon extends DuelCreature {
    /**
     * Times are in game ticks: a charge lasts 100 ticks before it fires, the beam blocks bites for
     * 12, and the next charge waits 80 after firing; BREATH_RANGE is in blocks and is compared
     * squared (1600).
     */
    public static final int CHARGE_TICKS = 100;
    public static final int BEAM_TICKS = 12;
    public static final int COOLDOWN_TICKS = 80;
    public static final double BREATH_RANGE = 40.0;

    private static final EntityDataAccessor<Long> CHARGE =
            SynchedEntityData.defineId(BlueEyesDragon.class, EntityDataSerializers.LONG);
    private static final EntityDataAccessor<Long> BEAM =
            SynchedEntityData.defineId(BlueEyesDragon.class, EntityDataSerializers.LONG);
    private static final EntityDataAccessor<Vector3fc> AIM =
            SynchedEntityData.defineId(BlueEyesDragon.class, EntityDataSerializers.VECTOR3);
    private static final EntityDataAccessor<Vector3fc> BEAM_END =
            SynchedEntityData.defineId(BlueEyesDragon.class, EntityDataSerializers.VECTOR3);

    private long nextBreath;
    private LivingEntity breathTarget;
    private float fold;
    private float foldO;

    public BlueEyesDragon(EntityType<? extends BlueEyesDragon> type, Level level) {
        super(type, level, CreatureKind.BLUE_EYES);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder data) {
        super.defineSynchedData(data);
        // A start tick of -1000 makes CHARGE read as idle and BEAM as long past, so beamAge begins
        // at game time plus 1000, well over BEAM_TICKS, and bites are allowed from the start.
        data.define(CHARGE, -1000L);
        data.define(BEAM, -1000L);
        data.define(AIM, new Vector3f());
        data.define(BEAM_END, new Vector3f());
    }

    public boolean charging() {
        return entityData.get(CHARGE) >= 0L;
    }

    /** Negative while not charging. */
    public float chargeAge(float partial) {
        // Counts from the synced start tick, plus partial for smooth rendering: started at 500,
        // now 560, partial 0.5 gives 60.5.
        return charging() ? level().getGameTime() - entityData.get(CHARGE) + partial : -1.0F;
    }

    public float beamAge(float partial) {
        return level().getGameTime() - entityData.get(BEAM) + partial;
    }

    public Vec3 beamEnd() {
        return new Vec3(entityData.get(BEAM_END));
    }

    public Vec3 breathAim() {
        return new Vec3(entityData.get(AIM));
    }

    public Vec3 mouthPosition() {
        float scale = getScale() * getAgeScale();
        double yaw = Math.toRadians(yBodyRot);
        // Mouth is 1.9 blocks ahead along the body yaw and 2.3 up, both times the scale and age
        // scale; at yaw 0 (facing +z) and scale 1 that is (0, 2.3, 1.9) from the feet.
        return position().add(-Math.sin(yaw) * 1.9 * scale, 2.3 * scale, Math.cos(yaw) * 1.9 * scale);
    }

    /** 1 with the wings folded on the ground, 0 in flight. */
    public float groundFold(float partial) {
        return Mth.lerp(partial, foldO, fold);
    }

    @Override
    protected boolean customFlightController() {
        return true;
    }

    /** Once down for a rest it walks, until it rests or takes off again. */
    @Override
    public boolean airborneMotion() {
        return super.airborneMotion() && !(landingForRest() && onGround());
    }

    @Override
    public void tick() {
        super.tick();
        foldO = fold;
        // fold moves 0.1 per tick toward 1 on the ground or resting and toward 0 otherwise, so a
        // full fold takes 10 ticks; foldO keeps the last value for groundFold to interpolate.
        fold = Mth.clamp(fold + (onGround() || isResting() ? 0.1F : -0.1F), 0.0F, 1.0F);
    }

    @Override
    protected void registerGoals() {
        super.registerGoals();
        // Priority 0 is the highest, and with the MOVE and LOOK flags this goal keeps later goals
        // that need those flags from running beside it.
        goalSelector.addGoal(0, new FlightControl());
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Server only: a charge is dropped when AI is off, the dragon dies, the current target is
        // not the one the charge began on, or that target is no longer valid.
        if (level() instanceof ServerLevel && charging()
                && (isNoAi() || !isAlive() || breathTarget != getTarget() || !valid(breathTarget))) {
            cancelBreath();
        }
        // A flap every 20 ticks while airborne, higher pitched for a baby.
        if (airborneMotion() && tickCount % 20 == 0) {
            playSound(BlueEyesSounds.FLAP, 0.9F, isBaby() ? 1.3F : 1.0F);
        }
    }

    @Override
    public void beginGesture() {
        // Gestures play only when idle: not charging and with no target.
        if (!charging() && getTarget() == null) {
            super.beginGesture();
        }
    }

    /** No bite while charging or while the beam still burns. */
    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        // The superclass attack runs only after both checks pass, so a blocked bite deals no
        // damage and returns false.
        return !charging() && beamAge(0.0F) >= BEAM_TICKS && super.doHurtTarget(level, target);
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        if (onGround() && !isResting()) {
            playSound(BlueEyesSounds.STEP, 0.7F, isBaby() ? 1.3F : 1.0F);
        }
    }

    private boolean valid(LivingEntity target) {
        // Dead, removed or other-level targets fail, and creative or spectator players are never
        // valid.
        return target != null && target.isAlive() && !target.isRemoved() && target.level() == level()
                && (!(target instanceof Player player) || !player.isCreative() && !player.isSpectator());
    }

    private void cancelBreath() {
        // Only an actual charge sets the 20-tick wait before the next; breathTarget is cleared
        // either way.
        if (charging()) {
            entityData.set(CHARGE, -1000L);
            nextBreath = level().getGameTime() + 20L;
        }
        breathTarget = null;
    }

    /** Charges at a target in range and sight and fires when charged; answers where to fly. */
    private Vec3 fight(ServerLevel level, LivingEntity target) {
        Vec3 aim = target.getBoundingBox().getCenter();
        boolean inRange = hasLineOfSight(target) && distanceToSqr(target) <= BREATH_RANGE * BREATH_RANGE;
        // A bite beats the breath: a reachable, visible target cancels any charge and is bitten,
        // and the dragon keeps flying at it through the final return.
        if (canReach(target) && hasLineOfSight(target)) {
            cancelBreath();
            doHurtTarget(level, target);
        } else if (charging()) {
            entityData.set(AIM, aim.toVector3f());
            if (!inRange) {
                cancelBreath();
            } else if (chargeAge(0.0F) >= CHARGE_TICKS) {
                Vec3 end = BlueEyesBreath.fire(level, this, mouthPosition(), aim);
                entityData.set(BEAM_END, end.toVector3f());
                entityData.set(BEAM, level.getGameTime());
                entityData.set(CHARGE, -1000L);
                breathTarget = null;
                nextBreath = level.getGameTime() + COOLDOWN_TICKS;
                playSound(BlueEyesSounds.BREATH, 3.0F, isBaby() ? 1.3F : 1.0F);
            }
            return position();
        } else if (inRange && beamAge(0.0F) >= BEAM_TICKS && level.getGameTime() >= nextBreath) {
            breathTarget = target;
            entityData.set(AIM, aim.toVector3f());
            entityData.set(CHARGE, level.getGameTime());
            return position();
        }
        // Otherwise flies at the target, 0.45 above whichever is higher, the target's feet or the
        // floor under it, so it never aims below ground.
        return new Vec3(target.getX(), Math.max(floor(target.blockPosition()), target.getY()) + 0.45, target.getZ());
    }

    private double floor(BlockPos start) {
        BlockPos.MutableBlockPos p = start.mutable();
        // Scans down at most 48 blocks and never below the level's bottom, stopping at the first
        // block with a collision shape or any fluid, so water counts as floor; ground at 64 from
        // start 70 returns 65, and with no hit it returns one above the limit.
        int min = Math.max(level().getMinY(), start.getY() - 48);
        while (p.getY() > min && level().getBlockState(p).getCollisionShape(level(), p).isEmpty()
                && level().getFluidState(p).isEmpty()) {
            p.move(0, -1, 0);
        }
        return p.getY() + 1;
    }

    private final class FlightControl extends Goal {
        private Vec3 destination = Vec3.ZERO;
        private int wanderTicks;

        FlightControl() {
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            // Runs whenever the dragon is not resting.
            return !isResting();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void tick() {
            // Goals tick only on the server, so the cast holds.
            ServerLevel level = (ServerLevel) level();
            LivingEntity target = getTarget();
            if (valid(target)) {
                destination = fight(level, target);
            } else if (landingForRest()) {
                // Fluid under the landing spot abandons the rest landing; on the ground it tries
                // to rest, cancelling on failure, and returns without steering; otherwise it aims
                // 0.08 below the floor top so it touches down.
                double floor = floor(blockPosition());
                if (!level.getFluidState(BlockPos.containing(getX(), floor - 1.0, getZ())).isEmpty()) {
                    cancelRestLanding();
                } else if (onGround()) {
                    if (!tryBeginRest()) {
                        cancelRestLanding();
                    }
                    return;
                }
                destination = new Vec3(getX(), floor - 0.08, getZ());
            } else if (--wanderTicks <= 0 || distanceToSqr(destination) < 2.0) {
                wanderTicks = 100 + random.nextInt(100);
                double x = getX() + (random.nextDouble() - 0.5) * 14.0;
                double z = getZ() + (random.nextDouble() - 0.5) * 14.0;
                double floor = floor(BlockPos.containing(x, getY() + 4.0, z));
                destination = new Vec3(x, Math.min(level.getMaxY() - getBbHeight() - 1.0,
                        floor + 5.0 + random.nextDouble() * 2.0), z);
            }
            Vec3 wish = destination.subtract(position());
            // Near the destination (0.03 blocks when landing, 0.8 otherwise) the wanted speed is
            // zero to stop jitter; otherwise it is 0.18, or 0.29 whenever a target is set.
            Vec3 desired = wish.length() < (landingForRest() ? 0.03 : 0.8) ? Vec3.ZERO
                    : wish.normalize().scale(target == null ? 0.18 : 0.29);
            // Tests the box moved five steps ahead; if that would collide, except while landing,
            // it climbs straight up and forces a new wander point next tick.
            if (!landingForRest() && !level.noCollision(BlueEyesDragon.this, getBoundingBox().move(desired.scale(5.0)))) {
                desired = new Vec3(0.0, 0.18, 0.0);
                wanderTicks = 0;
            }
            // Velocity eases 13% of the way toward the wanted vector each tick instead of snapping
            // to it.
            setDeltaMovement(getDeltaMovement().lerp(desired, 0.13));
            Vec3 facing = valid(target) ? target.position().subtract(position()) : desired;
            if (facing.horizontalDistanceSqr() > 0.001) {
                // Yaw turns 12% of the remaining angle per tick; a nearly vertical or zero vector
                // is skipped so yaw does not jump.
                setYRot(Mth.rotLerp(0.12F, getYRot(), (float) (Mth.atan2(-facing.x, facing.z) * Mth.RAD_TO_DEG)));
                yBodyRot = getYRot();
            }
            if (valid(target)) {
                getLookControl().setLookAt(target, 20.0F, 20.0F);
            }
        }

        @Override
        public void stop() {
            // Stopping, for example when the dragon rests, drops any charge.
            cancelBreath();
        }
    }
}
