/*
 * Builds a flat, panelled face on a given head part. panel() turns a 2D outline into a prism: it
 * cuts the outline into triangles for the front and back caps and adds a quad for each edge.
 * face() layers such panels with orbs and rods to form a face plate, cheeks, layered eyes, brows,
 * eyelids, a small front panel and rods on a jaw bone. The eyes, eyelids and jaw go on separate
 * child bones so they can be posed on their own. The girl flag adds two tapered rods at each eye
 * and switches one jaw rod's role.
 */
package dev.calrinia.tcg.client.creature;

import java.util.ArrayList;

import net.minecraft.client.model.geom.ModelPart;

final class SpeciesFace {
    final CreatureMesh mesh;
    final boolean girl;
    final boolean hero = false;

    SpeciesFace(CreatureMesh mesh, boolean girl) {
        this.mesh = mesh;
        this.girl = girl;
    }

    private ModelPart bone(ModelPart parent, String name, float x, float y, float z) {
        return mesh.bone(parent, name, x, y, z);
    }

    private void orb(ModelPart part, int role, float x, float y, float z, float rx, float ry, float rz) {
        mesh.orb(part, role, x, y, z, rx, ry, rz);
    }

    private void rod(ModelPart part, int role, float startX, float startY, float startZ, float endX, float endY,
            float endZ, float fromRadius, float toRadius) {
        mesh.rod(part, role, new CreatureMesh.Point(startX, startY, startZ),
                new CreatureMesh.Point(endX, endY, endZ), fromRadius, toRadius, 8);
    }

    // Extrudes a flat polygon outline (x/y pairs) along z, triangulating the caps by ear clipping.
    void panel(ModelPart part, int role, float z, float thickness, float... coordinates) {
        // Each vertex takes an x/y pair, so an odd trailing coordinate is ignored.
        int vertices = coordinates.length / 2;
        float area = 0.0F;
        // The shoelace sum gives twice the signed area, which is positive for counter-clockwise
        // points. The square (0,0),(1,0),(1,1),(0,1) sums to 2.
        for (int vertex = 0; vertex < vertices; vertex++) {
            int next = (vertex + 1) % vertices;
            area += coordinates[vertex * 2] * coordinates[next * 2 + 1]
                    - coordinates[next * 2] * coordinates[vertex * 2 + 1];
        }
        // Reverse clockwise outlines so the winding is always counter-clockwise.
        if (area < 0.0F) {
            // The reversal writes back into the caller's array; the clone keeps the original order
            // while it is overwritten.
            float[] copy = coordinates.clone();
            for (int vertex = 0; vertex < vertices; vertex++) {
                coordinates[vertex * 2] = copy[(vertices - vertex - 1) * 2];
                coordinates[vertex * 2 + 1] = copy[(vertices - vertex - 1) * 2 + 1];
            }
        }
        // Holds the indices of the vertices not yet cut off. Each pass removes one ear tip, so an
        // outline of n vertices yields n - 2 triangles.
        ArrayList<Integer> active = new ArrayList<>();
        for (int vertex = 0; vertex < vertices; vertex++) {
            active.add(vertex);
        }
        while (active.size() > 2) {
            boolean clipped = false;
            for (int slot = 0; slot < active.size(); slot++) {
                int previous = active.get((slot + active.size() - 1) % active.size());
                int current = active.get(slot);
                int following = active.get((slot + 1) % active.size());
                float orientation = cross(coordinates, previous, current, following);
                // Skips reflex corners and near-collinear ones, since they cannot form a valid
                // ear.
                if (orientation <= 0.000001F) continue;
                boolean containsAnother = false;
                for (int other : active) {
                    if (other == previous || other == current || other == following) continue;
                    // The test counts points on an edge as inside, so a vertex lying on the
                    // candidate triangle's border also blocks the cut.
                    if (cross(coordinates, previous, current, other) >= 0.0F
                            && cross(coordinates, current, following, other) >= 0.0F
                            && cross(coordinates, following, previous, other) >= 0.0F) {
                        containsAnother = true;
                        break;
                    }
                }
                if (containsAnother) continue;
                CreatureMesh.Point first = new CreatureMesh.Point(
                        coordinates[previous * 2], coordinates[previous * 2 + 1], z);
                CreatureMesh.Point second = new CreatureMesh.Point(
                        coordinates[current * 2], coordinates[current * 2 + 1], z);
                CreatureMesh.Point third = new CreatureMesh.Point(
                        coordinates[following * 2], coordinates[following * 2 + 1], z);
                // The front cap at z and the back cap at z + thickness list their points in
                // opposite orders, so each one faces away from the solid.
                mesh.face(part, role, first, third, second);
                mesh.face(part, role, first.add(0.0F, 0.0F, thickness), second.add(0.0F, 0.0F, thickness),
                        third.add(0.0F, 0.0F, thickness));
                // After each cut the scan restarts from slot 0 against the shrunken list.
                active.remove(slot);
                clipped = true;
                break;
            }
            // A pass with no ear means the outline is degenerate or crosses itself, so no
            // triangulation exists.
            if (!clipped) throw new IllegalArgumentException("Invalid costume outline");
        }
        // One side quad per edge; the modulo adds the closing edge from the last vertex back to
        // the first.
        for (int vertex = 0; vertex < vertices; vertex++) {
            int next = (vertex + 1) % vertices;
            CreatureMesh.Point front = new CreatureMesh.Point(
                    coordinates[vertex * 2], coordinates[vertex * 2 + 1], z);
            CreatureMesh.Point nextFront = new CreatureMesh.Point(
                    coordinates[next * 2], coordinates[next * 2 + 1], z);
            mesh.face(part, role, front, nextFront, nextFront.add(0.0F, 0.0F, thickness),
                    front.add(0.0F, 0.0F, thickness));
        }
    }

    /**
     * Returns the z component of (first - origin) × (second - origin); it is positive when the
     * path origin, first, second turns counter-clockwise.
     */
    private float cross(float[] coordinates, int origin, int first, int second) {
        return (coordinates[first * 2] - coordinates[origin * 2])
                * (coordinates[second * 2 + 1] - coordinates[origin * 2 + 1])
                - (coordinates[first * 2 + 1] - coordinates[origin * 2 + 1])
                * (coordinates[second * 2] - coordinates[origin * 2]);
    }

    void face(ModelPart head) {
        // The face plate is a nine-point outline extruded from z -2.40 to 2.25; more negative z
        // lies toward the front, where the eye layers sit.
        panel(head, 9, -2.40F, 4.65F,
                -2.45F, -6.00F,
                2.45F, -6.00F,
                2.92F, -4.65F,
                2.65F, -1.05F,
                1.20F, 0.35F,
                0.00F, 0.72F,
                -1.20F, 0.35F,
                -2.65F, -1.05F,
                -2.92F, -4.65F);
        for (int side : new int[]{-1, 1}) {
            orb(head, 9, side * 2.77F, -2.30F, 0.12F, 0.50F, 0.94F, 0.47F);
            ModelPart eye = bone(head, "eye_" + side, side * 1.30F, -3.01F, -2.43F);
            panel(eye, 4, -0.075F, 0.085F,
                    -1.08F, -0.46F,
                    -0.58F, -0.82F,
                    0.32F, -0.85F,
                    1.02F, -0.35F,
                    0.72F, 0.47F,
                    -0.48F, 0.61F,
                    -1.04F, 0.18F);
            // This inner outline is slightly smaller and starts at -0.10, just in front of the
            // role-4 layer at -0.075, so it shows over it.
            panel(eye, 6, -0.10F, 0.040F,
                    -0.96F, -0.35F,
                    -0.52F, -0.66F,
                    0.26F, -0.66F,
                    0.86F, -0.29F,
                    0.61F, 0.37F,
                    -0.43F, 0.45F,
                    -0.88F, 0.12F);
            // The orbs step forward to z -0.16, -0.235, -0.27 and -0.255, so each one draws over
            // the layers behind it.
            orb(eye, 5, 0.02F, -0.06F, -0.16F, 0.42F, 0.56F, 0.075F);
            orb(eye, 4, 0.05F, -0.07F, -0.235F, 0.19F, 0.40F, 0.035F);
            orb(eye, 6, -0.13F, -0.35F, -0.27F, 0.13F, 0.17F, 0.020F);
            orb(eye, 6, 0.23F, 0.24F, -0.255F, 0.075F, 0.085F, 0.020F);
            if (girl) {
                rod(eye, 4, side * 0.86F, -0.40F, -0.17F, side * 1.22F, -0.77F, -0.17F, 0.075F, 0.025F);
                rod(eye, 4, side * 0.91F, -0.19F, -0.17F, side * 1.26F, -0.43F, -0.17F, 0.060F, 0.015F);
            }
            // The brow rod hangs on the head rather than the eye bone, so posing the eye leaves it
            // in place.
            rod(head, 10, side * 0.49F, -4.23F, -2.48F, side * 2.16F, -4.31F, -2.48F, 0.100F, 0.055F);
            ModelPart eyelid = bone(head, "eyelid_" + side, side * 1.30F, -3.90F, -2.76F);
            // The lid bone is 0.89 above the eye bone, and its 1.58-tall panel reaches down over
            // the eye area; the rod after it lines the lower edge at y 1.53.
            panel(eyelid, 9, -0.025F, 0.070F,
                    -1.10F, 0.00F,
                    1.10F, 0.00F,
                    1.11F, 1.58F,
                    -1.11F, 1.58F);
            rod(eyelid, 4, -0.94F, 1.53F, -0.046F, 0.91F, 1.53F, -0.046F, 0.045F, 0.043F);
        }
        panel(head, 9, -2.82F, 0.36F,
                -0.24F, -2.00F,
                0.13F, -2.25F,
                0.38F, -1.17F,
                -0.16F, -1.12F);
        ModelPart jaw = bone(head, "jaw", 0.0F, -0.62F, -2.46F);
        // The girl flag switches this rod's role from 4 to 7.
        rod(jaw, girl ? 7 : 4, -0.47F, 0.0F, -0.010F, 0.41F, -0.06F, -0.010F, 0.058F, 0.048F);
        rod(jaw, 9, -0.31F, 0.12F, -0.045F, 0.29F, 0.11F, -0.045F, 0.044F, 0.025F);
    }

}
