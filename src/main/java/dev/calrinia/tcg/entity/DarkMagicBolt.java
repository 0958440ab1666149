/*
 * A gravity-free magic projectile that moves by adding its velocity to its position each tick. On
 * the server it tests its movement vector for hits, stops at the hit point, records the impact
 * game time in synced data and deals indirect magic damage to an entity it strikes directly. It
 * then sets off a smoke burst that hurts no entity, adds no knockback and leaves blocks intact.
 * After impact it stays for about ten ticks so clients can time the burst through impactAge, and a
 * bolt that never hits is discarded after 75 ticks of flight.
 */
package dev.calrinia.tcg.entity;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.random.WeightedList;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.EntityBasedExplosionDamageCalculator;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Magic projectile fired from a staff; it flies without gravity and bursts harmlessly for blocks
 * and bystanders, damaging only the entity it hits directly.
 */
public final class DarkMagicBolt extends Projectile {

    /**
     * Damage used when the owner is not a DuelCreature; otherwise the owner's ageScaledDamage is
     * applied to this base.
     */
    public static final float ADULT_DAMAGE = 12.0F;
    /**
     * Power passed to server.explode at impact; the calculator below blocks entity damage and
     * knockback, so it only sizes the burst.
     */
    public static final float BLOCK_IMPACT_POWER = 2.0F;

    /**
     * Game time of impact, synced so clients can compute impactAge; negative means the bolt has
     * not hit yet.
     */
    private static final EntityDataAccessor<Long> IMPACT =
        SynchedEntityData.defineId(DarkMagicBolt.class, EntityDataSerializers.LONG);
    /**
     * Synced flag choosing the impact sound and exposed through pinkMagic; set in setOwner from
     * the owner's type.
     */
    private static final EntityDataAccessor<Boolean> PINK =
        SynchedEntityData.defineId(DarkMagicBolt.class, EntityDataSerializers.BOOLEAN);

    /**
     * Flight ticks counted only before impact; once it exceeds 75 the bolt is discarded.
     */
    private int lifetime;
    private float attackDamage = ADULT_DAMAGE;

    public DarkMagicBolt(EntityType<? extends DarkMagicBolt> type, Level level) {
        super(type, level);
        setNoGravity(true);
    }

    @Override
    public void setOwner(@Nullable Entity owner) {
        super.setOwner(owner);
        // Damage is fixed when the owner is assigned, so an owner set later recomputes it.
        attackDamage = owner instanceof DuelCreature creature
            ? creature.ageScaledDamage(ADULT_DAMAGE)
            : ADULT_DAMAGE;
        entityData.set(PINK, owner instanceof DarkMagicianGirlEntity);
    }

    public float attackDamage() { return attackDamage; }

    public boolean pinkMagic() { return entityData.get(PINK); }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder data) {
        // -1000 is below zero, so impactAge reports -1 until a hit stores the real game time.
        data.define(IMPACT, -1000L);
        data.define(PINK, false);
    }

    /** Negative before impact; afterwards the ticks elapsed since impact. */
    public float impactAge(float partial) {
        // Example: impact stored at time 500, current time 503, partial 0.5 gives 3.5.
        return entityData.get(IMPACT) < 0L
            ? -1.0F
            : level().getGameTime() - entityData.get(IMPACT) + partial;
    }

    @Override
    public void tick() {
        super.tick();
        // After impact the bolt neither moves nor hit-tests; the server discards it once more than
        // 9 ticks have passed, e.g. impact at 500 is removed at 510.
        if (impactAge(0.0F) >= 0.0F) {
            if (impactAge(0.0F) > 9.0F && !level().isClientSide()) {
                discard();
            }
            return;
        }

        lifetime++;
        if (lifetime > 75) {
            if (!level().isClientSide()) discard();
            return;
        }

        // Hit detection runs only on the server; clients just advance the position below.
        if (level() instanceof ServerLevel server) {
            HitResult hit = ProjectileUtil.getHitResultOnMoveVector(
                this, entity -> canHitEntity(entity) && entity != getOwner());
            if (hit.getType() != HitResult.Type.MISS) {
                // Snapping to the hit point and zeroing velocity keeps the bolt and its burst
                // where it struck.
                setPos(hit.getLocation());
                setDeltaMovement(Vec3.ZERO);
                entityData.set(IMPACT, level().getGameTime());
                if (hit instanceof EntityHitResult entityHit) {
                    // Only the directly hit entity takes damage; the explosion below is kept
                    // harmless by its calculator.
                    entityHit.getEntity().hurtServer(
                        server,
                        damageSources().indirectMagic(this, getOwner()),
                        attackDamage
                    );
                }
                server.explode(
                    this,
                    null,
                    new EntityBasedExplosionDamageCalculator(this) {
                        @Override public boolean shouldDamageEntity(Explosion explosion, Entity entity) { return false; }
                        @Override public float getKnockbackMultiplier(Entity entity) { return 0.0F; }
                    },
                    getX(), getY(), getZ(),
                    BLOCK_IMPACT_POWER,
                    false,
                    Level.ExplosionInteraction.NONE,
                    ParticleTypes.SMOKE,
                    ParticleTypes.SMOKE,
                    WeightedList.of(),
                    Holder.direct(pinkMagic() ? DarkMagicianGirlSounds.IMPACT : DarkMagicianSounds.IMPACT)
                );
                // Returning skips the position update so the bolt stays at the hit point.
                return;
            }
        }
        // There is no drag, so speed stays constant; a bolt fired at 0.85 covers 0.85 blocks every
        // tick.
        setPos(position().add(getDeltaMovement()));
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput out) {
        super.addAdditionalSaveData(out);
        out.putFloat("MagicDamage", attackDamage);
        out.putInt("MagicLifetime", lifetime);
        // The spent state is saved as a flag derived from impactAge, not as the impact time.
        out.putBoolean("MagicSpent", impactAge(0.0F) >= 0.0F);
        out.putBoolean("PinkMagic", pinkMagic());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput in) {
        super.readAdditionalSaveData(in);
        // If the key is absent, damage is recomputed from whatever owner is present at load.
        attackDamage = in.getFloatOr(
            "MagicDamage",
            getOwner() instanceof DuelCreature creature
                ? creature.ageScaledDamage(ADULT_DAMAGE)
                : ADULT_DAMAGE
        );
        // A missing value defaults to 75, so the next tick's increment to 76 discards the bolt.
        lifetime = in.getIntOr("MagicLifetime", 75);
        entityData.set(PINK, in.getBooleanOr("PinkMagic", getOwner() instanceof DarkMagicianGirlEntity));
        // IMPACT restarts at its -1000 default after loading, so a spent bolt is given lifetime 76
        // and is discarded on its next tick instead of flying again.
        if (in.getBooleanOr("MagicSpent", false)) lifetime = 76;
    }
}
