// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.world.level.pathfinder;

import net.minecraft.world.phys.Vec3;

public class Node {
    public final int x, y, z;

    public Node(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vec3 asVec3() {
        return new Vec3(x, y, z);
    }
}
