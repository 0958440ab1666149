/*
 * Gives each qualifying hostile mob death a small chance to drop one random card item. roll picks
 * the card, and the AFTER_DEATH event applies it.
 */
package dev.calrinia.tcg.card;

import java.util.function.IntUnaryOperator;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.gamerules.GameRules;

public final class CardDrops {
    private CardDrops() {
    }

    /**
     * The first draw decides whether anything drops: a value below 5 out of 100 (5% for a uniform
     * source) leads to a second draw in [0, SIZE), and any other value returns -1. Example: draws
     * 3 then 1234 return 1234.
     */
    public static int roll(IntUnaryOperator random) {
        return random.applyAsInt(100) < 5 ? random.applyAsInt(CardCatalog.SIZE) : -1;
    }

    public static void register() {
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
            // Only server-side deaths with the mob-drops rule on, of entity types in the minecraft
            // namespace that are Enemy or in the MONSTER category, can drop cards.
            if (!(entity.level() instanceof ServerLevel level)
                    || !level.getGameRules().get(GameRules.MOB_DROPS)
                    || !BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).getNamespace().equals("minecraft")
                    || !(entity instanceof Enemy || entity.getType().getCategory() == MobCategory.MONSTER)) {
                return;
            }
            // The index maps straight into CardItems.ALL, which follows catalog order, so 1234
            // drops the card numbered 1235.
            int index = roll(entity.getRandom()::nextInt);
            if (index >= 0) {
                entity.spawnAtLocation(level, new ItemStack(CardItems.ALL.get(index)));
            }
        });
    }
}
