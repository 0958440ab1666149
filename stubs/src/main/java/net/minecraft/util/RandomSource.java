// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.util;

import java.util.Random;

/**
 * This is backed by java.util.Random, not the host's own generators.
 */
public interface RandomSource {
    static RandomSource create() {
        return new Simple(new Random());
    }

    static RandomSource create(long seed) {
        return new Simple(new Random(seed));
    }

    int nextInt(int bound);
    float nextFloat();
    double nextDouble();
    boolean nextBoolean();

    record Simple(Random random) implements RandomSource {
        @Override public int nextInt(int bound) { return random.nextInt(bound); }
        @Override public float nextFloat() { return random.nextFloat(); }
        @Override public double nextDouble() { return random.nextDouble(); }
        @Override public boolean nextBoolean() { return random.nextBoolean(); }
    }
}
