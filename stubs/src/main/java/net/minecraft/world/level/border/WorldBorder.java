// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

/** A square border; the default one covers every position the mod uses. */
public class WorldBorder {
    private final double size = 5.9999968E7;

    public boolean isWithinBounds(double x, double z) {
        return Math.abs(x) < size / 2 && Math.abs(z) < size / 2;
    }

    public boolean isWithinBounds(BlockPos pos) {
        return isWithinBounds(pos.getX() + 0.5, pos.getZ() + 0.5);
    }

    public BlockPos clampToBounds(double x, double y, double z) {
        double h = size / 2 - 1;
        return BlockPos.containing(Math.max(-h, Math.min(h, x)), y, Math.max(-h, Math.min(h, z)));
    }
}
