/*
 * Drives a spellcasting creature that strikes in melee when a visible target is in reach, and
 * otherwise charges and then fires a magic bolt from its staff. Two synced game-time stamps record
 * when the charge began and when the last bolt left, so the server and the client both derive
 * casting state and animation ages from them; a negative stamp means idle. A priority-1 goal calls
 * castControl every tick while a valid target exists. Goal stop, aiStep checks and applied damage
 * all go through cancelCast, which clears the locked target and delays the next attempt. Most
 * sounds come from DarkMagicianGirlSounds, pitched up for babies.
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

public final class DarkMagicianGirlEntity extends DuelCreature implements StaffMagicCaster {
    /**
     * Game time when the current charge began, or -1000 while not charging; casting() tests only
     * whether it is non-negative.
     */
    private static final EntityDataAccessor<Long> CAST = SynchedEntityData.defineId(
            DarkMagicianGirlEntity.class, EntityDataSerializers.LONG);
    /**
     * Game time of the last bolt release. The -1000 default gives a new entity a releaseAge of at
     * least 1000 ticks, because game time starts at 0.
     */
    private static final EntityDataAccessor<Long> RELEASE = SynchedEntityData.defineId(
            DarkMagicianGirlEntity.class, EntityDataSerializers.LONG);
    /**
     * Earliest game time a new charge may start: 20 ticks out after an interrupted charge,
     * COOLDOWN_TICKS out after a release.
     */
    private long nextCast;
    /**
     * Target locked in when the charge began; the charge continues only while getTarget() is still
     * this entity.
     */
    private LivingEntity castingTarget;
    /**
     * Countdown to the next moveTo, reset to 10 after each path request, so the route is
     * recomputed at most every 10 ticks while chasing.
     */
    private int repath;
    /**
     * Resting state from the previous server tick, compared in aiStep to play the sit or rise
     * sound once per change.
     */
    private boolean restingLastTick;

    public DarkMagicianGirlEntity(EntityType<? extends DarkMagicianGirlEntity> type, Level level) {
        super(type, level, CreatureKind.DARK_MAGICIAN_GIRL);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder data) {
        super.defineSynchedData(data);
        data.define(CAST, -1_000L);
        data.define(RELEASE, -1_000L);
    }

    @Override
    public boolean casting() {
        return entityData.get(CAST) >= 0L;
    }

    @Override
    public float castAge(float partial) {
        // Ticks since the charge began, smoothed by the partial tick: CAST 100 at game time 112
        // with partial 0.5 gives 12.5.
        return casting() ? level().getGameTime() - entityData.get(CAST) + partial : -1F;
    }

    @Override
    public float releaseAge(float partial) {
        // This keeps counting after each release without a casting() guard; castControl compares
        // it with RECOVERY_TICKS to block melee, forced turning and new charges right after a
        // shot.
        return level().getGameTime() - entityData.get(RELEASE) + partial;
    }

    @Override
    public Vec3 staffPosition() {
        // The muzzle offset depends on baby size, body yaw and scale; castControl uses this point
        // as the bolt's spawn origin and as the end of its obstruction ray.
        return position().add(DarkMagicCasting.girlMuzzle(isBaby(), yBodyRot, getScale()));
    }

    @Override
    public SoundEvent chargeSound() {
        return DarkMagicianGirlSounds.CHARGE;
    }

    /**
     * Null is rejected. A target counts only while it is alive, not removed and in this same
     * level, and, for players, in neither creative nor spectator mode.
     */
    private boolean valid(LivingEntity target) {
        return target != null && target.isAlive() && !target.isRemoved()
                && target.level() == level() && (!(target instanceof Player player)
                        || !player.isCreative() && !player.isSpectator());
    }

    /**
     * Only an active charge sets the 20-tick retry delay, so calling this while idle never
     * shortens or extends a cooldown set by a release; the locked target is cleared either way.
     */
    private void cancelCast() {
        if (casting()) {
            entityData.set(CAST, -1_000L);
            nextCast = level().getGameTime() + 20L;
        }
        castingTarget = null;
    }

    @Override
    protected void registerGoals() {
        super.registerGoals();
        // The MOVE and LOOK flags stop other goals from steering or turning the creature while
        // this one runs.
        goalSelector.addGoal(1, new Goal() {
            {
                setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
            }

            @Override
            public boolean canUse() {
                return isAlive() && !isResting() && valid(getTarget());
            }

            @Override
            public boolean requiresUpdateEveryTick() {
                return true;
            }

            @Override
            public void start() {
                repath = 0;
                setAggressive(true);
            }

            @Override
            public void stop() {
                cancelCast();
                getNavigation().stop();
                setAggressive(false);
            }

            @Override
            public void tick() {
                castControl();
            }
        });
    }

    @Override
    public void aiStep() {
        if (isNoAi() || !isAlive()) {
            cancelMelee();
        }
        super.aiStep();
        // Server only. A charge is dropped when AI is off, the creature is dead, or the locked
        // target has become invalid or is no longer the current target, even when the goal itself
        // isn't running.
        if (level() instanceof ServerLevel && (isNoAi() || !isAlive()
                || casting() && (!valid(castingTarget) || castingTarget != getTarget()))) {
            cancelCast();
        }
        if (level() instanceof ServerLevel && isAlive()) {
            // Fires on each transition: false to true plays SIT, true to false plays RISE, at
            // pitch 1.08 for babies.
            if (restingLastTick != isResting()) {
                playSound(isResting() ? DarkMagicianGirlSounds.SIT : DarkMagicianGirlSounds.RISE,
                        0.5F, isBaby() ? 1.08F : 1.0F);
            }
            restingLastTick = isResting();
        }
    }

    @Override
    public void beginGesture() {
        // Idle gestures are suppressed while charging or while any target is set.
        if (!casting() && getTarget() == null) {
            super.beginGesture();
        }
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        // Every melee attempt, inherited paths included, is refused while charging, within the
        // recovery window after a release, or without line of sight.
        return !casting() && releaseAge(0F) >= DarkMagicCasting.RECOVERY_TICKS && hasLineOfSight(target)
                && super.doHurtTarget(level, target);
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        // Only damage that was actually applied interrupts a charge.
        boolean applied = super.hurtServer(level, source, damage);
        if (applied) {
            cancelCast();
        }
        return applied;
    }

    private void castControl() {
        if (!(level() instanceof ServerLevel server)) {
            return;
        }
        LivingEntity target = getTarget();
        // Clearing the target makes canUse fail on its next check, which ends the goal.
        if (!valid(target)) {
            setTarget(null);
            cancelCast();
            return;
        }

        double distance = distanceToSqr(target);
        boolean visible = hasLineOfSight(target);
        // Facing is forced only once recovery ends. atan2(-dx, dz) turns the horizontal offset
        // into yaw: a target due +z gives 0 degrees, and one due -x gives 90.
        if (releaseAge(0F) >= DarkMagicCasting.RECOVERY_TICKS) {
            Vec3 delta = target.position().subtract(position());
            setYRot((float) Math.toDegrees(Math.atan2(-delta.x, delta.z)));
            yBodyRot = getYRot();
            getLookControl().setLookAt(target, 30F, 30F);
        }
        // The branches run in priority order: melee, hold while a swing plays, advance a charge,
        // wait out recovery, start a charge in range, or path toward the target.
        if (canReach(target) && visible) {
            cancelCast();
            getNavigation().stop();
            repath = 0;
            doHurtTarget(server, target);
        } else if (attackAge(0F) < ATTACK_TICKS) {
            getNavigation().stop();
        } else if (casting()) {
            getNavigation().stop();
            // Cuts horizontal momentum to a quarter each tick but keeps vertical motion, so the
            // caster settles in place and can still fall.
            setDeltaMovement(getDeltaMovement().multiply(0.25, 1.0, 0.25));
            // A charge survives out to 32 blocks (1024 is 32 squared), but one only starts within
            // 26 (676 is 26 squared), so slight drift doesn't break it.
            if (target != castingTarget || distance > 1_024D || !visible) {
                cancelCast();
            } else if (castAge(0F) >= DarkMagicCasting.CHARGE_TICKS) {
                Vec3 origin = staffPosition();
                // Casts a ray from the eyes to the muzzle; if any block collider lies between
                // them, the charge is cancelled rather than spawning the bolt past that block.
                BlockHitResult obstruction = level().clip(new ClipContext(
                        getEyePosition(), origin, ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.NONE, this));
                if (obstruction.getType() != HitResult.Type.MISS) {
                    cancelCast();
                    return;
                }
                DarkMagicBolt bolt = new DarkMagicBolt(ModCreatures.DARK_MAGIC_BOLT, level());
                bolt.setOwner(this);
                bolt.setPos(origin);
                // Velocity is the unit vector from the muzzle to the centre of the target's
                // hitbox, scaled to 0.85 blocks per tick.
                bolt.setDeltaMovement(target.getBoundingBox().getCenter().subtract(origin)
                        .normalize().scale(0.85D));
                server.addFreshEntity(bolt);
                // Stamping RELEASE restarts releaseAge from 0 and opens the recovery window. CAST
                // is cleared here directly, so the full COOLDOWN_TICKS applies instead of
                // cancelCast's 20 ticks.
                entityData.set(RELEASE, level().getGameTime());
                entityData.set(CAST, -1_000L);
                castingTarget = null;
                nextCast = level().getGameTime() + DarkMagicCasting.COOLDOWN_TICKS;
                playSound(DarkMagicianGirlSounds.MAGIC, 0.85F,
                        isBaby() ? 1.08F : 1.0F);
            }
        } else if (releaseAge(0F) < DarkMagicCasting.RECOVERY_TICKS) {
            getNavigation().stop();
        } else if (distance <= 676D && visible) {
            getNavigation().stop();
            // In range but still cooling down, the creature waits in place.
            if (level().getGameTime() >= nextCast) {
                castingTarget = target;
                entityData.set(CAST, level().getGameTime());
            }
        } else if (--repath <= 0) {
            repath = 10;
            getNavigation().moveTo(target, 1.1D);
        }
    }

    @Override
    protected void onMeleeHit() {
        playSound(DarkMagicianGirlSounds.MELEE, 0.65F, isBaby() ? 1.08F : 1.0F);
    }

    @Override
    protected float getSoundVolume() {
        return 0.75F;
    }

    @Override
    public Fallsounds getFallSounds() {
        // A short fall plays the step sound, and a long fall plays this kind's hurt sound.
        return new Fallsounds(DarkMagicianGirlSounds.STEP,
                CreatureSounds.get(kind(), "hurt"));
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        // No steps while airborne, resting or in water, where the swim sound plays instead.
        if (onGround() && !isResting() && !isInWater()) {
            playSound(DarkMagicianGirlSounds.STEP, 0.48F, isBaby() ? 1.08F : 1.0F);
        }
    }

    @Override
    protected void playSwimSound(float volume) {
        // Swim volume is capped at 0.65 however hard the creature splashes.
        playSound(DarkMagicianGirlSounds.SWIM, Math.min(0.65F, volume),
                isBaby() ? 1.08F : 1.0F);
    }

    @Override
    protected SoundEvent getSwimSound() {
        return DarkMagicianGirlSounds.SWIM;
    }

    @Override
    protected SoundEvent getSwimSplashSound() {
        return DarkMagicianGirlSounds.SWIM;
    }

    @Override
    protected SoundEvent getSwimHighSpeedSplashSound() {
        return DarkMagicianGirlSounds.SWIM;
    }
}
