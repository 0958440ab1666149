// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import org.jspecify.annotations.Nullable;

public interface LevelAccessor extends LevelReader, ScheduledTickAccess {
    boolean setBlock(BlockPos pos, BlockState state, int flags);

    boolean removeBlock(BlockPos pos, boolean movedByPiston);

    RandomSource getRandom();

    @Nullable MinecraftServer getServer();

    DifficultyInstance getCurrentDifficultyAt(BlockPos pos);

    /**
     * Sounds, level events and game events do nothing here; the game plays or broadcasts them.
     */
    default void playSound(@Nullable Entity source, BlockPos pos, SoundEvent sound, SoundSource category, float volume, float pitch) {
    }

    default void levelEvent(int type, BlockPos pos, int data) {
    }

    default void gameEvent(@Nullable Entity source, Holder<GameEvent> event, BlockPos pos) {
    }
}
