// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.RandomSource;

/** Moves by its velocity, slows by friction and dies after its lifetime; draws nothing. */
public abstract class Particle {
    protected final RandomSource random = RandomSource.create();
    protected double x, y, z, xd, yd, zd;
    protected boolean hasPhysics = true, removed;
    protected int age, lifetime = 60;
    protected float friction = 0.98F;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void tick() {
        if (age++ >= lifetime) { removed = true; return; }
        // No gravity or collisions here, unlike the real tick, whatever hasPhysics says.
        x += xd; y += yd; z += zd;
        xd *= friction; yd *= friction; zd *= friction;
    }

    public boolean isAlive() { return !removed; }

    protected int getLightCoords(float partial) { return 0; }
}
