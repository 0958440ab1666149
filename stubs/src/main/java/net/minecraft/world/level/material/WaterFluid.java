// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.world.level.material;

import net.minecraft.world.level.LevelReader;

public abstract class WaterFluid extends FlowingFluid {
    @Override
    public int getTickDelay(LevelReader level) {
        return 5;
    }
}
