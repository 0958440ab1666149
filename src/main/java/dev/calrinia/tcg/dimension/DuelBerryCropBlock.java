/*
 * A beetroot-style crop that can also be planted on and kept alive by the dimension's own
 * farmland, grass and dirt, and that uses the dimension's berry seeds as its seed item.
 */
package dev.calrinia.tcg.dimension;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.BeetrootBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public final class DuelBerryCropBlock extends BeetrootBlock {
	public DuelBerryCropBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}

	@Override
	protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) {
		// The dimension's soils are checked first, and any one of them is enough on its own;
		// otherwise the inherited rule decides.
		return state.is(DuelDimension.FARMLAND) || state.is(DuelDimension.GRASS) || state.is(DuelDimension.DIRT) || super.mayPlaceOn(state, level, pos);
	}

	@Override
	protected ItemLike getBaseSeedId() {
		// The inherited crop code uses this seed item in place of beetroot seeds.
		return DuelDimension.BERRY_SEEDS;
	}

	// Besides the vanilla rules, the crop also survives on the dimension's grass and dirt.
	@Override
	protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
		BlockState below = level.getBlockState(pos.below());
		// A grass or dirt match returns true without calling super, so the inherited survival
		// checks are skipped for those soils.
		return below.is(DuelDimension.GRASS) || below.is(DuelDimension.DIRT) || super.canSurvive(state, level, pos);
	}
}
