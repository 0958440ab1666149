// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;
import org.jspecify.annotations.Nullable;

public class RandomStrollGoal extends Goal {
    public RandomStrollGoal(PathfinderMob mob, double speedModifier) {
    }

    @Override
    public boolean canUse() { return getPosition() != null; }

    /**
     * Always null, so the mob never strolls, unlike the game.
     */
    protected @Nullable Vec3 getPosition() { return null; }
}
