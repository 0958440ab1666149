// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.jspecify.annotations.Nullable;

public interface Explosion {
    Vec3 center();

    float radius();

    @Nullable Entity getDirectSourceEntity();
}
