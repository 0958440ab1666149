/*
 * Block used for every table kind, with a horizontal facing set opposite the placer's look
 * direction so the front faces them. Its outline is chosen by kind in north-facing coordinates and
 * rotated to match the facing. Any right-click, with or without an item, is passed to
 * DuelManager.interact on the server only. Each block creates a TableEntity to hold its decks and
 * rewards.
 */
package dev.calrinia.tcg.table;

import com.mojang.serialization.MapCodec;

import dev.calrinia.tcg.duel.DuelManager;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class TableBlock extends BaseEntityBlock {
	public enum Kind {
		DECK,
		DUEL,
		ADVENTURE,
		STORAGE,
		DECK_STORAGE,
		TRADE
	}

	public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;

	public final Kind kind;

	public TableBlock(BlockBehaviour.Properties properties, Kind kind) {
		super(properties);
		this.kind = kind;
		// North is the default because the base shapes in getShape are written for a north-facing
		// table.
		registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(FACING);
	}

	@Override
	public BlockState getStateForPlacement(BlockPlaceContext ctx) {
		return defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite());
	}

	@Override
	protected BlockState rotate(BlockState state, Rotation rotation) {
		return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
	}

	@Override
	protected BlockState mirror(BlockState state, Mirror mirror) {
		// Mirroring is applied as the rotation the mirror implies for the current facing.
		return state.rotate(mirror.getRotation(state.getValue(FACING)));
	}

	@Override
	protected MapCodec<? extends BaseEntityBlock> codec() {
		// The codec rebuilds the block with this instance's kind, because kind is a field rather
		// than a block state property.
		return simpleCodec(properties -> new TableBlock(properties, kind));
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new TableEntity(pos, state);
	}

	@Override
	protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		// Boxes are in pixels, 16 per block; heights such as 22 or 24 make the outline reach into
		// the block above.
		VoxelShape base = switch (kind) {
			case DECK -> Shapes.or(
					Block.box(0, 0, 1, 16, 13, 16),
					Block.box(1, 11, 8, 15, 22, 14)
			);
			case DUEL -> Block.box(0, 0, 0, 16, 17, 16);
			case ADVENTURE -> Shapes.or(
					Block.box(0, 0, 1, 16, 10.6, 16),
					Block.box(0.5, 10, 5, 15.5, 24, 16)
			);
			case STORAGE, DECK_STORAGE, TRADE -> Shapes.or(
					Block.box(0, 0, 1, 16, 10, 16),
					Block.box(1, 10, 7, 15, 22, 15)
			);
		};
		// Quarter turns away from north: east 1, south 2, west 3.
		int turns = switch (state.getValue(FACING)) {
			case EAST -> 1;
			case SOUTH -> 2;
			case WEST -> 3;
			default -> 0;
		};
		VoxelShape shape = base;
		// Rotate the north-facing shape a quarter turn clockwise per step
		for (int i = 0; i < turns; i++) {
			VoxelShape[] acc = {Shapes.empty()};
			// Each box in block units maps (x, z) to (1 - z, x); example: x 0 to 1, z 1/16 to 1
			// becomes x 0 to 15/16, z 0 to 1.
			shape.forAllBoxes((minX, minY, minZ, maxX, maxY, maxZ) -> acc[0] = Shapes.or(
					acc[0],
					Shapes.box(1 - maxZ, minY, minX, 1 - minZ, maxY, maxX)
			));
			shape = acc[0];
		}
		return shape;
	}

	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
		if (player instanceof ServerPlayer serverPlayer) {
			DuelManager.interact(serverPlayer, pos, InteractionHand.MAIN_HAND);
		}
		// SUCCESS is returned on the client too, while only the server runs the interaction.
		return InteractionResult.SUCCESS;
	}

	@Override
	protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
		if (player instanceof ServerPlayer serverPlayer) {
			// The actual hand is passed here, whereas useWithoutItem always reports the main hand.
			DuelManager.interact(serverPlayer, pos, hand);
		}
		return InteractionResult.SUCCESS;
	}
}
