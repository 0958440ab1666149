// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.world.level.block.grower.TreeGrower;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** Does not grow here. */
public class SaplingBlock extends VegetationBlock {
    /**
     * No STAGE property here, unlike Minecraft's sapling.
     */
    protected final TreeGrower treeGrower;

    public SaplingBlock(TreeGrower treeGrower, BlockBehaviour.Properties properties) {
        super(properties);
        this.treeGrower = treeGrower;
    }

    @Override
    protected MapCodec<? extends SaplingBlock> codec() {
        return simpleCodec(properties -> new SaplingBlock(treeGrower, properties));
    }
}
