package dev.calrinia.tcg.dimension;

import com.mojang.serialization.MapCodec;

import dev.calrinia.tcg.CalriniaTcg;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.treedecorators.TreeDecorator;
import net.minecraft.world.level.levelgen.feature.treedecorators.TreeDecoratorType;

/**
 * Hangs Selunaria fruit under the leaves of the dimension's trees. Each tree
 * gets a fruit limit of 1-3 (weighted 70/25/5) derived from the level seed and
 * its trunk base, so the same limit also caps regrowth in
 * {@link #canRegrow(ServerLevel, BlockPos)}.
 */
public final class DuelFruitDecorator extends TreeDecorator {
    public static final MapCodec<DuelFruitDecorator> CODEC =
            MapCodec.unit(DuelFruitDecorator::new);
    public static final TreeDecoratorType<DuelFruitDecorator> TYPE =
            Registry.register(
                    BuiltInRegistries.TREE_DECORATOR_TYPE,
                    CalriniaTcg.id("selunaria_fruit"),
                    new TreeDecoratorType<>(CODEC));

    public static void register() {
        // Class load registers the decorator type.
    }

    /**
     * How many fruit the tree with the given trunk base may carry. Deterministic
     * for a seed and root, so generation and regrowth agree.
     */
    public static int fruitLimit(long seed, BlockPos root) {
        // Seeded fresh from the level seed and trunk position rather than the world random, so the
        // same tree always gets the same roll.
        int roll = RandomSource.create(seed ^ Mth.getSeed(root)).nextInt(100);

        // 0-69 gives 1 fruit, 70-94 gives 2, and 95-99 gives 3.
        return roll < 70 ? 1 : roll < 95 ? 2 : 3;
    }

    @Override
    protected TreeDecoratorType<?> type() {
        return TYPE;
    }

    @Override
    public void place(TreeDecorator.Context context) {
        // The lowest dimension log is taken as the trunk base. Without one the tree gets no fruit.
        BlockPos root = context.logs().stream()
                .filter(pos -> context.level().getBlockState(pos).is(DuelDimension.LOG))
                .min(Comparator.comparingInt(BlockPos::getY))
                .orElse(null);

        if (root == null) {
            return;
        }

        int remaining = fruitLimit(context.level().getSeed(), root);
        ArrayList<BlockPos> leaves = new ArrayList<>(context.leaves());

        // Shuffle the leaves so the fruit hang at random spots under the canopy.
        for (int i = leaves.size() - 1; i > 0; i--) {
            int j = context.random().nextInt(i + 1);

            Collections.swap(leaves, i, j);
        }

        for (BlockPos leaf : leaves) {
            if (!context.isAir(leaf.below())) {
                continue;
            }

            context.setBlock(leaf.below(), DuelDimension.MOON_FRUIT.defaultBlockState());

            // remaining starts at 1 or more, so it reaches 0 exactly at the limit. If there are
            // fewer free spots under the leaves, fewer fruit are placed.
            if (--remaining == 0) {
                break;
            }
        }
    }

    /**
     * The trunk base of the tree a leaf belongs to, or null. Breadth-first over
     * logs and leaves, at most six steps through leaves.
     */
    public static BlockPos rootOf(BlockGetter level, BlockPos leaf) {
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        HashMap<BlockPos, Integer> distance = new HashMap<>();

        queue.add(leaf);
        distance.put(leaf, 0);

        // Breadth-first, so the closest trunk wins where canopies overlap. A start block that is
        // neither log nor leaves gives null.
        while (!queue.isEmpty()) {
            BlockPos pos = queue.remove();
            BlockState state = level.getBlockState(pos);

            if (state.is(DuelDimension.LOG)) {
                // Whichever log is reached first, the walk continues down to the base of that
                // column, matching the root chosen at generation.
                while (level.getBlockState(pos.below()).is(DuelDimension.LOG)) {
                    pos = pos.below();
                }

                return pos;
            }

            if (!state.is(DuelDimension.LEAVES)) {
                continue;
            }

            int depth = distance.get(pos);

            // Leaves six steps out are still visited, but not expanded further.
            if (depth >= 6) {
                continue;
            }

            for (Direction direction : Direction.values()) {
                BlockPos next = pos.relative(direction);
                BlockState neighbour = level.getBlockState(next);

                if ((neighbour.is(DuelDimension.LOG) || neighbour.is(DuelDimension.LEAVES))
                        && !distance.containsKey(next)) {
                    distance.put(next, depth + 1);
                    queue.add(next);
                }
            }
        }

        return null;
    }

    /**
     * May a fruit re-grow below this leaf block? Only inside loaded chunks (an
     * unloaded position answers no), and only while the tree carries fewer
     * fruit than its limit.
     */
    public static boolean canRegrow(ServerLevel level, BlockPos leaf) {
        BlockPos root = rootOf(level, leaf);

        if (root == null) {
            return false;
        }

        int limit = fruitLimit(level.getSeed(), root);
        int count = 0;
        BlockPos top = root;

        while (level.getBlockState(top.above()).is(DuelDimension.LOG)) {
            top = top.above();
        }

        // Count this tree's fruit in a box reaching six blocks around the trunk
        // and above its top.
        for (BlockPos pos : BlockPos.betweenClosed(
                root.offset(-6, 0, -6), top.offset(6, 6, 6))) {
            // One unloaded block anywhere in the box refuses regrowth rather than undercounting.
            if (!level.hasChunkAt(pos)) {
                return false;
            }

            if (level.getBlockState(pos).is(DuelDimension.MOON_FRUIT)
                    && root.equals(rootOf(level, pos.above()))
                    && ++count >= limit) {
                return false;
            }
        }

        return true;
    }
}
