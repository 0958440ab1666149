// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

/** Turns the head towards what it is told to look at. */
public class LookControl {
    private final Mob mob;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    public void setLookAt(Entity entity, float yMax, float xMax) {
        double dx = entity.getX() - mob.getX(), dz = entity.getZ() - mob.getZ();
        if (dx * dx + dz * dz > 1e-6) mob.yHeadRot = (float) Math.toDegrees(Math.atan2(-dx, dz));
    }
}
