/*
 * Exercises the duel dimension's farming and fluids as a player would use them: tilling with a
 * hoe, feeding creatures, picking and regrowing moon fruit, planting starberry seeds, mixing duel
 * water and lava, using the duel buckets by hand and from a dispenser, and spawn eggs. Each test
 * gets a fresh server, overworld and player Ana, and the constructor lays a stone floor at y 63
 * for everything to stand on. Actions go through TestHost.use or the player's server connection.
 * Results are read from block states, hand counts and the entities in the level.
 */
package dev.calrinia.tcg.dimension;

import static org.junit.jupiter.api.Assertions.*;

import dev.calrinia.tcg.TestHost;
import dev.calrinia.tcg.entity.CreatureKind;
import dev.calrinia.tcg.entity.DuelCreature;
import dev.calrinia.tcg.entity.ModCreatures;
import dev.calrinia.tcg.entity.ScapegoatEntity;
import dev.calrinia.tcg.entity.ScapegoatVariant;
import dev.calrinia.tcg.entity.ScapeghostEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.dispenser.BlockSource;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Gardening, the duel water and lava with their buckets, and the creature spawn eggs, as a player uses them. */
class DuelFarmTest {
    final MinecraftServer server = TestHost.server();
    final ServerLevel level = server.overworld();
    final ServerPlayer ana = TestHost.join(server, "Ana");

    DuelFarmTest() {
        // A 17 by 17 stone floor with x and z from -8 to 8, so the test blocks at y 63 and the
        // creatures at y 64 have ground beneath them.
        for (BlockPos p : BlockPos.betweenClosed(new BlockPos(-8, 63, -8), new BlockPos(8, 63, 8))) set(p, Blocks.STONE);
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    void set(BlockPos pos, Block block) {
        // setBlockAndUpdate notifies neighbours, so fluids placed side by side react at once, as
        // the lava test checks right after each set.
        level.setBlockAndUpdate(pos, block.defaultBlockState());
    }

    void hold(Item item, int count) {
        ana.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item, count));
    }

    ItemStack hand() {
        return ana.getItemInHand(InteractionHand.MAIN_HAND);
    }

    int count(Item item) {
        // Slots 0 to 40 cover the main inventory, armour and offhand, so an item is counted
        // wherever it landed.
        return java.util.stream.IntStream.range(0, 41).map(i -> ana.getInventory().getItem(i).is(item) ? ana.getInventory().getItem(i).getCount() : 0).sum();
    }

    /** Stands the player on the top of pos, looking straight down. */
    void standOn(BlockPos pos) {
        // A pitch of 90 points straight down, so an item used in the air aims at the block under
        // the feet.
        ana.setPos(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5);
        ana.setXRot(90);
    }

    /** A right click in the air. */
    InteractionResult use() {
        // No target block is given, so buckets and eggs find their target from where the player
        // looks.
        return server.getPlayerList().connection(ana).useItem(InteractionHand.MAIN_HAND);
    }

    /** A right click on the creature. */
    InteractionResult click(DuelCreature creature) {
        return server.getPlayerList().connection(ana).interact(creature, InteractionHand.MAIN_HAND, creature.position());
    }

    <T extends DuelCreature> T creature(net.minecraft.world.entity.EntityType<T> type, BlockPos pos) {
        // COMMAND is the spawn reason, and the creature stands at the bottom centre of pos.
        T c = type.create(level, EntitySpawnReason.COMMAND);
        c.setPos(Vec3.atBottomCenterOf(pos));
        level.addFreshEntity(c);
        return c;
    }

    <T extends DuelCreature> List<T> all(Class<T> type) {
        // The box spans x and z from -50 to 50 and y from 0 to 100, which covers every spawn in
        // these tests.
        return level.getEntitiesOfClass(type, new AABB(-50, 0, -50, 50, 100, 50));
    }

    @Test
    void aHoeTillsMagicGrassAndDuelDirtToDuelFarmland() {
        // An unregistered HoeItem instance tills here as well.
        hold(new HoeItem(new Item.Properties()), 1);
        // covered has stone above it, and under is clicked on its bottom face.
        BlockPos grass = new BlockPos(0, 63, 0), dirt = new BlockPos(1, 63, 0), covered = new BlockPos(2, 63, 0), under = new BlockPos(3, 63, 0);
        set(grass, DuelDimension.GRASS);
        set(dirt, DuelDimension.DIRT);
        set(covered, DuelDimension.GRASS);
        set(covered.above(), DuelDimension.STONE);
        set(under, DuelDimension.DIRT);
        assertEquals(InteractionResult.SUCCESS, TestHost.use(ana, grass));
        assertEquals(InteractionResult.SUCCESS, TestHost.use(ana, dirt));
        assertTrue(level.getBlockState(grass).is(DuelDimension.FARMLAND) && level.getBlockState(dirt).is(DuelDimension.FARMLAND));

        // Tilling fails under a block, from below and on plain stone, and a starberry in hand does
        // nothing to dirt.
        TestHost.use(ana, covered);
        server.getPlayerList().connection(ana).useItemOn(InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(under), Direction.DOWN, under, false));
        TestHost.use(ana, new BlockPos(4, 63, 0));
        hold(DuelDimension.STARBERRY, 1);
        TestHost.use(ana, under);
        assertTrue(level.getBlockState(covered).is(DuelDimension.GRASS) && level.getBlockState(under).is(DuelDimension.DIRT));
        assertTrue(level.getBlockState(new BlockPos(4, 63, 0)).is(Blocks.STONE));
    }

    @Test
    void starberriesAndMoonFruitGrowBabiesAndMakeAdultsFallInLove() {
        ScapegoatEntity goat = creature(ModCreatures.SCAPEGOAT, new BlockPos(0, 64, 0));
        ScapegoatEntity lamb = creature(ModCreatures.SCAPEGOAT, new BlockPos(2, 64, 0));
        lamb.setBaby(true);
        DuelCreature kuriboh = creature(ModCreatures.type(CreatureKind.KURIBOH), new BlockPos(4, 64, 0));
        DuelCreature winged = creature(ModCreatures.type(CreatureKind.WINGED_KURIBOH), new BlockPos(6, 64, 0));
        ScapegoatEntity ghost = creature(ModCreatures.SCAPEGHOST, new BlockPos(0, 64, 4));
        ghost.setVariant(ScapegoatVariant.GHOST_RED);

        // Ten moon fruit; each accepted feed takes one.
        hold(DuelDimension.MOON_FRUIT.asItem(), 10);
        // The adult goat falls in love, with Ana recorded as the cause.
        assertEquals(InteractionResult.SUCCESS, click(goat));
        assertTrue(goat.isInLove());
        assertEquals(ana.getUUID(), goat.loveCause());
        // The lamb grows past its starting age of -24000 instead of falling in love; the two fruit
        // spent leave 8.
        assertEquals(InteractionResult.SUCCESS, click(lamb));
        assertTrue(lamb.isBaby() && lamb.getAge() > -24000 && !lamb.isInLove(), "age " + lamb.getAge());
        assertEquals(8, hand().getCount());
        // A goat already in love, the ghost and a Kuriboh all refuse moon fruit, and the count
        // stays at 8.
        assertEquals(InteractionResult.PASS, click(goat), "already in love");
        assertEquals(InteractionResult.PASS, click(ghost));
        assertEquals(InteractionResult.PASS, click(kuriboh), "Kuriboh eat starberries");
        assertEquals(8, hand().getCount());

        hold(DuelDimension.STARBERRY, 3);
        // The goat refuses starberries, but Kuriboh takes them.
        assertEquals(InteractionResult.PASS, click(goat));
        assertEquals(InteractionResult.SUCCESS, click(kuriboh));
        // In creative mode the feed for the winged one costs nothing, so 3 less the one fed to
        // Kuriboh leaves 2.
        ana.creative = true;
        assertEquals(InteractionResult.SUCCESS, click(winged));
        assertTrue(kuriboh.isInLove() && winged.isInLove());
        assertEquals(2, hand().getCount());
        // Kuriboh is already in love but still eats while hurt, and the feed heals 5 of the 6
        // points lost.
        kuriboh.setHealth(kuriboh.getMaxHealth() - 6);
        float hurt = kuriboh.getHealth();
        assertEquals(InteractionResult.SUCCESS, click(kuriboh), "a hurt one still eats");
        assertEquals(hurt + 5, kuriboh.getHealth(), 0.01);
    }

    @Test
    void moonFruitIsPickedFromItsLeavesFallsWithThemAndRegrowsUpToTheTreesLimit() {
        BlockPos root = new BlockPos(0, 64, 0);
        // A four-log trunk at y 64 to 67 and a 5 by 5 leaf layer at y 67 and 68 without the trunk
        // cell: 24 plus 25 gives 49 leaves.
        for (int y = 0; y < 4; y++) set(root.above(y), DuelDimension.LOG);
        List<BlockPos> leaves = new java.util.ArrayList<>();
        for (BlockPos p : BlockPos.betweenClosed(root.offset(-2, 3, -2), root.offset(2, 4, 2))) {
            if (!level.getBlockState(p).is(DuelDimension.LOG)) {
                set(p, DuelDimension.LEAVES);
                leaves.add(p.immutable());
            }
        }
        // The fruit hangs under the leaf at (2, 67, 0).
        BlockPos fruit = root.offset(2, 2, 0);
        set(fruit, DuelDimension.MOON_FRUIT);
        // Using it picks it: the block becomes air and one fruit goes to the inventory.
        assertEquals(InteractionResult.SUCCESS, TestHost.use(ana, fruit));
        assertTrue(level.getBlockState(fruit).isAir());
        assertEquals(1, count(DuelDimension.MOON_FRUIT.asItem()));

        // The limit is computed from the world seed and the root position.
        int limit = DuelFruitDecorator.fruitLimit(level.getSeed(), root);
        // Random ticks on random leaves; after 20000 of them the fruit under the leaves must
        // number exactly the limit, so growth stops there.
        for (int i = 0; i < 20000; i++) {
            BlockPos leaf = leaves.get(level.getRandom().nextInt(leaves.size()));
            BlockState state = level.getBlockState(leaf);
            if (state.isRandomlyTicking()) state.randomTick(level, leaf, level.getRandom());
        }
        List<BlockPos> grown = leaves.stream().map(BlockPos::below).filter(p -> level.getBlockState(p).is(DuelDimension.MOON_FRUIT)).toList();
        assertEquals(limit, grown.size());

        set(grown.get(0).above(), Blocks.AIR);
        assertTrue(level.getBlockState(grown.get(0)).isAir(), "fruit falls with its leaves");
        // A leaf block with no log near it, ticked 400 times, grows nothing below.
        BlockPos lone = new BlockPos(6, 70, 6);
        level.setBlockAndUpdate(lone, DuelDimension.LEAVES.defaultBlockState());
        for (int i = 0; i < 400; i++) level.getBlockState(lone).randomTick(level, lone, level.getRandom());
        assertTrue(level.getBlockState(lone.below()).isAir(), "leaves of no tree bear no fruit");
        // Persistent leaves do not tick at random, so random ticks grow no fruit on them.
        assertFalse(DuelDimension.LEAVES.defaultBlockState().setValue(LeavesBlock.PERSISTENT, true).isRandomlyTicking());
    }

    @Test
    void starberrySeedsGrowOnDuelGroundOnly() {
        BlockPos farm = new BlockPos(0, 63, 0), grass = new BlockPos(1, 63, 0), stone = new BlockPos(2, 63, 0);
        set(farm, DuelDimension.FARMLAND);
        set(grass, DuelDimension.GRASS);
        hold(DuelDimension.BERRY_SEEDS, 3);
        // Seeds used on the farmland plant a crop above it, and five random ticks bring it to full
        // age.
        TestHost.use(ana, farm);
        BlockState crop = level.getBlockState(farm.above());
        assertTrue(crop.is(DuelDimension.BERRY_CROP));
        for (int i = 0; i < 5; i++) level.getBlockState(farm.above()).randomTick(level, farm.above(), level.getRandom());
        assertTrue(DuelDimension.BERRY_CROP.isMaxAge(level.getBlockState(farm.above())));
        // The crop can also stand on duel grass, but not on stone.
        assertTrue(crop.canSurvive(level, grass.above()));
        assertFalse(crop.canSurvive(level, stone.above()));
    }

    @Test
    void lavaBesideDuelWaterTurnsToDuelStone() {
        BlockPos water = new BlockPos(0, 64, 0);
        set(water, DuelFluids.WATER_BLOCK);
        set(water.relative(Direction.EAST), DuelFluids.LAVA_BLOCK);
        assertTrue(level.getBlockState(water.relative(Direction.EAST)).is(DuelDimension.STONE));
        set(water.above(), DuelFluids.LAVA_BLOCK);
        assertTrue(level.getBlockState(water.above()).is(DuelFluids.LAVA_BLOCK), "water below lava leaves it");

        BlockPos lava = new BlockPos(4, 64, 0);
        set(lava, DuelFluids.LAVA_BLOCK);
        set(lava.relative(Direction.NORTH), DuelFluids.WATER_BLOCK);
        assertTrue(level.getBlockState(lava).is(DuelDimension.STONE));
        set(new BlockPos(6, 65, 0), DuelFluids.WATER_BLOCK);
        set(new BlockPos(6, 64, 0), DuelFluids.LAVA_BLOCK);
        assertTrue(level.getBlockState(new BlockPos(6, 64, 0)).is(DuelDimension.STONE), "water above lava");
    }

    @Test
    void onlyTheNoctiliteBucketTakesAndPlacesDuelWaterAndLavaAlsoFromADispenser() {
        BlockPos pool = new BlockPos(0, 64, 0);
        set(pool, DuelFluids.WATER_BLOCK);
        BlockState water = level.getBlockState(pool);
        // Called directly, pickupBlock gives an empty stack and leaves the very same state in
        // place.
        assertTrue(DuelFluids.WATER_BLOCK.pickupBlock(ana, level, pool, water).isEmpty(), "a vanilla bucket takes nothing");
        assertSame(water, level.getBlockState(pool));

        // Stands on the block under the pool, looking down at it.
        standOn(pool.below());
        hold(DuelFluids.EMPTY_BUCKET, 2);
        // The empty bucket takes the water: one empty bucket stays in hand, and the filled one
        // lands elsewhere in the inventory.
        assertTrue(use().consumesAction());
        assertTrue(level.getBlockState(pool).isAir());
        assertEquals(1, hand().getCount());
        assertEquals(1, count(DuelFluids.WATER_BUCKET));

        hold(DuelFluids.LAVA_BUCKET, 1);
        standOn(new BlockPos(3, 63, 0));
        // The lava bucket empties into the block above the one stood on, (3, 64, 0), leaving an
        // empty bucket in hand.
        assertTrue(use().consumesAction());
        assertTrue(level.getBlockState(new BlockPos(3, 64, 0)).is(DuelFluids.LAVA_BLOCK));
        assertTrue(hand().is(DuelFluids.EMPTY_BUCKET));
        // Two blocks up and looking down at the lava, the empty bucket takes it back.
        ana.setPos(3.5, 66, 0.5);
        assertTrue(use().consumesAction());
        assertTrue(hand().is(DuelFluids.LAVA_BUCKET) && level.getBlockState(new BlockPos(3, 64, 0)).isAir());
        standOn(new BlockPos(5, 63, 5));
        hold(DuelFluids.EMPTY_BUCKET, 1);
        // Over dry stone there is nothing to take, so use passes.
        assertEquals(InteractionResult.PASS, use(), "nothing to take");

        // A dispenser facing east is described without placing its block, and it acts on (-2, 64,
        // 0).
        BlockSource dispenser = new BlockSource(level, new BlockPos(-3, 64, 0), Blocks.DISPENSER.defaultBlockState().setValue(DispenserBlock.FACING, Direction.EAST));
        BlockPos front = new BlockPos(-2, 64, 0);
        // Dispensing a water bucket fills the cell in front and returns an empty bucket, and
        // dispensing that empty bucket takes the water back.
        ItemStack out = dispense(dispenser, new ItemStack(DuelFluids.WATER_BUCKET));
        assertTrue(out.is(DuelFluids.EMPTY_BUCKET) && level.getBlockState(front).is(DuelFluids.WATER_BLOCK));
        out = dispense(dispenser, out);
        assertTrue(out.is(DuelFluids.WATER_BUCKET) && level.getBlockState(front).isAir());
        // With nothing in front, the stack of three comes back whole.
        out = dispense(dispenser, new ItemStack(DuelFluids.EMPTY_BUCKET, 3));
        assertEquals(3, out.getCount(), "nothing in front");
    }

    /** What a dispenser does with the stack it fires. */
    static ItemStack dispense(BlockSource dispenser, ItemStack stack) {
        // Looks up the behaviour registered for the stack's item and runs it, returning the stack
        // the dispenser keeps.
        return DispenserBlock.DISPENSER_REGISTRY.get(stack.getItem()).dispense(dispenser, stack);
    }

    @Test
    void spawnEggsSpawnTheirCreatureOnABlockOnLiquidAndFromACreatureOfTheirKind() {
        BlockPos floor = new BlockPos(0, 63, 0);
        hold(ModCreatures.egg(CreatureKind.KURIBOH), 3);
        // An egg used on the floor top spawns an adult Kuriboh at (0.5, 64, 0.5) and uses up one
        // egg, taking the stack from 3 to 2.
        assertEquals(InteractionResult.SUCCESS, TestHost.use(ana, floor));
        DuelCreature kuriboh = all(DuelCreature.class).getFirst();
        assertEquals(CreatureKind.KURIBOH, kuriboh.kind());
        assertFalse(kuriboh.isBaby());
        assertEquals(new Vec3(0.5, 64, 0.5), kuriboh.position());
        assertEquals(2, hand().getCount());

        // A Kuriboh egg used on a Kuriboh spawns a second one.
        assertEquals(InteractionResult.SUCCESS, click(kuriboh));
        assertEquals(2, all(DuelCreature.class).stream().filter(c -> c.kind() == CreatureKind.KURIBOH).count());
        hold(ModCreatures.egg(CreatureKind.SCAPEGOAT), 1);
        // An egg of another kind used on it spawns nothing.
        click(kuriboh);
        assertEquals(List.of(), all(ScapegoatEntity.class), "not its kind");

        // sheepEgg with true gives a baby of the given variant.
        hold(ModCreatures.sheepEgg(ScapegoatVariant.PINK_DARK, true), 2);
        TestHost.use(ana, new BlockPos(3, 63, 0));
        ScapegoatEntity lamb = all(ScapegoatEntity.class).getFirst();
        assertTrue(lamb.isBaby());
        assertEquals(ScapegoatVariant.PINK_DARK, lamb.variant());
        hold(ModCreatures.egg(CreatureKind.SCAPEGOAT), 1);
        // A Scapegoat egg used on the lamb spawns another Scapegoat.
        assertEquals(InteractionResult.SUCCESS, click(lamb));
        assertEquals(2, all(ScapegoatEntity.class).size());
        // A ghost variant spawns as a ScapeghostEntity.
        hold(ModCreatures.sheepEgg(ScapegoatVariant.GHOST_BLUE, false), 1);
        TestHost.use(ana, new BlockPos(6, 63, 0));
        assertEquals(1, all(ScapeghostEntity.class).size());
        assertEquals(ScapegoatVariant.GHOST_BLUE, all(ScapeghostEntity.class).getFirst().variant());

        hold(ModCreatures.babyEgg(CreatureKind.WINGED_KURIBOH), 1);
        TestHost.use(ana, new BlockPos(0, 63, 6));
        DuelCreature winged = all(DuelCreature.class).stream().filter(c -> c.kind() == CreatureKind.WINGED_KURIBOH).findFirst().orElseThrow();
        assertTrue(winged.isBaby());
        // A winged baby stands at y 65, one block above the floor top at 64.
        assertEquals(65, winged.getY(), 0.01, "a flyer is lifted a block");

        // Duel water sits at (-4, 64, -4), with the player two blocks above it, looking down.
        BlockPos sea = new BlockPos(-4, 64, -4);
        set(sea, DuelFluids.WATER_BLOCK);
        standOn(sea.below());
        ana.setPos(ana.getX(), 66, ana.getZ());
        hold(ModCreatures.egg(CreatureKind.KURIBOH), 1);
        assertTrue(use().consumesAction());
        // The box covers only the water block's cell, so the creature spawned on the water.
        assertEquals(1, level.getEntitiesOfClass(DuelCreature.class, new AABB(-4, 64, -4, -3, 65, -3)).size(), "spawned on the water");
    }
}
