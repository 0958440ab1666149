/*
 * A hanging fruit block that can exist only while a dimension leaves block sits directly above it,
 * and turns into a fruit item when a player uses it. canSurvive checks the leaves above, and
 * updateShape repeats that check whenever a neighbour changes, replacing the block with air
 * instead of dropping anything. Picking the fruit happens only on the server, while both sides
 * return SUCCESS.
 */
package dev.calrinia.tcg.dimension;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A Selunaria fruit, hanging from the underside of the dimension's leaves (see
 * {@link DuelFruitDecorator}). It breaks when the leaves above are gone;
 * using it picks the fruit into the player's inventory.
 */
public final class DuelFruitBlock extends Block {
    public DuelFruitBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected VoxelShape getShape(
            BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Measured in pixels, the shape is 8 wide and centred (4 to 12 on x and z) and 12 tall,
        // from y 4 up to the top face, so it hangs from the block above.
        return box(4, 4, 4, 12, 16, 12);
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // Only the block straight above counts, so air or any other block there fails.
        return level.getBlockState(pos.above()).is(DuelDimension.LEAVES);
    }

    @Override
    protected BlockState updateShape(
            BlockState state,
            LevelReader level,
            ScheduledTickAccess ticks,
            BlockPos pos,
            Direction direction,
            BlockPos neighborPos,
            BlockState neighborState,
            RandomSource random) {
        // An update from any direction rechecks the leaves above; if they are gone the block
        // becomes plain air.
        return canSurvive(state, level, pos) ? state : Blocks.AIR.defaultBlockState();
    }

    @Override
    protected InteractionResult useWithoutItem(
            BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!level.isClientSide()) {
            // The block is removed before the item is handed over, so one use gives exactly one
            // fruit.
            level.removeBlock(pos, false);
            ItemStack fruit = new ItemStack(DuelDimension.MOON_FRUIT);

            // If the inventory is full, the fruit is dropped at the player instead of being lost.
            if (!player.getInventory().add(fruit)) {
                player.drop(fruit, false);
            }

            level.playSound(
                    null,
                    pos,
                    SoundEvents.SWEET_BERRY_BUSH_PICK_BERRIES,
                    SoundSource.BLOCKS,
                    0.65F,
                    1.10F);
        }
        return InteractionResult.SUCCESS;
    }
}
