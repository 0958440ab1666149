package dev.calrinia.tcg.economy;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** The card vendor's job site: villagers near it take the vendor's profession. */
public final class CardCounterBlock extends Block {
	/**
	 * Adds no behaviour to Block; the class only gives the counter its own type.
	 */
	public CardCounterBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}
}
