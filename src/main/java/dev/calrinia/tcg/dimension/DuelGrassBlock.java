/*
 * Snow-aware spreading grass whose base dirt is the block registered as duel_dirt. Its codec
 * rebuilds it from block properties alone.
 */
package dev.calrinia.tcg.dimension;

import com.mojang.serialization.MapCodec;

import dev.calrinia.tcg.CalriniaTcg;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.SpreadingSnowyBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class DuelGrassBlock extends SpreadingSnowyBlock {

    public DuelGrassBlock(BlockBehaviour.Properties properties) {
        super(properties, ResourceKey.create(Registries.BLOCK, CalriniaTcg.id("duel_dirt")));
    }

    @Override
    protected MapCodec<? extends SpreadingSnowyBlock> codec() {
        // simpleCodec suffices because the constructor needs nothing but properties.
        return simpleCodec(DuelGrassBlock::new);
    }
}
