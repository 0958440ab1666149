/*
 * Block that fills a lit portal: it keeps a horizontal AXIS that picks a thin outline, carries a
 * DuelPortalBlockEntity, and leaves the frame check and the teleport target to DuelPortals. Each
 * neighbour shape update asks DuelPortals.shape whether a frame still surrounds the block on its
 * axis and turns the block to air when it gets null. Entities allowed to use portals are marked as
 * inside it, and the later destination query is passed to DuelPortals.destination.
 */
package dev.calrinia.tcg.dimension;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Portal;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/** The inside of a lit duel portal; see {@link DuelPortals}. */
public final class DuelPortalBlock extends BaseEntityBlock implements Portal {
    public static final EnumProperty<Direction.Axis> AXIS = BlockStateProperties.HORIZONTAL_AXIS;
    /**
     * Both boxes are a 4-pixel slab through the block's middle (6 to 10): for axis X it spans x
     * and is thin in z, for Z the reverse.
     */
    private static final VoxelShape X_SHAPE = Block.box(0, 0, 6, 16, 16, 10);
    private static final VoxelShape Z_SHAPE = Block.box(6, 0, 0, 10, 16, 16);

    public DuelPortalBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Blocks placed without an axis value start on axis X.
        registerDefaultState(stateDefinition.any().setValue(AXIS, Direction.Axis.X));
    }

    @Override
    protected MapCodec<DuelPortalBlock> codec() {
        return simpleCodec(DuelPortalBlock::new);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AXIS);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new DuelPortalBlockEntity(pos, state);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return state.getValue(AXIS) == Direction.Axis.X ? X_SHAPE : Z_SHAPE;
    }

    // The portal goes as soon as its frame is no longer whole.
    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
            Direction direction, BlockPos neighborPos, BlockState neighborState, RandomSource random) {
        // Any neighbour change triggers the check, not only a frame block's; a null result for
        // this position and axis means no valid frame.
        return DuelPortals.shape(level, pos, state.getValue(AXIS)) != null ? state : Blocks.AIR.defaultBlockState();
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity,
            InsideBlockEffectApplier effects, boolean pastEdges) {
        // canUsePortal(false) passes over entities that may not travel right now;
        // setAsInsidePortal records this block so the game's portal handling later asks
        // getPortalDestination.
        if (entity.canUsePortal(false)) {
            entity.setAsInsidePortal(this, pos);
        }
    }

    @Override
    public @Nullable TeleportTransition getPortalDestination(ServerLevel level, Entity entity, BlockPos pos) {
        // May be null, in which case the entity is not teleported.
        return DuelPortals.destination(level, entity, pos);
    }
}
