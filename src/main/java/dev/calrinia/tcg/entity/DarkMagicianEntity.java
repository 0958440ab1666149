/*
 * A staff-casting creature whose priority-1 goal runs castControl each tick while it is alive, not
 * resting and has a target. castControl validates the target and faces it once recovery ends. It
 * melees when the target is reachable and visible, and otherwise charges for CHARGE_TICKS while
 * standing still, then fires a DarkMagicBolt from the staff tip. If it is out of range or sight,
 * it walks toward the target. Charge start and release are stored as synced game times so clients
 * can derive castAge and releaseAge. Damage, target loss or disabled AI abort a charge through
 * cancelCast.
 */
package dev.calrinia.tcg.entity;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class DarkMagicianEntity extends DuelCreature implements StaffMagicCaster {

    /**
     * Game time the current charge began, or -1000 when not charging; casting tests its sign.
     */
    private static final EntityDataAccessor<Long> CAST =
        SynchedEntityData.defineId(DarkMagicianEntity.class, EntityDataSerializers.LONG);
    /**
     * Game time of the last bolt; the -1000 default makes recovery count as already over.
     */
    private static final EntityDataAccessor<Long> RELEASE =
        SynchedEntityData.defineId(DarkMagicianEntity.class, EntityDataSerializers.LONG);

    /**
     * Earliest game time a new charge may start: 20 ticks after a cancelled charge, 55 after a
     * release.
     */
    private long nextCast;
    /**
     * Target locked when the charge began; a different current target aborts the charge.
     */
    private LivingEntity castingTarget;
    /**
     * Previous tick's resting state, used to play the sit or rise sound only on a change.
     */
    private boolean restingLastTick;

    public DarkMagicianEntity(EntityType<? extends DarkMagicianEntity> type, Level level) {
        super(type, level, CreatureKind.DARK_MAGICIAN);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder data) {
        super.defineSynchedData(data);
        data.define(CAST, -1000L);
        data.define(RELEASE, -1000L);
    }

    @Override
    public float castAge(float partial) {
        return entityData.get(CAST) < 0L
            ? -1.0F
            : level().getGameTime() - entityData.get(CAST) + partial;
    }

    @Override
    public float releaseAge(float partial) {
        // No sign check, unlike castAge: with the -1000 default at game time 0 this returns 1000.
        return level().getGameTime() - entityData.get(RELEASE) + partial;
    }

    @Override
    public boolean casting() {
        return entityData.get(CAST) >= 0L;
    }

    @Override
    public Vec3 staffPosition() {
        return position().add(DarkMagicCasting.muzzle(isBaby(), yBodyRot, getScale()));
    }

    @Override
    protected void registerGoals() {
        super.registerGoals();
        // MOVE and LOOK flags keep lower-priority goals that need movement or looking from running
        // alongside this one.
        goalSelector.addGoal(1, new Goal() {
            {
                setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
            }

            @Override
            public boolean canUse() {
                return isAlive()
                    && !isResting()
                    && getTarget() != null;
            }

            @Override
            public boolean requiresUpdateEveryTick() {
                // Charge and recovery are compared tick by tick, so the goal must not be ticked
                // less often.
                return true;
            }

            @Override
            public void tick() {
                castControl();
            }

            @Override
            public void stop() {
                // Leaving the goal drops any charge and stops pathing.
                cancelCast();
                getNavigation().stop();
            }
        });
    }

    /**
     * Creative and spectator players are never valid targets.
     */
    private boolean valid(LivingEntity entity) {
        return entity != null
            && entity.isAlive()
            && !entity.isRemoved()
            && entity.level() == level()
            && (!(entity instanceof Player player) || (!player.isCreative() && !player.isSpectator()));
    }

    private void cancelCast() {
        if (casting()) {
            entityData.set(CAST, -1000L);
            // Only an interrupted charge delays the next one by 20 ticks; cancelling while idle
            // just clears the locked target.
            nextCast = level().getGameTime() + 20L;
        }
        castingTarget = null;
    }

    @Override
    public void aiStep() {
        // No melee may continue while the AI is off or the creature is dead.
        if (isNoAi() || !isAlive()) {
            cancelMelee();
        }
        super.aiStep();
        if (level() instanceof ServerLevel) {
            if (isNoAi() || !isAlive()
                || (casting() && (!valid(castingTarget) || castingTarget != getTarget()))) {
                cancelCast();
            }
            if (isAlive() && restingLastTick != isResting()) {
                playSound(isResting() ? DarkMagicianSounds.SIT : DarkMagicianSounds.RISE, 0.48F, 1.0F);
            }
            restingLastTick = isResting();
            if (isAlive() && isInWater() && !onGround()
                && getDeltaMovement().lengthSqr() > 1.0E-3D && tickCount % 22 == 0) {
                playSound(DarkMagicianSounds.SWIM, 0.42F, 1.0F);
            }
        }
    }

    /** Idle gestures only while neither casting nor holding a target. */
    @Override
    public void beginGesture() {
        if (!casting() && getTarget() == null) {
            super.beginGesture();
        }
    }

    /** Melee only outside a cast and its recovery, and only with line of sight. */
    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        // Example: with a bolt released at tick 100, melee is allowed from tick 112.
        return !casting() && releaseAge(0.0F) >= DarkMagicCasting.RECOVERY_TICKS
            && hasLineOfSight(target) && super.doHurtTarget(level, target);
    }
    @Override protected void playMeleeStartSound() {}
    @Override protected void onMeleeHit() { playSound(DarkMagicianSounds.MELEE, 0.65F, isBaby() ? 1.12F : 1.0F); }
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        boolean applied = super.hurtServer(level, source, damage);
        // Any applied damage interrupts a charge.
        if (applied) cancelCast();
        return applied;
    }
    @Override public Fallsounds getFallSounds() {
        return new Fallsounds(DarkMagicianSounds.STEP, CreatureSounds.get(CreatureKind.DARK_MAGICIAN, "hurt"));
    }
    @Override protected void playStepSound(BlockPos position, BlockState state) {
        if (onGround() && !isResting()) playSound(DarkMagicianSounds.STEP, 0.45F, isBaby() ? 1.12F : 1.0F);
    }
    @Override protected void playSwimSound(float volume) { playSound(DarkMagicianSounds.SWIM, Math.min(0.55F, volume), 1.0F); }
    @Override protected SoundEvent getSwimSound() { return DarkMagicianSounds.SWIM; }
    @Override protected SoundEvent getSwimSplashSound() { return DarkMagicianSounds.SWIM; }
    @Override protected SoundEvent getSwimHighSpeedSplashSound() { return DarkMagicianSounds.SWIM; }

    private void castControl() {
        if (!(level() instanceof ServerLevel server)) return;
        LivingEntity target = getTarget();
        if (!valid(target)) {
            // Clearing the target also makes the goal's canUse false on the next check.
            setTarget(null);
            cancelCast();
            return;
        }

        double distanceSq = distanceToSqr(target);
        boolean sight = hasLineOfSight(target);
        Vec3 toTarget = target.position().subtract(position());
        if (releaseAge(0.0F) >= DarkMagicCasting.RECOVERY_TICKS) {
            // Face the target once the recovery from the last bolt is over.
            setYRot((float) Math.toDegrees(Math.atan2(-toTarget.x, toTarget.z)));
            yBodyRot = getYRot();
            getLookControl().setLookAt(target, 30.0F, 30.0F);
        }
        // Melee takes priority over casting and aborts any charge in progress.
        if (canReach(target) && sight) {
            if (casting()) cancelCast();
            getNavigation().stop();
            doHurtTarget(server, target);
            return;
        }
        // Holds still until attackAge reaches 24 ticks (RECOVERY_TICKS + 12).
        if (attackAge(0.0F) < DarkMagicCasting.RECOVERY_TICKS + 12) {
            getNavigation().stop();
            return;
        }

        if (casting()) {
            getNavigation().stop();
            // Horizontal velocity is cut to a quarter each tick while charging; vertical motion is
            // kept.
            setDeltaMovement(getDeltaMovement().multiply(0.25, 1.0, 0.25));
            // The charge breaks on a target change, on loss of sight, or beyond 32 blocks (1024
            // squared).
            if (target != castingTarget || distanceSq > 32.0 * 32.0 || !sight) {
                cancelCast();
            } else if (castAge(0.0F) >= DarkMagicCasting.CHARGE_TICKS) {
                Vec3 muzzle = staffPosition();
                // A block between the eyes and the staff tip aborts the shot, which pushes the
                // next try 20 ticks out.
                BlockHitResult block = level().clip(new ClipContext(getEyePosition(), muzzle,
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
                if (block.getType() != HitResult.Type.MISS) {
                    cancelCast();
                    return;
                }
                DarkMagicBolt bolt = new DarkMagicBolt(ModCreatures.DARK_MAGIC_BOLT, level());
                // The owner is set before spawning so the bolt's damage and colour flag are
                // settled.
                bolt.setOwner(this);
                bolt.setPos(muzzle);
                // Aimed at the target's bounding-box centre; the bolt keeps this 0.85
                // blocks-per-tick velocity.
                Vec3 fireDirection = target.getBoundingBox().getCenter().subtract(muzzle).normalize();
                bolt.setDeltaMovement(fireDirection.scale(0.85));
                server.addFreshEntity(bolt);
                entityData.set(RELEASE, level().getGameTime());
                entityData.set(CAST, -1000L);
                castingTarget = null;
                // Example: released at tick 1000, recovery ends at 1012 and the next charge may
                // start at 1055.
                nextCast = level().getGameTime() + DarkMagicCasting.COOLDOWN_TICKS;
                playSound(CreatureSounds.get(kind(), "attack"), 0.95F, 1.0F);
            }
            return;
        }

        if (releaseAge(0.0F) < DarkMagicCasting.RECOVERY_TICKS) {
            getNavigation().stop();
            return;
        }
        // Charging starts within 26 blocks (676 squared) but continues out to 32, so small
        // retreats do not break it.
        if (distanceSq <= 26.0 * 26.0 && sight) {
            getNavigation().stop();
            if (level().getGameTime() >= nextCast) {
                castingTarget = target;
                entityData.set(CAST, level().getGameTime());
            }
        } else if (tickCount % 10 == 0 || getNavigation().isDone()) {
            getNavigation().moveTo(target, 1.10);
        }
    }
}
