/*
 * Lava fluid split into a source and a flowing variant that both answer with the DuelFluids
 * registrations for flowing fluid, source fluid, bucket and liquid block, so placing, spreading
 * and picking up stay within the duel set. isSame counts only the two duel lava fluids as the same
 * fluid, so vanilla lava is not treated as this one.
 */
package dev.calrinia.tcg.dimension;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.LavaFluid;

/** Vanilla lava behaviour, in the dimension's own block and noctilite bucket. */
public abstract class DuelLavaFluid extends LavaFluid {
    @Override
    public Fluid getFlowing() {
        return DuelFluids.FLOWING_LAVA;
    }

    @Override
    public Fluid getSource() {
        return DuelFluids.LAVA;
    }

    @Override
    public Item getBucket() {
        return DuelFluids.LAVA_BUCKET;
    }

    @Override
    protected BlockState createLegacyBlock(FluidState state) {
        // LEVEL comes from getLegacyLevel, so the source and each flow step keep the vanilla block
        // levels.
        return DuelFluids.LAVA_BLOCK.defaultBlockState().setValue(LiquidBlock.LEVEL, getLegacyLevel(state));
    }

    @Override
    public boolean isSame(Fluid fluid) {
        return fluid == DuelFluids.LAVA || fluid == DuelFluids.FLOWING_LAVA;
    }

    public static final class Source extends DuelLavaFluid {
        @Override
        public int getAmount(FluidState state) {
            // A source is always full; 8 is the full fluid amount.
            return 8;
        }

        @Override
        public boolean isSource(FluidState state) {
            return true;
        }
    }

    public static final class Flowing extends DuelLavaFluid {
        @Override
        protected void createFluidStateDefinition(StateDefinition.Builder<Fluid, FluidState> builder) {
            super.createFluidStateDefinition(builder);
            // Only the flowing variant carries LEVEL: the superclass adds FALLING, this adds the
            // amount that getAmount reads back.
            builder.add(LEVEL);
        }

        @Override
        public int getAmount(FluidState state) {
            return state.getValue(LEVEL);
        }

        @Override
        public boolean isSource(FluidState state) {
            return false;
        }
    }
}
