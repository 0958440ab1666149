/*
 * Hostile form of the scapegoat that implements the Enemy marker and sets its variant to
 * GHOST_BLUE in the constructor, so each new instance starts as that variant.
 */
package dev.calrinia.tcg.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;

public final class ScapeghostEntity extends ScapegoatEntity implements Enemy {
    public ScapeghostEntity(EntityType<? extends ScapeghostEntity> type,
                            Level level) {
        super(type, level);
        setVariant(ScapegoatVariant.GHOST_BLUE);
    }
}
