// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import org.jspecify.annotations.Nullable;

public class DamageSources {
    public DamageSource mobAttack(LivingEntity mob) { return new DamageSource(mob); }
    /**
     * The source entity is ignored; Minecraft keeps it as the direct entity.
     */
    public DamageSource indirectMagic(Entity source, @Nullable Entity cause) { return new DamageSource(cause); }
}
