// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;

public class EntityBasedExplosionDamageCalculator extends ExplosionDamageCalculator {
    /**
     * Source is ignored; Minecraft asks it about block resistance.
     */
    public EntityBasedExplosionDamageCalculator(Entity source) {
    }
}
