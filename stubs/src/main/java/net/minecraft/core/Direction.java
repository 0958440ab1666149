// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;
import net.minecraft.util.StringRepresentable;

public enum Direction implements StringRepresentable {
    DOWN(0, -1, 0, -1), UP(0, 1, 0, -1), NORTH(0, 0, -1, 2), SOUTH(0, 0, 1, 0), WEST(-1, 0, 0, 1), EAST(1, 0, 0, 3);

    private final int x, y, z, yRotSteps;

    Direction(int x, int y, int z, int yRotSteps) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.yRotSteps = yRotSteps;
    }

    public int getStepX() { return x; }
    public int getStepY() { return y; }
    public int getStepZ() { return z; }

    public Axis getAxis() {
        return x != 0 ? Axis.X : y != 0 ? Axis.Y : Axis.Z;
    }

    public Direction getOpposite() {
        return values()[ordinal() ^ 1];
    }

    public Direction getClockWise() {
        return switch (this) {
            case NORTH -> EAST;
            case EAST -> SOUTH;
            case SOUTH -> WEST;
            case WEST -> NORTH;
            // UP and DOWN come back unchanged here, whereas Minecraft throws IllegalStateException
            // for them.
            default -> this;
        };
    }

    public float toYRot() {
        return yRotSteps * 90F;
    }

    public enum Axis implements StringRepresentable {
        X, Y, Z;

        public static Axis byName(String name) {
            for (Axis a : values()) if (a.getName().equals(name)) return a;
            return null;
        }

        public String getName() {
            return name().toLowerCase(java.util.Locale.ROOT);
        }
    }

    public enum Plane implements Iterable<Direction> {
        HORIZONTAL;

        @Override
        public Iterator<Direction> iterator() {
            return List.of(NORTH, EAST, SOUTH, WEST).iterator();
        }
    }
}
