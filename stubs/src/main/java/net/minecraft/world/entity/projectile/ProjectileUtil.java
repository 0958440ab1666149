// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    /** The first block, or else the first entity, that the entity's motion this tick runs into. */
    public static HitResult getHitResultOnMoveVector(Entity projectile, Predicate<Entity> filter) {
        Vec3 from = projectile.position(), to = from.add(projectile.getDeltaMovement());
        HitResult hit = projectile.level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, projectile));
        if (hit.getType() != HitResult.Type.MISS) to = hit.getLocation();
        // Takes the first listed entity hit, not the nearest as Minecraft does.
        for (Entity target : projectile.level().getEntities(projectile, projectile.getBoundingBox().expandTowards(projectile.getDeltaMovement()).inflate(1), filter)) {
            Optional<Vec3> point = target.getBoundingBox().inflate(0.3).clip(from, to);
            if (point.isPresent()) return new EntityHitResult(target, point.get());
        }
        return hit;
    }

    private ProjectileUtil() {
    }
}
