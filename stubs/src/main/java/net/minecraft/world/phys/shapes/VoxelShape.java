// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.core.Direction;

/** A union of boxes, each {minX, minY, minZ, maxX, maxY, maxZ} in block units. */
public final class VoxelShape {
    final List<double[]> boxes;

    VoxelShape(List<double[]> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public boolean isEmpty() {
        return boxes.isEmpty();
    }

    public double min(Direction.Axis axis) {
        return boxes.stream().mapToDouble(b -> b[axis.ordinal()]).min().orElse(Double.POSITIVE_INFINITY);
    }

    public double max(Direction.Axis axis) {
        return boxes.stream().mapToDouble(b -> b[axis.ordinal() + 3]).max().orElse(Double.NEGATIVE_INFINITY);
    }

    public void forAllBoxes(Shapes.DoubleLineConsumer consumer) {
        for (double[] b : boxes) consumer.consume(b[0], b[1], b[2], b[3], b[4], b[5]);
    }
}
