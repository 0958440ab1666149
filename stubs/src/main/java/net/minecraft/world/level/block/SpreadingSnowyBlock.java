// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** Does not spread here. */
public abstract class SpreadingSnowyBlock extends Block {
    protected SpreadingSnowyBlock(BlockBehaviour.Properties properties, ResourceKey<Block> baseBlock) {
        // baseBlock is ignored here.
        super(properties);
    }

    @Override
    protected abstract MapCodec<? extends SpreadingSnowyBlock> codec();
}
