/*
 * Liquid block for the dimension's fluids that ordinary pickup cannot take: the pickupBlock
 * override yields nothing, and only pickupWithNoctilite runs the inherited pickup. When placed, or
 * when a neighbor changes, lava-tagged liquid next to water turns into the dimension's stone.
 * Otherwise a fluid tick is scheduled so the liquid keeps flowing.
 */
package dev.calrinia.tcg.dimension;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LevelEvent;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.redstone.Orientation;

import org.jspecify.annotations.Nullable;

public final class DuelLiquidBlock extends LiquidBlock {

    public DuelLiquidBlock(FlowingFluid fluid, BlockBehaviour.Properties properties) {
        super(fluid, properties);
    }

    @Override
    public ItemStack pickupBlock(@Nullable LivingEntity user, LevelAccessor level, BlockPos pos, BlockState state) {
        // Returning EMPTY without touching the level leaves the liquid in place and hands back no
        // item.
        return ItemStack.EMPTY;
    }

    public ItemStack pickupWithNoctilite(@Nullable LivingEntity user, LevelAccessor level,
                                         BlockPos pos, BlockState state) {
        // Calls the inherited pickup directly, bypassing the override above.
        return super.pickupBlock(user, level, pos, state);
    }

    private void updateLiquid(Level level, BlockPos pos, BlockState state) {
        if (fluid.is(FluidTags.LAVA)) {
            for (Direction direction : POSSIBLE_FLOW_DIRECTIONS) {
                // Checks the neighbor opposite each flow direction, which covers above and all
                // four sides but not below.
                if (level.getFluidState(pos.relative(direction.getOpposite())).is(FluidTags.WATER)) {
                    // Lava becomes stone here whether it is a source or flowing, and the fizz
                    // event plays.
                    level.setBlockAndUpdate(pos, DuelDimension.STONE.defaultBlockState());
                    level.levelEvent(LevelEvent.LAVA_FIZZ, pos, 0);
                    return;
                }
            }
        }
        // These overrides replace the inherited handlers and do not call them, so without this
        // tick the fluid would never spread or update.
        level.scheduleTick(pos, state.getFluidState().getType(), fluid.getTickDelay(level));
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        updateLiquid(level, pos, state);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block block,
                                   @Nullable Orientation orientation, boolean movedByPiston) {
        updateLiquid(level, pos, state);
    }
}
