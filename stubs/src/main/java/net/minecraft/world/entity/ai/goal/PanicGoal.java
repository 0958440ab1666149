// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.phys.Vec3;

/** A mob just hurt runs to a random spot nearby. */
public class PanicGoal extends Goal {
    protected final PathfinderMob mob;
    protected final double speedModifier;
    private boolean running;
    private Vec3 spot;

    public PanicGoal(PathfinderMob mob, double speedModifier) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        setFlags(EnumSet.of(Flag.MOVE));
    }

    /**
     * Hurt only; the game also panics when burning or freezing.
     */
    @Override public boolean canUse() { return mob.hurtTime > 0 && (spot = DefaultRandomPos.getPos(mob, 5, 4)) != null; }
    @Override public boolean canContinueToUse() { return !mob.getNavigation().isDone(); }
    @Override public void start() { running = true; mob.getNavigation().moveTo(spot.x, spot.y, spot.z, speedModifier); }
    @Override public void stop() { running = false; }
    public boolean isRunning() { return running; }
}
