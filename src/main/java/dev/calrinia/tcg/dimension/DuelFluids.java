/*
 * Registers the duel dimension's water and lava as source and flowing fluids, two liquid blocks
 * built on the source fluids, and three bucket items, all as static fields filled in when the
 * class initializes. Static initializers run top to bottom, so each fluid exists before its block
 * refers to it. EMPTY_BUCKET is assigned before the filled buckets, which name it as their craft
 * remainder. register() only sets up dispenser behaviour, but calling it also triggers the class
 * initialization that performs every registration.
 */
package dev.calrinia.tcg.dimension;

import dev.calrinia.tcg.CalriniaTcg;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

/**
 * The dimension's water and lava: their fluids, liquid blocks and the
 * noctilite buckets that carry them.
 */
public final class DuelFluids {
    public static final FlowingFluid WATER =
            fluid("duel_water", new DuelWaterFluid.Source());
    public static final FlowingFluid FLOWING_WATER =
            fluid("flowing_duel_water", new DuelWaterFluid.Flowing());
    public static final FlowingFluid LAVA =
            fluid("duel_lava", new DuelLavaFluid.Source());
    public static final FlowingFluid FLOWING_LAVA =
            fluid("flowing_duel_lava", new DuelLavaFluid.Flowing());

    /**
     * Blocks wrap the source fluid rather than the flowing one, and the boolean picks whether
     * vanilla lava or water block properties are copied.
     */
    public static final DuelLiquidBlock WATER_BLOCK =
            block("duel_water", WATER, false);
    public static final DuelLiquidBlock LAVA_BLOCK =
            block("duel_lava", LAVA, true);

    /**
     * EMPTY_BUCKET has to stay first in this list: the two buckets after it read it as their craft
     * remainder, and if it came later they would read null.
     */
    public static final Item EMPTY_BUCKET = item("noctilite_bucket"),
            WATER_BUCKET = bucket("duel_water_bucket", WATER),
            LAVA_BUCKET = bucket("duel_lava_bucket", LAVA);

    private DuelFluids() {
    }

    private static FlowingFluid fluid(String name, FlowingFluid fluid) {
        return Registry.register(BuiltInRegistries.FLUID, CalriniaTcg.id(name), fluid);
    }

    /**
     * One id names both the registry entry and the key set on the properties, so the two always
     * match.
     */
    private static DuelLiquidBlock block(
            String name, FlowingFluid fluid, boolean lava) {
        return Registry.register(
                BuiltInRegistries.BLOCK,
                CalriniaTcg.id(name),
                new DuelLiquidBlock(
                        fluid,
                        BlockBehaviour.Properties.ofFullCopy(lava ? Blocks.LAVA : Blocks.WATER)
                                .setId(ResourceKey.create(Registries.BLOCK, CalriniaTcg.id(name)))));
    }

    /**
     * The empty bucket holds Fluids.EMPTY and stacks to 16, while filled buckets stack to 1 and
     * leave an empty bucket behind after crafting.
     */
    private static Item item(String name) {
        return Registry.register(
                BuiltInRegistries.ITEM,
                CalriniaTcg.id(name),
                new NoctiliteBucketItem(
                        Fluids.EMPTY,
                        new Item.Properties()
                                .setId(ResourceKey.create(Registries.ITEM, CalriniaTcg.id(name)))
                                        .stacksTo(16)));
    }

    private static Item bucket(String name, Fluid fluid) {
        return Registry.register(
                BuiltInRegistries.ITEM,
                CalriniaTcg.id(name),
                new NoctiliteBucketItem(
                        fluid,
                        new Item.Properties()
                                .setId(ResourceKey.create(Registries.ITEM, CalriniaTcg.id(name)))
                                        .craftRemainder(EMPTY_BUCKET)
                                        .stacksTo(1)));
    }

    /**
     * Dispenser setup only; the registrations above happen when the class initializes.
     */
    public static void register() {
        NoctiliteBucketItem.registerDispensers();
    }
}
