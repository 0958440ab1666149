// Stand-in for the host (Minecraft 26.x / Fabric): only what the mod calls.
package net.minecraft.world.item;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
        BY_BLOCK.put(block, this);
    }

    /** Places the block at the clicked face and uses up one item. */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        // No collision check or sound here, unlike Minecraft.
        BlockPlaceContext place = new BlockPlaceContext(context);
        var state = block.getStateForPlacement(place);
        if (state == null || !context.getLevel().setBlock(place.getClickedPos(), state, 11)) return InteractionResult.FAIL;
        context.getItemInHand().consume(1, context.getPlayer());
        return InteractionResult.SUCCESS;
    }
}
