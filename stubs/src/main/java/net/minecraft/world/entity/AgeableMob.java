// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import org.jspecify.annotations.Nullable;

/** Age below 0 is a baby growing up, above 0 a breeding cooldown. */
public abstract class AgeableMob extends PathfinderMob {
    /**
     * The forced flag in ageUp and the argument of AgeableMobGroupData are ignored in this stub.
     */
    private int age;

    protected AgeableMob(EntityType<? extends AgeableMob> type, Level level) {
        super(type, level);
    }

    public abstract @Nullable AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner);

    public int getAge() { return age; }
    @Override public boolean isBaby() { return age < 0; }
    public void setBaby(boolean baby) { setAge(baby ? -24000 : 0); }

    public void setAge(int age) {
        boolean wasBaby = isBaby();
        this.age = age;
        if (wasBaby != isBaby()) {
            ageBoundaryReached();
            refreshDimensions();
        }
    }

    public static int getSpeedUpSecondsWhenFeeding(int ticksUntilAdult) {
        return (int) (ticksUntilAdult / 20 * 0.1F);
    }

    public boolean canAgeUp() { return isBaby(); }

    public void ageUp(int seconds, boolean forced) {
        setAge(age < 0 ? Math.min(0, age + seconds * 20) : age + seconds * 20);
    }

    protected void ageBoundaryReached() {
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (!level().isClientSide() && isAlive() && age != 0) setAge(age < 0 ? age + 1 : age - 1);
    }

    @Override
    public @Nullable SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
            EntitySpawnReason reason, @Nullable SpawnGroupData group) {
        return super.finalizeSpawn(level, difficulty, reason, group == null ? new AgeableMobGroupData(true) : group);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putInt("Age", age);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        setAge(input.getIntOr("Age", 0));
    }

    public static class AgeableMobGroupData implements SpawnGroupData {
        /**
         * This stub drops shouldSpawnBaby, so finalizeSpawn never makes a baby; in Minecraft,
         * later members of such a group may spawn as babies by a small chance.
         */
        public AgeableMobGroupData(boolean shouldSpawnBaby) {
        }
    }
}
