// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public abstract class FlowingFluid extends Fluid {
    public static final IntegerProperty LEVEL = BlockStateProperties.LEVEL_FLOWING;

    public abstract Fluid getFlowing();

    public abstract Fluid getSource();

    protected static int getLegacyLevel(FluidState state) {
        // Unlike the game, this adds no 8 for falling fluid.
        return state.isSource() ? 0 : 8 - Math.min(state.getAmount(), 8);
    }
}
