// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.world.level.block.state;

import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import org.jspecify.annotations.Nullable;

public class BlockState extends StateHolder<Block, BlockState> {
    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        super(owner, values);
    }

    private BlockBehaviour b() {
        return owner;
    }

    public Block getBlock() { return owner; }
    public boolean is(Block block) { return owner == block; }
    public boolean is(TagKey<Block> tag) { return tag.contains(owner); }
    public boolean isAir() { return owner.properties.air; }
    public boolean canBeReplaced() { return owner.properties.replaceable; }
    /**
     * This is decided by the two flags alone, while the game also needs the occlusion shape to be
     * a full cube.
     */
    public boolean isSolidRender() { return owner.properties.canOcclude && owner.properties.hasCollision; }
    public boolean blocksMotion() { return owner.properties.hasCollision; }
    public boolean isRandomlyTicking() { return b().isRandomlyTicking(this); }
    public FluidState getFluidState() { return b().getFluidState(this); }

    public VoxelShape getShape(BlockGetter level, BlockPos pos) {
        return b().getShape(this, level, pos, CollisionContext.empty());
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return getCollisionShape(level, pos, CollisionContext.empty());
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos, CollisionContext context) {
        return b().getCollisionShape(this, level, pos, context);
    }

    public boolean canSurvive(LevelReader level, BlockPos pos) {
        return b().canSurvive(this, level, pos);
    }

    public BlockState updateShape(LevelReader level, ScheduledTickAccess ticks, BlockPos pos, Direction direction,
            BlockPos neighborPos, BlockState neighborState, RandomSource random) {
        return b().updateShape(this, level, ticks, pos, direction, neighborPos, neighborState, random);
    }

    public void handleNeighborChanged(Level level, BlockPos pos, Block block, @Nullable Orientation orientation, boolean movedByPiston) {
        b().neighborChanged(this, level, pos, block, orientation, movedByPiston);
    }

    public void onPlace(Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        b().onPlace(this, level, pos, oldState, movedByPiston);
    }

    public void affectNeighborsAfterRemoval(ServerLevel level, BlockPos pos, boolean movedByPiston) {
        b().affectNeighborsAfterRemoval(this, level, pos, movedByPiston);
    }

    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
        return b().useWithoutItem(this, level, hit.getBlockPos(), player, hit);
    }

    public InteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hit) {
        return b().useItemOn(stack, this, level, hit.getBlockPos(), player, hand, hit);
    }

    public void entityInside(Level level, BlockPos pos, Entity entity, InsideBlockEffectApplier effects, boolean pastEdges) {
        b().entityInside(this, level, pos, entity, effects, pastEdges);
    }

    public BlockState rotate(Rotation rotation) { return b().rotate(this, rotation); }
    public void randomTick(ServerLevel level, BlockPos pos, RandomSource random) { b().randomTick(this, level, pos, random); }
}
