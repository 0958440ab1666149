// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import org.jspecify.annotations.Nullable;

public class DamageSource {
    private final @Nullable Entity causing;

    public DamageSource(@Nullable Entity causing) {
        this.causing = causing;
    }

    public @Nullable Entity getEntity() { return causing; }
}
