/*
 * Registers six table blocks, each with a block item stacking to one, plus one block entity type
 * shared by all of them. Static fields initialize in declaration order, so every block exists
 * before ENTITY's builder receives them. All blocks share the same properties and differ only by
 * TableBlock.Kind, which TableBlock reads for the shape and TableEntity reads for the slot count.
 */
package dev.calrinia.tcg.table;

import dev.calrinia.tcg.CalriniaTcg;

import net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityTypeBuilder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class ModTables {
	public static final TableBlock DECK = register("deck_table", TableBlock.Kind.DECK);
	public static final TableBlock DUEL = register("duel_table", TableBlock.Kind.DUEL);
	public static final TableBlock ADVENTURE = register("adventure_table", TableBlock.Kind.ADVENTURE);
	/**
	 * Registry ids differ from the kind names; STORAGE is registered as "card_pc".
	 */
	public static final TableBlock STORAGE = register("card_pc", TableBlock.Kind.STORAGE);
	public static final TableBlock DECK_STORAGE = register("deck_pc", TableBlock.Kind.DECK_STORAGE);
	public static final TableBlock TRADE = register("trade_machine", TableBlock.Kind.TRADE);
	/**
	 * The block entity id reuses "duel_table", which is also a block id; the two live in separate
	 * registries.
	 */
	public static final BlockEntityType<TableEntity> ENTITY = Registry.register(
			BuiltInRegistries.BLOCK_ENTITY_TYPE,
			CalriniaTcg.id("duel_table"),
			FabricBlockEntityTypeBuilder.create(
					TableEntity::new, DECK, DUEL, ADVENTURE, STORAGE, DECK_STORAGE, TRADE
			).build()
	);

	private ModTables() {
	}

	/**
	 * Block and item are registered under the same id, and each setId key matches its registry
	 * entry.
	 */
	private static TableBlock register(String id, TableBlock.Kind kind) {
		ResourceKey<Block> blockKey = ResourceKey.create(Registries.BLOCK, CalriniaTcg.id(id));
		TableBlock block = new TableBlock(BlockBehaviour.Properties.of()
				.setId(blockKey)
				.strength(2.5f)
				.sound(SoundType.COPPER)
				.noOcclusion(), kind);
		// noOcclusion keeps neighboring faces rendered, since the table shapes don't fill the
		// cube.
		Registry.register(BuiltInRegistries.BLOCK, CalriniaTcg.id(id), block);
		Registry.register(BuiltInRegistries.ITEM, CalriniaTcg.id(id), new BlockItem(
				block,
				new Item.Properties()
						.setId(ResourceKey.create(Registries.ITEM, CalriniaTcg.id(id)))
						.stacksTo(1)
						.useBlockDescriptionPrefix()
		));
		return block;
	}

	/**
	 * The empty body forces class initialization, which performs all the registrations above.
	 */
	public static void register() {
	}
}
