// Stand-in for the host (Minecraft 26.x / Fabric): only what the mod calls.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/** Places next to the clicked face. */
public class BlockPlaceContext extends UseOnContext {
    private final BlockPos clicked;
    private final Direction face;

    public BlockPlaceContext(UseOnContext context) {
        super(context.getLevel(), context.getPlayer(), context.getHand(), context.getItemInHand(), null);
        // Always the neighbour; Minecraft keeps the clicked position when that block is
        // replaceable.
        clicked = context.getClickedPos().relative(context.getClickedFace());
        face = context.getClickedFace();
    }

    @Override
    public BlockPos getClickedPos() {
        return clicked;
    }

    @Override
    public Direction getClickedFace() {
        return face;
    }
}
