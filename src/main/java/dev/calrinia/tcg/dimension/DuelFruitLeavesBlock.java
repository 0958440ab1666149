/*
 * Leaves that, after the normal leaf random tick, may place a moon fruit block in the empty space
 * below them, subject to DuelFruitDecorator's limit for the tree.
 */
package dev.calrinia.tcg.dimension;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.UntintedParticleLeavesBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** Magic leaves: picked Selunaria fruit grows back under them, up to the tree's limit. */
public final class DuelFruitLeavesBlock extends UntintedParticleLeavesBlock {
    /**
     * A tick that passes the other checks regrows fruit when nextInt(40) is 0, one chance in 40.
     */
    private static final int REGROW_CHANCE = 40;

    public DuelFruitLeavesBlock(BlockBehaviour.Properties properties) {
        super(0.005F, ParticleTypes.END_ROD, properties);
    }

    // Every natural leaf ticks, not only decaying ones.
    @Override
    protected boolean isRandomlyTicking(BlockState state) {
        // Persistent leaves never tick, so they neither decay nor grow fruit.
        return !state.getValue(PERSISTENT);
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        super.randomTick(state, level, pos, random);
        // Checks the block is still this one because the superclass tick may have decayed it; the
        // space below must be air and canRegrow must allow another fruit.
        if (level.getBlockState(pos).is(this) && random.nextInt(REGROW_CHANCE) == 0
                && level.isEmptyBlock(pos.below()) && DuelFruitDecorator.canRegrow(level, pos)) {
            level.setBlockAndUpdate(pos.below(), DuelDimension.MOON_FRUIT.defaultBlockState());
        }
    }
}
