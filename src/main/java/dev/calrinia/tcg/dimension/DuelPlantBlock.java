/*
 * Plant block with one fixed outline and a wider rule for the ground it may stand on: the
 * dimension's grass, dirt and farmland, plus whatever the vanilla vegetation rule accepts.
 */
package dev.calrinia.tcg.dimension;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.VegetationBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Star flower and duel fern: they also grow on the dimension's grass, dirt and farmland. */
public final class DuelPlantBlock extends VegetationBlock {
    /**
     * Box from 2 to 14 across x and z and 0 to 13 high, in sixteenths of a block, used for every
     * state.
     */
    private static final VoxelShape SHAPE = Block.box(2, 0, 2, 14, 13, 14);

    public DuelPlantBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<DuelPlantBlock> codec() {
        // The codec rebuilds the block from its properties alone, as the block keeps no other
        // constructor state.
        return simpleCodec(DuelPlantBlock::new);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) {
        // Duel grass, dirt and farmland are checked first; anything else falls back to the vanilla
        // rule.
        return state.is(DuelDimension.GRASS) || state.is(DuelDimension.DIRT) || state.is(DuelDimension.FARMLAND)
                || super.mayPlaceOn(state, level, pos);
    }
}
