// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.util;

import net.minecraft.core.Vec3i;

/**
 * Unlike the host, sin and cos are exact rather than table lookups, and getSeed uses a different
 * hash.
 */
public final class Mth {
    public static final float PI = (float) Math.PI;
    public static final float HALF_PI = PI / 2;
    public static final float DEG_TO_RAD = PI / 180;
    public static final float RAD_TO_DEG = 180 / PI;

    private Mth() {
    }

    public static float sin(double v) { return (float) Math.sin(v); }
    public static float cos(double v) { return (float) Math.cos(v); }
    public static double atan2(double y, double x) { return Math.atan2(y, x); }
    public static float lerp(float t, float a, float b) { return a + t * (b - a); }
    public static float clamp(float v, float min, float max) { return Math.min(Math.max(v, min), max); }

    public static float wrapDegrees(float deg) {
        float d = deg % 360;
        return d >= 180 ? d - 360 : d < -180 ? d + 360 : d;
    }

    public static float rotLerp(float t, float from, float to) {
        return from + t * wrapDegrees(to - from);
    }

    public static long getSeed(Vec3i pos) {
        return pos.getX() * 73856093L ^ pos.getY() * 19349663L ^ pos.getZ() * 83492791L;
    }
}
