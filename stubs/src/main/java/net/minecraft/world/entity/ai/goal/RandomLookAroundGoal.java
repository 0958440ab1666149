// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.Mob;

public class RandomLookAroundGoal extends Goal {
    public RandomLookAroundGoal(Mob mob) {
    }

    /**
     * Never runs here, unlike the game's goal.
     */
    @Override public boolean canUse() { return false; }
}
