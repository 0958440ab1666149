// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import org.jspecify.annotations.Nullable;

/** Anger is kept as an end time and a target; nothing here makes a mob angry on its own. */
public interface NeutralMob {
    long getPersistentAngerEndTime();
    void setPersistentAngerEndTime(long time);
    @Nullable EntityReference<LivingEntity> getPersistentAngerTarget();
    void setPersistentAngerTarget(@Nullable EntityReference<LivingEntity> target);
    void startPersistentAngerTimer();
    Level level();

    default void setTimeToRemainAngry(long ticks) {
        setPersistentAngerEndTime(level().getGameTime() + ticks);
    }

    default boolean isAngryAt(LivingEntity entity, ServerLevel level) {
        EntityReference<LivingEntity> target = getPersistentAngerTarget();
        return target != null && target.getUUID().equals(entity.getUUID()) && getPersistentAngerEndTime() > level.getGameTime();
    }

    default void updatePersistentAnger(ServerLevel level, boolean stopOnTimeout) {
        if (stopOnTimeout && getPersistentAngerEndTime() <= level.getGameTime()) setPersistentAngerTarget(null);
    }

    /**
     * Writes nothing here; the game saves the anger end time and target.
     */
    default void addPersistentAngerSaveData(ValueOutput output) {
    }

    default void readPersistentAngerSaveData(Level level, ValueInput input) {
    }
}
