// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.material.Fluid;

/** Scheduled ticks are not run here. */
public interface ScheduledTickAccess {
    default void scheduleTick(BlockPos pos, Fluid fluid, int delay) {
    }
}
