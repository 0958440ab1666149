// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.world.level.levelgen.feature.treedecorators;

import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;

public abstract class TreeDecorator {
    protected abstract TreeDecoratorType<?> type();

    public abstract void place(Context context);

    public static final class Context {
        private final WorldGenLevel level;
        private final BiConsumer<BlockPos, BlockState> setter;
        private final RandomSource random;
        private final List<BlockPos> logs, leaves;

        public Context(WorldGenLevel level, BiConsumer<BlockPos, BlockState> setter, RandomSource random, Set<BlockPos> logs, Set<BlockPos> leaves) {
            this.level = level;
            this.setter = setter;
            this.random = random;
            // Logs and leaves keep the given sets' order here, while the game's Context sorts both
            // lists by height.
            this.logs = List.copyOf(logs);
            this.leaves = List.copyOf(leaves);
        }

        public WorldGenLevel level() { return level; }
        public RandomSource random() { return random; }
        public List<BlockPos> logs() { return logs; }
        public List<BlockPos> leaves() { return leaves; }
        public boolean isAir(BlockPos pos) { return level.getBlockState(pos).isAir(); }
        public void setBlock(BlockPos pos, BlockState state) { setter.accept(pos, state); }
    }
}
