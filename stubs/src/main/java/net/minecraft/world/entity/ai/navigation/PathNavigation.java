// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.world.entity.ai.navigation;

import java.util.List;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;
import org.jspecify.annotations.Nullable;

/** No path finding: a path is one straight leg to the spot, walked through everything, done on arrival. */
public class PathNavigation {
    protected final Mob mob;
    private @Nullable Path path;
    private double speed;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    public @Nullable Path createPath(double x, double y, double z, int accuracy) {
        return new Path(List.of(new Node((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z))));
    }

    public boolean moveTo(double x, double y, double z, double speed) { return moveTo(createPath(x, y, z, 0), speed); }
    public boolean moveTo(Entity entity, double speed) { return moveTo(entity.getX(), entity.getY(), entity.getZ(), speed); }

    public boolean moveTo(@Nullable Path path, double speed) {
        this.path = path == null || path.getEndNode() == null ? null : path;
        this.speed = speed;
        return this.path != null;
    }

    public boolean isDone() { return path == null; }

    public void stop() {
        path = null;
    }

    /** Steps the mob along the leg at its movement speed. */
    public void tick() {
        if (path == null) return;
        Node end = path.getEndNode();
        Vec3 leg = new Vec3(end.x + 0.5, end.y, end.z + 0.5).subtract(mob.position());
        double pace = speed * mob.getAttributeValue(Attributes.MOVEMENT_SPEED);
        if (leg.length() <= pace) path = null;
        mob.setPos(mob.position().add(leg.length() <= pace ? leg : leg.normalize().scale(pace)));
    }
}
