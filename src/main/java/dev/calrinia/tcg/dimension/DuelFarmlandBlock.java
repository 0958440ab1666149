/*
 * Farmland that covers each path the vanilla block uses to turn back into dirt (placement,
 * scheduled tick, random tick and being landed on): it lets the superclass run first, then swaps
 * any plain dirt now at the position for the dimension's dirt.
 */
package dev.calrinia.tcg.dimension;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** Farmland which dries out or is trampled back into duel dirt rather than vanilla dirt. */
public final class DuelFarmlandBlock extends FarmBlock {
    public DuelFarmlandBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockState state = super.getStateForPlacement(context);
        // The superclass answers with plain dirt when farmland can't stay as placed; only that
        // answer is translated, while null and any other state pass through unchanged.
        return state != null && state.is(Blocks.DIRT) ? DuelDimension.DIRT.defaultBlockState() : state;
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        super.tick(state, level, pos, random);
        keepDuelDirt(level, pos);
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        super.randomTick(state, level, pos, random);
        keepDuelDirt(level, pos);
    }

    @Override
    public void fallOn(Level level, BlockState state, BlockPos pos, Entity entity, double fallDistance) {
        super.fallOn(level, state, pos, entity, fallDistance);
        keepDuelDirt(level, pos);
    }

    /**
     * Reads the state the level holds now rather than the one passed in, because the superclass
     * call just before may have replaced the block; if it is still farmland, or anything but plain
     * dirt, nothing changes.
     */
    private static void keepDuelDirt(Level level, BlockPos pos) {
        if (level.getBlockState(pos).is(Blocks.DIRT)) {
            level.setBlockAndUpdate(pos, DuelDimension.DIRT.defaultBlockState());
        }
    }
}
