/*
 * Block entity of the portal block entity type; it holds no data beyond its position and state.
 */
package dev.calrinia.tcg.dimension;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class DuelPortalBlockEntity extends BlockEntity {

    public DuelPortalBlockEntity(BlockPos pos, BlockState state) {
        super(DuelDimension.PORTAL_ENTITY, pos, state);
    }
}
