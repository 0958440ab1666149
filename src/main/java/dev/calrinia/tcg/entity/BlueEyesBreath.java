/*
 * Resolves one dragon breath shot on the server. It picks where the beam starts and traces it up
 * to 64 blocks through loaded chunks to the first block. It then finds the nearest living entity
 * crossing that segment, damages it directly, and explodes at the impact point with age-scaled
 * blast damage and a particle burst. fire keeps no state between calls and returns the impact
 * point.
 */
package dev.calrinia.tcg.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.random.WeightedList;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.EntityBasedExplosionDamageCalculator;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Breath fires from the given origin; if a block lies between the mouth and that origin, it fires from the mouth
 * at that block instead. Impact damage and blast damage both scale with the dragon's age.
 */
public final class BlueEyesBreath {
    /**
     * Radius handed to level.explode; the blast sets no fire and affects blocks under the MOB
     * interaction.
     */
    public static final float EXPLOSION_POWER = 4.0F;
    /**
     * Base hit on the first entity struck, before dragon.ageScaledDamage scales it.
     */
    public static final float DIRECT_DAMAGE = 56.0F;

    public static Vec3 fire(ServerLevel level, BlueEyesDragon dragon, Vec3 origin, Vec3 target) {
        Vec3 mouth = dragon.getEyePosition();
        BlockHitResult obstruction = level.clip(new ClipContext(
                mouth,
                origin,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                dragon));
        Vec3 emitter = obstruction.getType() == HitResult.Type.MISS ? origin : mouth;
        Vec3 aim = obstruction.getType() == HitResult.Type.MISS ? target : obstruction.getLocation();
        // Only the direction of delta is used later, because the beam length is fixed at 64
        // blocks. A target 5 blocks away still yields a 64-block trace.
        Vec3 delta = aim.subtract(emitter);
        // A near-zero delta can't be normalized, so the shot is dropped with no trace, damage or
        // explosion, and the emitter is returned.
        if (delta.lengthSqr() < 1.0E-4) {
            return emitter;
        }

        // Stop the beam short of the first unloaded chunk.
        Vec3 blockEnd = emitter.add(delta.normalize().scale(64.0));
        double blockDist = emitter.distanceTo(blockEnd);
        // Samples each whole block along the beam, and an unloaded chunk at step s backs the end
        // off one block. An unloaded chunk at s = 10 ends the beam 9 blocks out; one at s = 0
        // leaves it at the emitter.
        for (double s = 0.0; s < blockDist; s += 1.0) {
            if (!level.hasChunkAt(BlockPos.containing(emitter.add(delta.normalize().scale(s))))) {
                blockEnd = emitter.add(delta.normalize().scale(Math.max(0.0, s - 1.0)));
                break;
            }
        }
        HitResult block = level.clip(new ClipContext(
                emitter,
                blockEnd,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                dragon));
        // With no block in the way, the beam ends at the trimmed end point.
        Vec3 hit = block.getType() == HitResult.Type.MISS ? blockEnd : block.getLocation();

        LivingEntity direct = null;
        // An entity only counts if it is struck before the block impact. Starting from the block
        // distance, each closer entry point replaces hit, so direct ends as the nearest one.
        double nearest = emitter.distanceToSqr(hit);
        for (LivingEntity candidate : level.getEntitiesOfClass(LivingEntity.class, new AABB(emitter, hit).inflate(0.3),
                e -> e != dragon && e.isAlive() && !e.isSpectator())) {
            // The box is widened by 0.2 for the test, while the search area uses 0.3. Clipping
            // against the current hit means later candidates are tested only up to the nearest
            // entry found so far.
            var clip = candidate.getBoundingBox().inflate(0.2).clip(emitter, hit);
            if (clip.isPresent() && emitter.distanceToSqr(clip.get()) < nearest) {
                nearest = emitter.distanceToSqr(clip.get());
                hit = clip.get();
                direct = candidate;
            }
        }

        if (direct != null) {
            direct.hurtServer(level, level.damageSources().mobAttack(dragon), dragon.ageScaledDamage(DIRECT_DAMAGE));
        }

        // The anonymous calculator keeps the standard per-entity blast damage and scales it by the
        // dragon's age. The dragon is passed as the explosion's source entity.
        level.explode(dragon, null, new EntityBasedExplosionDamageCalculator(dragon) {
            @Override
            public float getEntityDamageAmount(Explosion explosion, Entity entity, float yield) {
                return dragon.ageScaledDamage(super.getEntityDamageAmount(explosion, entity, yield));
            }
        }, hit.x, hit.y, hit.z, EXPLOSION_POWER, false, Level.ExplosionInteraction.MOB,
                BlueEyesParticles.WHITE_BURST, BlueEyesParticles.WHITE_BURST, WeightedList.of(),
                Holder.direct(BlueEyesSounds.IMPACT));
        // Adds a 32-particle burst on top of the explosion's own particles.
        level.sendParticles(BlueEyesParticles.WHITE_BURST, hit.x, hit.y, hit.z, 32, 0.35, 0.35, 0.35, 0.3);
        return hit;
    }

    private BlueEyesBreath() {
    }
}
