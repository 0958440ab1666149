// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;

public class ExplosionDamageCalculator {
    public boolean shouldDamageEntity(Explosion explosion, Entity entity) {
        return true;
    }

    public float getKnockbackMultiplier(Entity entity) {
        return 1.0F;
    }

    /** Falls off linearly from the centre to twice the radius. */
    public float getEntityDamageAmount(Explosion explosion, Entity entity, float seenPercent) {
        // Linear here; Minecraft's curve is quadratic in near times seenPercent, plus one.
        double reach = explosion.radius() * 2;
        double near = 1 - Math.sqrt(entity.distanceToSqr(explosion.center())) / reach;
        return (float) Math.max(0, near * seenPercent * reach * 4);
    }
}
