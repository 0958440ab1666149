/*
 * Spawns creatures the way a spawn egg does, then moves each to exact coordinates, and hurts
 * creatures with mob-attack damage credited to a given attacker.
 */
package dev.calrinia.tcg.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

/** Spawns creatures as a spawn egg does and hurts them as a hit does. */
final class Creatures {
    private Creatures() {
    }

    static <T extends DuelCreature> T spawn(ServerLevel level, EntityType<T> type, double x, double y, double z) {
        // Spawns at the block that contains the point, then setPos moves the creature to the exact
        // point. For example, 0.5, 64, 0.5 spawns in block 0, 64, 0 and is then placed at that
        // block's centre.
        T creature = type.spawn(level, null, null, BlockPos.containing(x, y, z), EntitySpawnReason.SPAWN_ITEM_USE, false, false);
        creature.setPos(x, y, z);
        return creature;
    }

    static DuelCreature spawn(ServerLevel level, CreatureKind kind, double x, double y, double z) {
        return spawn(level, ModCreatures.type(kind), x, y, z);
    }

    static ScapegoatEntity sheep(ServerLevel level, ScapegoatVariant variant, double x, double y, double z) {
        ScapegoatEntity sheep = spawn(level, ModCreatures.sheepType(variant), x, y, z);
        // The entity type is chosen by variant, and the variant is then set explicitly on the
        // spawned sheep.
        sheep.setVariant(variant);
        return sheep;
    }

    static boolean hit(ServerLevel level, LivingEntity victim, LivingEntity attacker, float damage) {
        // Returns hurtServer's result, which reports whether the damage was applied.
        return victim.hurtServer(level, level.damageSources().mobAttack(attacker), damage);
    }
}
