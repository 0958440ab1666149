/*
 * Registers the dimension's blocks, their block items, foods, the portal block and its block
 * entity type, all during static initialisation of this class. Fields initialise in declaration
 * order, so a value must be declared before any field that uses it. register() loads the class and
 * so triggers all of this. It then runs the other dimension setup steps and registers the biome
 * source codec. blocks() and foodsAndMaterials() return fixed lists of registered entries.
 */
package dev.calrinia.tcg.dimension;

import dev.calrinia.tcg.CalriniaTcg;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.ColorRGBA;
import net.minecraft.world.food.Foods;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ColoredFallingBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.UntintedParticleLeavesBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.grower.TreeGrower;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class DuelDimension {
	/**
	 * Key of the dimension itself, built from the mod's namespaced id.
	 */
	public static final ResourceKey<Level> LEVEL = ResourceKey.create(Registries.DIMENSION, CalriniaTcg.id("duel_monsters"));

	public static final Block FRAME = block("duel_monster_block", DuelFrameBlock::new,
			BlockBehaviour.Properties.of().strength(3.0F, 8.0F).sound(SoundType.AMETHYST).lightLevel(state -> 5));
	public static final Block DIRT = block("duel_dirt", Block::new,
			BlockBehaviour.Properties.of().strength(0.5F).sound(SoundType.GRAVEL));
	/**
	 * Falls like sand. The colour is handed to the falling-block constructor.
	 */
	public static final Block SAND = block("duel_sand", properties -> new ColoredFallingBlock(new ColorRGBA(0xE5D3B9), properties),
			BlockBehaviour.Properties.of().strength(0.5F).sound(SoundType.SAND));
	public static final Block STONE = block("duel_stone", Block::new,
			BlockBehaviour.Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
	public static final Block BEDROCK = block("duel_bedrock", Block::new,
			BlockBehaviour.Properties.ofFullCopy(Blocks.BEDROCK));
	public static final Block FARMLAND = block("duel_farmland", DuelFarmlandBlock::new,
			BlockBehaviour.Properties.ofFullCopy(Blocks.FARMLAND));
	public static final Block ORE = block("duel_ore", Block::new,
			BlockBehaviour.Properties.of().strength(3.0F, 3.0F).requiresCorrectToolForDrops().lightLevel(state -> 3));

	public static final Block GRASS = block("magic_grass", DuelGrassBlock::new,
			BlockBehaviour.Properties.of().strength(0.6F).sound(SoundType.GRASS).randomTicks());

	public static final Block LOG = block("magic_log", RotatedPillarBlock::new,
			BlockBehaviour.Properties.of().strength(2.0F).sound(SoundType.WOOD));
	public static final Block PLANKS = block("magic_planks", Block::new,
			BlockBehaviour.Properties.of().strength(2.0F, 3.0F).sound(SoundType.WOOD));
	/**
	 * These leaves use the fruit leaves class and give off light. The silver and amber leaves from
	 * leaves() do neither.
	 */
	public static final Block LEAVES = block("magic_leaves", DuelFruitLeavesBlock::new,
			BlockBehaviour.Properties.of().strength(0.2F).sound(SoundType.AZALEA_LEAVES).randomTicks().noOcclusion().lightLevel(state -> 4));
	/**
	 * The grower's name string and the configured feature key both point at magic_tree. Only the
	 * second optional slot is filled, so the sapling grows a single normal tree variant.
	 */
	public static final Block SAPLING = block("magic_sapling",
			properties -> new SaplingBlock(new TreeGrower("yugiohtcg:magic_tree", Optional.empty(),
					Optional.of(ResourceKey.create(Registries.CONFIGURED_FEATURE, CalriniaTcg.id("magic_tree"))), Optional.empty()), properties),
			BlockBehaviour.Properties.of().noCollision().instabreak().sound(SoundType.GRASS).randomTicks());

	public static final Block SILVER_LOG = wood("silver_log", true);
	public static final Block SILVER_PLANKS = wood("silver_planks", false);
	public static final Block SILVER_LEAVES = leaves("silver_leaves");
	public static final Block SILVER_SAPLING = sapling("silver");

	public static final Block AMBER_LOG = wood("amber_log", true);
	public static final Block AMBER_PLANKS = wood("amber_planks", false);
	public static final Block AMBER_LEAVES = leaves("amber_leaves");
	public static final Block AMBER_SAPLING = sapling("amber");

	public static final Block MOON_FRUIT = block("moon_fruit", DuelFruitBlock::new, plantProps());
	public static final Block STAR_FLOWER = block("star_flower", DuelPlantBlock::new, plantProps().lightLevel(state -> 3));
	public static final Block DUEL_FERN = block("duel_fern", DuelPlantBlock::new, plantProps());

	/**
	 * Registered directly rather than through block(), so no block item is made for the crop.
	 * BERRY_SEEDS below is its placing item, and it must be declared after this field.
	 */
	public static final DuelBerryCropBlock BERRY_CROP = register(BuiltInRegistries.BLOCK, "starberry_crop",
			new DuelBerryCropBlock(plantProps().randomTicks()
					.setId(ResourceKey.create(Registries.BLOCK, CalriniaTcg.id("starberry_crop")))));
	public static final Item BERRY_SEEDS = register(BuiltInRegistries.ITEM, "starberry_seeds",
			new BlockItem(BERRY_CROP, itemProps("starberry_seeds")));
	/**
	 * Eats like beetroot.
	 */
	public static final Item STARBERRY = register(BuiltInRegistries.ITEM, "starberry",
			new Item(itemProps("starberry").food(Foods.BEETROOT)));
	public static final Item DUEL_CRYSTAL = register(BuiltInRegistries.ITEM, "duel_crystal", new Item(itemProps("duel_crystal")));

	/**
	 * A strength of -1 makes the portal unbreakable in survival. Like the crop, it gets no block
	 * item.
	 */
	public static final DuelPortalBlock PORTAL = register(BuiltInRegistries.BLOCK, "duel_monsters_portal", new DuelPortalBlock(
			BlockBehaviour.Properties.of().setId(ResourceKey.create(Registries.BLOCK, CalriniaTcg.id("duel_monsters_portal")))
					.noCollision().noOcclusion().strength(-1.0F).lightLevel(state -> 11).sound(SoundType.GLASS)));
	/**
	 * The type is valid only for PORTAL, so PORTAL must already be initialised when this line
	 * runs.
	 */
	public static final BlockEntityType<DuelPortalBlockEntity> PORTAL_ENTITY = register(BuiltInRegistries.BLOCK_ENTITY_TYPE, "duel_portal",
			new BlockEntityType<>(DuelPortalBlockEntity::new, Set.of(PORTAL)));

	private DuelDimension() {
	}

	/**
	 * The value's own type T is returned, so fields keep concrete types such as
	 * DuelBerryCropBlock.
	 */
	private static <V, T extends V> T register(Registry<V> registry, String path, T value) {
		return Registry.register(registry, CalriniaTcg.id(path), value);
	}

	private static Item.Properties itemProps(String path) {
		return new Item.Properties().setId(ResourceKey.create(Registries.ITEM, CalriniaTcg.id(path)));
	}

	private static BlockBehaviour.Properties plantProps() {
		return BlockBehaviour.Properties.of().noCollision().noOcclusion().instabreak().sound(SoundType.GRASS);
	}

	/**
	 * Logs use the pillar block so they can rotate on an axis. Planks are plain blocks with the
	 * same hardness.
	 */
	private static Block wood(String id, boolean pillar) {
		return block(id, pillar ? RotatedPillarBlock::new : Block::new,
				BlockBehaviour.Properties.of().strength(2.0F, 3.0F).sound(SoundType.WOOD));
	}

	private static Block leaves(String id) {
		return block(id, properties -> new UntintedParticleLeavesBlock(0.005F, ParticleTypes.END_ROD, properties),
				BlockBehaviour.Properties.of().strength(0.2F).sound(SoundType.AZALEA_LEAVES).randomTicks().noOcclusion());
	}

	/**
	 * For id "silver" this yields the block silver_sapling and the feature silver_tree.
	 */
	private static Block sapling(String id) {
		return block(id + "_sapling",
				properties -> new SaplingBlock(new TreeGrower("yugiohtcg:" + id + "_tree", Optional.empty(),
						Optional.of(ResourceKey.create(Registries.CONFIGURED_FEATURE, CalriniaTcg.id(id + "_tree"))), Optional.empty()), properties),
				plantProps().randomTicks());
	}

	private static Block block(String path, Function<BlockBehaviour.Properties, Block> constructor, BlockBehaviour.Properties properties) {
		// The id is set on the properties before the constructor runs, so the block is built with
		// the same key it is registered under.
		Block block = register(BuiltInRegistries.BLOCK, path, constructor.apply(properties.setId(ResourceKey.create(Registries.BLOCK, CalriniaTcg.id(path)))));
		// The item shares the block's path and uses the block's translation key for its name.
		Item.Properties itemProperties = itemProps(path).useBlockDescriptionPrefix();
		// Any DuelFruitBlock (MOON_FRUIT here) gets an item that can be eaten with beetroot food
		// values.
		if (block instanceof DuelFruitBlock) itemProperties.food(Foods.BEETROOT);
		register(BuiltInRegistries.ITEM, path, new BlockItem(block, itemProperties));
		return block;
	}

	/**
	 * Blocks that have block items from block(). BERRY_CROP and PORTAL are not included.
	 */
	public static List<Block> blocks() {
		return List.of(FRAME, GRASS, DIRT, SAND, STONE, ORE, BEDROCK, FARMLAND,
				LOG, PLANKS, LEAVES, SAPLING,
				SILVER_LOG, SILVER_PLANKS, SILVER_LEAVES, SILVER_SAPLING,
				AMBER_LOG, AMBER_PLANKS, AMBER_LEAVES, AMBER_SAPLING,
				MOON_FRUIT, STAR_FLOWER, DUEL_FERN);
	}

	/**
	 * Mixes this class's items with bucket items held by DuelFluids.
	 */
	public static List<Item> foodsAndMaterials() {
		return List.of(BERRY_SEEDS, STARBERRY, DUEL_CRYSTAL,
				DuelFluids.EMPTY_BUCKET, DuelFluids.WATER_BUCKET, DuelFluids.LAVA_BUCKET);
	}

	/**
	 * Calling this first runs every static field above, so all blocks and items are registered
	 * before the following setup steps run.
	 */
	public static void register() {
		DuelFruitDecorator.register();
		DuelFluids.register();
		// The codec is registered under the duel_climate id, so a biome source of that type can be
		// decoded by that id.
		Registry.register(BuiltInRegistries.BIOME_SOURCE, CalriniaTcg.id("duel_climate"), DuelBiomeSource.CODEC);
		DuelPortals.register();
		DuelEcology.register();
		DuelGardening.register();
	}
}
