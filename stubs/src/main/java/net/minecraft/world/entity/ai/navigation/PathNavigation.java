// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.pathfinder.Path;
import org.jspecify.annotations.Nullable;

/** No path finding: no path is found and navigation is always done. */
public class PathNavigation {
    protected final Mob mob;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    public @Nullable Path createPath(double x, double y, double z, int accuracy) { return null; }
    public boolean moveTo(double x, double y, double z, double speed) { return false; }
    public boolean moveTo(Entity entity, double speed) { return false; }
    public boolean moveTo(@Nullable Path path, double speed) { return false; }
    public boolean isDone() { return true; }

    public void stop() {
    }
}
