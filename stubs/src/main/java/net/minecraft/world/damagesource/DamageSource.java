// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import org.jspecify.annotations.Nullable;

public class DamageSource {
    private final String type;
    private final @Nullable Entity direct, causing;

    public DamageSource(String type, @Nullable Entity direct, @Nullable Entity causing) {
        this.type = type;
        this.direct = direct;
        this.causing = causing;
    }

    public @Nullable Entity getEntity() { return causing; }
}
