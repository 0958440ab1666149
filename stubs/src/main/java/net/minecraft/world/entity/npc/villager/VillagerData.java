// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.world.entity.npc.villager;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

/**
 * Holds no villager type, which the host's data also carries.
 */
public record VillagerData(Holder<VillagerProfession> profession, int level) {
    private static final int[] NEXT_LEVEL_XP = {0, 10, 70, 150, 250};

    public static Holder<VillagerProfession> holder(ResourceKey<VillagerProfession> key) {
        return new Holder.Reference<>(key, BuiltInRegistries.VILLAGER_PROFESSION.getValue(key.identifier()));
    }

    public VillagerData withProfession(Object registries, ResourceKey<VillagerProfession> key) {
        return new VillagerData(holder(key), level);
    }

    public static int getMaxXpPerLevel(int level) {
        return level >= 1 && level < 5 ? NEXT_LEVEL_XP[level] : 0;
    }
}
