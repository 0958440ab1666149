// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.PathfinderMob;

/** Without paths there is nowhere to flee to; it never starts on its own. */
public class PanicGoal extends Goal {
    protected final PathfinderMob mob;
    protected final double speedModifier;
    private boolean running;

    public PanicGoal(PathfinderMob mob, double speedModifier) {
        this.mob = mob;
        this.speedModifier = speedModifier;
    }

    @Override public boolean canUse() { return false; }
    @Override public void start() { running = true; }
    @Override public void stop() { running = false; }
    public boolean isRunning() { return running; }
}
