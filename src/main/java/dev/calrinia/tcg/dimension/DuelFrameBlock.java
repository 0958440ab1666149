/*
 * Block that reacts to neighbour updates: on the server it looks at the six adjacent positions
 * and, for each holding fire, asks DuelPortals.ignite to light a portal from that fire.
 */
package dev.calrinia.tcg.dimension;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.redstone.Orientation;

import org.jspecify.annotations.Nullable;

/** The portal frame: fire set against it (flint and steel, a fire charge) lights the frame it belongs to. */
public final class DuelFrameBlock extends Block {
    public DuelFrameBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block block,
            @Nullable Orientation orientation, boolean movedByPiston) {
        // Client-side updates do nothing; only the server level can light a portal.
        if (level instanceof ServerLevel server) {
            for (Direction direction : Direction.values()) {
                BlockPos side = pos.relative(direction);
                // Stops at the first side where ignite returns true, so one update lights at most
                // one portal; on false the next side is tried.
                if (server.getBlockState(side).is(Blocks.FIRE) && DuelPortals.ignite(server, side)) {
                    return;
                }
            }
        }
    }
}
