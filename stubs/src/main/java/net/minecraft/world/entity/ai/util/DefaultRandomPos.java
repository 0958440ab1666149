// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.world.entity.ai.util;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;
import org.jspecify.annotations.Nullable;

/** No terrain search: the spot lies the full horizontal range away, at the mob's height. */
public final class DefaultRandomPos {
    /**
     * Never null here; Minecraft's search may find no spot.
     */
    public static @Nullable Vec3 getPos(PathfinderMob mob, int horizontal, int vertical) {
        double angle = mob.getRandom().nextDouble() * Math.PI * 2;
        return mob.position().add(Math.cos(angle) * horizontal, 0, Math.sin(angle) * horizontal);
    }

    /** Straight away from the given point. */
    public static @Nullable Vec3 getPosAway(PathfinderMob mob, int horizontal, int vertical, Vec3 awayFrom) {
        Vec3 away = mob.position().subtract(awayFrom).multiply(1, 0, 1).normalize();
        return away == Vec3.ZERO ? null : mob.position().add(away.scale(horizontal));
    }

    private DefaultRandomPos() {
    }
}
