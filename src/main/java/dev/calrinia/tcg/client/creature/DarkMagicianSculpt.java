/*
 * Builds the whole costumed spellcaster model as a tree of bones on a CreatureMesh, using the
 * constructor and a single build pass. Every body part is made from a few primitives: extruded
 * flat polygons (panel), lofted elliptical rings (shape and its sphere form orb), tapered rods,
 * and mitred trim bands (outline). build() attaches body, chest, head, limbs, robe and back
 * ribbons in parent-to-child order, so each part's offset is relative to the bone it hangs from.
 * The baby flag shortens legs, arms, torso and the staff; all other numbers are fixed geometry.
 */
package dev.calrinia.tcg.client.creature;

import java.util.ArrayList;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;

final class DarkMagicianSculpt {
    /**
     * Ellipse used as one cross-section of a loft: centre (x, y, z), half-extent w along x and d
     * along z, lying flat at height y.
     */
    private record Ring(float x, float y, float z, float w, float d) {
    }

    private final CreatureMesh mesh;
    /**
     * Chooses the shorter leg, torso and arm lengths and the 0.76 staff scale used throughout
     * build().
     */
    private final boolean baby;
    private final boolean hero = false;
    private final boolean girl = false;

    /**
     * The mesh flag is set before build() runs, so it is already on when any geometry is added.
     */
    DarkMagicianSculpt(CreatureMesh mesh, boolean baby) {
        this.mesh = mesh;
        this.mesh.continuousMaterialUv = true;
        this.baby = baby;
        build();
    }

    private ModelPart bone(ModelPart parent, String name, float x, float y, float z) {
        return mesh.bone(parent, name, x, y, z);
    }

    /**
     * Ring centred on the bone's own x/z axis; only its height and two radii vary.
     */
    private Ring ring(float y, float w, float d) {
        return new Ring(0f, y, 0f, w, d);
    }

    /**
     * Keeps the part's current offset and replaces only its rotation. The new pose becomes both
     * the initial pose and the live pose, so resetting the part later returns it to this rotation.
     */
    private void pose(ModelPart part, float x, float y, float z) {
        part.setInitialPose(PartPose.offsetAndRotation(part.x, part.y, part.z, x, y, z));
        part.loadPose(part.getInitialPose());
    }

    private void rod(ModelPart part, int material, float x1, float y1, float z1, float x2, float y2, float z2,
                     float r1, float r2) {
        mesh.rod(part, material, new CreatureMesh.Point(x1, y1, z1),
                new CreatureMesh.Point(x2, y2, z2), r1, r2, 8);
    }

    // Extrudes a flat polygon along z; the outline is made counter-clockwise and triangulated by ear clipping.
    private void panel(ModelPart part, int material, float z, float thickness, float... profile) {
        // n counts (x, y) pairs; an odd trailing value in profile is ignored.
        int n = profile.length / 2;
        // Shoelace sum gives twice the signed area; positive means counter-clockwise. For the
        // eyelid square (-1.10,0),(1.10,0),(1.11,1.58),(-1.11,1.58) it is 0 + 1.738 + 3.508 +
        // 1.738 = 6.98, so that outline is kept as given.
        float area = 0f;
        for (int i = 0; i < n; i++) {
            int j = (i + 1) % n;
            area += profile[i * 2] * profile[j * 2 + 1] - profile[j * 2] * profile[i * 2 + 1];
        }
        // Profiles mirrored with side = -1 come in clockwise and are flipped here. The caller's
        // array is rewritten in place when it was passed as an array, so a later call that reuses
        // the same array receives the reordered points.
        if (area < 0f) {
            float[] p = profile.clone();
            for (int i = 0; i < n; i++) {
                profile[i * 2] = p[(n - i - 1) * 2];
                profile[i * 2 + 1] = p[(n - i - 1) * 2 + 1];
            }
        }
        ArrayList<Integer> ids = new ArrayList<>();
        for (int i = 0; i < n; i++) ids.add(i);
        // Each pass clips one ear, removing its middle vertex, then restarts the scan; n points
        // give n - 2 triangles.
        while (ids.size() > 2) {
            boolean cut = false;
            for (int k = 0; k < ids.size(); k++) {
                int a = ids.get((k + ids.size() - 1) % ids.size());
                int b = ids.get(k);
                int c = ids.get((k + 1) % ids.size());
                // Reflex and near-collinear corners (cross at or below 1e-6) can't be ears.
                if (cross(profile, a, b, c) <= 0.000001f) continue;
                boolean clear = true;
                // Only vertices still in the polygon are tested, and a point on an edge counts as
                // inside, so a touching vertex also blocks the ear.
                for (int id : ids) {
                    if (id == a || id == b || id == c) continue;
                    if (inside(profile, a, b, c, id)) {
                        clear = false;
                        break;
                    }
                }
                if (!clear) continue;
                var p1 = new CreatureMesh.Point(profile[a * 2], profile[a * 2 + 1], z);
                var p2 = new CreatureMesh.Point(profile[b * 2], profile[b * 2 + 1], z);
                var p3 = new CreatureMesh.Point(profile[c * 2], profile[c * 2 + 1], z);
                // The front triangle is emitted reversed (p1, p3, p2) and the back one, at z +
                // thickness, in order, so the two caps face opposite ways.
                mesh.face(part, material, p1, p3, p2);
                mesh.face(part, material, p1.add(0f, 0f, thickness), p2.add(0f, 0f, thickness), p3.add(0f, 0f, thickness));
                ids.remove(k);
                cut = true;
                break;
            }
            // Reached when no corner qualifies, such as a self-intersecting outline or one whose
            // remaining points are all collinear.
            if (!cut) throw new IllegalArgumentException("Invalid costume outline");
        }
        // Side walls join each edge to its copy at z + thickness; these use the original order,
        // not the clipped ids.
        for (int i = 0; i < n; i++) {
            int j = (i + 1) % n;
            var a = new CreatureMesh.Point(profile[i * 2], profile[i * 2 + 1], z);
            var b = new CreatureMesh.Point(profile[j * 2], profile[j * 2 + 1], z);
            mesh.face(part, material, a, b, b.add(0f, 0f, thickness), a.add(0f, 0f, thickness));
        }
    }

    /**
     * z component of (b - a) x (c - a): positive when c lies to the left of the directed line a to
     * b.
     */
    private float cross(float[] p, int a, int b, int c) {
        return (p[b * 2] - p[a * 2]) * (p[c * 2 + 1] - p[a * 2 + 1])
                - (p[b * 2 + 1] - p[a * 2 + 1]) * (p[c * 2] - p[a * 2]);
    }

    /**
     * For a counter-clockwise triangle, the point lies inside or on it exactly when it is on the
     * left of, or on, all three edges.
     */
    private boolean inside(float[] p, int a, int b, int c, int id) {
        float ab = cross(p, a, b, id);
        float bc = cross(p, b, c, id);
        float ca = cross(p, c, a, id);
        return ab >= 0f && bc >= 0f && ca >= 0f;
    }

    /**
     * Lofts a closed tube through the rings in order, then caps both ends with triangle fans to
     * each end ring's centre. At least one ring is required: rings[0] is read unconditionally. A
     * single ring gives no side walls and just two caps.
     */
    private void shape(ModelPart part, int material, Ring... rings) {
        int sides = 12;
        var rows = new CreatureMesh.Point[rings.length][sides];
        for (int k = 0; k < rings.length; k++) {
            var ring = rings[k];
            for (int j = 0; j < sides; j++) {
                // Samples sit at 15, 45, ... 345 degrees, half a step off the axes, so no vertex
                // lands exactly on the ring's widest x or z point.
                double a = (j + 0.5) * Math.PI * 2.0 / sides;
                rows[k][j] = new CreatureMesh.Point(ring.x + (float) Math.cos(a) * ring.w,
                        ring.y, ring.z + (float) Math.sin(a) * ring.d);
            }
        }
        for (int k = 0; k < rings.length - 1; k++) {
            for (int j = 0; j < sides; j++) {
                int n = (j + 1) % sides;
                mesh.face(part, material, rows[k][n], rows[k][j], rows[k + 1][j], rows[k + 1][n]);
            }
        }
        var first = rings[0];
        var last = rings[rings.length - 1];
        for (int j = 0; j < sides; j++) {
            int n = (j + 1) % sides;
            mesh.face(part, material, new CreatureMesh.Point(first.x, first.y, first.z), rows[0][j], rows[0][n]);
            mesh.face(part, material, new CreatureMesh.Point(last.x, last.y, last.z),
                    rows[rings.length - 1][n], rows[rings.length - 1][j]);
        }
    }

    /**
     * Approximates an ellipsoid with seven rings at 0 to 180 degrees in 30-degree steps. Ring i
     * sits at y - cos(a) * height, so ring 0 is at y - height and ring 6 at y + height. Ring 3 (a
     * = 90 degrees) has the full width and depth, and ring 1 has half of each at y - 0.866 *
     * height.
     */
    private void orb(ModelPart part, int material, float x, float y, float z, float width, float height, float depth) {
        var rings = new Ring[7];
        for (int i = 0; i < rings.length; i++) {
            double a = i * Math.PI / 6.0;
            // The pole rings keep 1.5% of the radius instead of collapsing to a point.
            float side = Math.max(0.015f, (float) Math.sin(a));
            rings[i] = new Ring(x, y - (float) Math.cos(a) * height, z, width * side, depth * side);
        }
        shape(part, material, rings);
    }

    /**
     * Adds the face plate, a cheek orb on each side, an eye and a lid per side, the nose piece,
     * and a jaw bone.
     */
    private void face(ModelPart head) {
        panel(head, 9, -2.4f, 4.65f,
                -2.45f, -6.0f,
                2.45f, -6.0f,
                2.92f, -4.65f,
                2.65f, -1.05f,
                1.2f, 0.35f,
                0.0f, 0.72f,
                -1.2f, 0.35f,
                -2.65f, -1.05f,
                -2.92f, -4.65f);
        // s = -1 and 1 mirror each eye piece across x and also enter the bone names, giving
        // "eye_-1" and "eye_1".
        for (int s : new int[]{-1, 1}) {
            orb(head, 9, s * 2.77f, -2.3f, 0.12f, 0.50f, 0.94f, 0.47f);
            // Iris, pupil and highlights are built in the eye bone's own space, so rotating or
            // moving that bone carries them all together.
            var eye = bone(head, "eye_" + s, s * 1.3f, -3.01f, -2.43f);
            panel(eye, 4, -0.075f, 0.085f,
                    -1.08f, -0.46f,
                    -0.58f, -0.82f,
                    0.32f, -0.85f,
                    1.02f, -0.35f,
                    0.72f, 0.47f,
                    -0.48f, 0.61f,
                    -1.04f, 0.18f);
            panel(eye, 6, -0.100f, 0.040f,
                    -0.96f, -0.35f,
                    -0.52f, -0.66f,
                    0.26f, -0.66f,
                    0.86f, -0.29f,
                    0.61f, 0.37f,
                    -0.43f, 0.45f,
                    -0.88f, 0.12f);
            orb(eye, 5, 0.02f, -0.06f, -0.160f, 0.42f, 0.56f, 0.075f);
            orb(eye, 4, 0.05f, -0.07f, -0.235f, 0.19f, 0.40f, 0.035f);
            orb(eye, 6, -0.13f, -0.35f, -0.270f, 0.13f, 0.17f, 0.020f);
            orb(eye, 6, 0.23f, 0.24f, -0.255f, 0.075f, 0.085f, 0.020f);
            rod(head, 10, s * 0.49f, -4.23f, -2.48f, s * 2.16f, -4.31f, -2.48f, 0.100f, 0.055f);

            // The lid is a separate bone from the eye; its 1.58-tall plate sits just in front of
            // the eye at z -2.76.
            var lid = bone(head, "eyelid_" + s, s * 1.3f, -3.9f, -2.76f);
            panel(lid, 9, -0.025f, 0.070f,
                    -1.10f, 0.00f,
                    1.10f, 0.00f,
                    1.11f, 1.58f,
                    -1.11f, 1.58f);
            rod(lid, 4, -0.94f, 1.53f, -0.046f, 0.91f, 1.53f, -0.046f, 0.045f, 0.043f);
        }
        panel(head, 9, -2.82f, 0.36f,
                -0.24f, -2.0f,
                0.13f, -2.25f,
                0.38f, -1.17f,
                -0.16f, -1.12f);
        // Both mouth rods hang from this bone, so posing it moves them as one piece.
        var jaw = bone(head, "jaw", 0f, -0.62f, -2.46f);
        rod(jaw, 4, -0.47f, 0f, -0.010f, 0.41f, -0.06f, -0.010f, 0.058f, 0.048f);
        rod(jaw, 9, -0.31f, 0.12f, -0.045f, 0.29f, 0.11f, -0.045f, 0.044f, 0.025f);
    }

    /**
     * Stacks the body bone above the root at twice the leg length plus 0.6: -21.0 for adults (10.2
     * legs) and -13.0 for babies (6.2 legs). The chest then sits torsoY above the body. Parts are
     * added parent first, because each bone call needs its parent.
     */
    private void build() {
        float legLength = baby ? 6.2f : 10.2f;
        float torsoY = baby ? 9.4f : 13.2f;

        var body = bone(mesh.root, "body", 0f, -(legLength) * 2f - 0.6f, 0f);
        shape(body, 11,
                ring(-2.50f, 2.70f, 1.80f),
                ring(-0.50f, 3.45f, 2.05f),
                ring(1.20f, 3.20f, 1.95f));

        var chest = bone(body, "chest", 0f, -torsoY, 0f);
        // The last ring is at torsoY, which is where the body bone's origin falls in chest space,
        // so the torso reaches down to the hips. For adults the rings span 0 to 13.2.
        shape(chest, 1,
                ring(0.00f, 2.20f, 1.65f),
                ring(1.70f, 4.70f, 2.10f),
                ring(3.40f, 4.60f, 2.45f),
                ring(5.90f, 3.80f, 2.15f),
                ring(torsoY - 3.00f, 2.75f, 1.65f),
                ring(torsoY, 3.20f, 1.95f));
        shape(chest, 9,
                ring(-2.00f, 1.03f, 1.04f),
                ring(0.35f, 1.14f, 1.10f));

        // The head hangs 1.80 above the chest origin. Hat and face share its space, and the panel
        // after them is a backing plate set behind the face at z 2.28.
        var head = bone(chest, "head", 0f, -1.80f, 0f);
        face(head);
        hat(head);

        panel(head, 10, 2.28f, 0.24f,
                -2.70f, -6.10f,
                2.70f, -6.10f,
                2.98f, -4.60f,
                2.65f, 0.10f,
                0.00f, 0.55f,
                -2.65f, 0.10f,
                -2.98f, -4.60f);

        panel(chest, 0, -2.70f, 0.30f,
                0.00f, 2.85f,
                4.65f, -0.35f,
                3.75f, 2.40f,
                0.00f, 5.60f,
                -3.75f, 2.40f,
                -4.65f, -0.35f);

        // side is -1 or 1; each piece is mirrored by multiplying its x values and rotations by
        // side.
        for (int side : new int[]{-1, 1}) {
            var lock = bone(head, "hair_" + side, side * 2.50f, -5.20f, -1.90f);
            shape(lock, 10,
                    new Ring(0f, 0f, 0f, 0.55f, 0.49f),
                    new Ring(side * 0.14f, 3.60f, -0.12f, 0.44f, 0.34f),
                    new Ring(side * 0.90f, 5.80f, -0.45f, 0.025f, 0.035f));
            panel(head, 10, -2.65f, 0.16f,
                    side * 0.12f, -5.80f,
                    side * 2.60f, -5.50f,
                    side * 2.20f, -4.15f,
                    side * 1.30f, -4.70f,
                    side * 0.65f, -3.85f);
            var collar = bone(chest, "collar" + side, side * 2.80f, 0.10f, 1.35f);
            // Flares the collar outward by rotating it -side * 0.30 around y and side * 0.05
            // around z.
            pose(collar, 0f, -side * 0.30f, side * 0.05f);
            panel(collar, 0, -0.60f, 0.55f,
                    0.00f, 2.00f,
                    side * 0.60f, -3.00f,
                    side * 3.80f, -6.60f,
                    side * 3.55f, -3.10f,
                    side * 2.35f, 2.70f);
            // Same outline as the collar panel, placed 0.08 in front of its face so the trim rests
            // on it.
            outline(collar, 7, -0.68f, 0.140f,
                    0.00f, 2.00f,
                    side * 0.60f, -3.00f,
                    side * 3.80f, -6.60f,
                    side * 3.55f, -3.10f,
                    side * 2.35f, 2.70f);
            // These two rods run along the chest panel's upper edges, from (0, 5.60) to (3.75,
            // 2.40) to (4.65, -0.35), just in front of it at z -2.76.
            rod(chest, 7, 0f, 5.60f, -2.76f, side * 3.75f, 2.40f, -2.76f, 0.130f, 0.130f);
            rod(chest, 7, side * 3.75f, 2.40f, -2.76f, side * 4.65f, -0.35f, -2.76f, 0.130f, 0.070f);
            for (int row = 0; row < 3; row++) {
                rod(chest, 2, side * 0.40f, 6.60f + row * 1.45f, -2.17f,
                        side * (3.05f - row * 0.16f), 5.95f + row * 1.52f, -1.86f,
                        0.100f, 0.040f);
            }
            // Arms attach to the chest and legs to the body, so limb needs both parents.
            limb(body, chest, side, legLength);

            var robe = bone(body, "robe_" + side, side * 2.65f, -1.20f, 0f);
            pose(robe, -0.04f, side * 0.16f, -side * 0.065f);
            // The robe length scales with the legs: 18.87 for adults and 11.47 for babies.
            float garmentLength = legLength * 1.85f;
            panel(robe, 11, -1.65f, 0.24f,
                    -side * 1.80f, 0.00f,
                    side * 0.85f, 0.00f,
                    side * 3.70f, garmentLength - 2.00f,
                    side * 2.60f, garmentLength + 0.30f,
                    -side * 0.50f, garmentLength - 1.50f);
            rod(robe, 1, -side * 1.80f, 0f, -1.72f, -side * 0.50f, garmentLength - 1.50f, -1.72f, 0.160f, 0.080f);
            rod(robe, 2, side * 0.30f, 1.00f, -1.82f, side * 2.50f, garmentLength - 2.00f, -1.82f, 0.170f, 0.040f);
        }

        // Each back ribbon segment hangs from the previous one.
        for (int side : new int[]{-1, 1}) {
            // Each segment is parented to the previous one, so moving an upper bone swings all the
            // segments below it.
            var ribbon = body;
            for (int layer = 0; layer < 3; layer++) {
                ribbon = bone(ribbon, "robe_back_" + side + "_" + layer,
                        side * (layer == 0 ? 2.05f : 0.23f), layer == 0 ? -1.00f : legLength * 0.62f,
                        layer == 0 ? 2.05f : 0.18f);
                // Segments are 0.64 * legLength long, but the next one starts at 0.62 * legLength,
                // so they overlap by 0.02 * legLength (0.204 for adults). Width steps 1.85, 2.03,
                // 2.21.
                float width = 1.85f + layer * 0.18f, length = legLength * 0.64f;
                panel(ribbon, 11, 0f, 0.25f,
                        -width, 0f,
                        width, 0f,
                        width + 0.35f, length,
                        -width - 0.35f, length);
                rod(ribbon, 1, side * width, 0f, 0.32f, side * (width + 0.30f), length, 0.32f, 0.110f, 0.080f);
            }
        }
    }

    // Builds a closed trim band around a polygon, offsetting each corner along its mitred normal.
    private void outline(ModelPart part, int material, float z, float width, float... p) {
        // Consecutive points must differ: a repeated point makes al or bl zero, and the division
        // below then produces NaN coordinates.
        int n = p.length / 2;
        var outer = new CreatureMesh.Point[n];
        var inner = new CreatureMesh.Point[n];
        for (int i = 0; i < n; i++) {
            int previous = (i + n - 1) % n, next = (i + 1) % n;
            float px = p[i * 2], py = p[i * 2 + 1];
            float ax = px - p[previous * 2], ay = py - p[previous * 2 + 1];
            float bx = p[next * 2] - px, by = p[next * 2 + 1] - py;
            float al = (float) Math.hypot(ax, ay), bl = (float) Math.hypot(bx, by);
            ax /= al;
            ay /= al;
            bx /= bl;
            by /= bl;
            // The sum of the two edges' left normals, scaled to give a mitre. On a straight run
            // dot = 1 and |n| = 2, so the offset equals width. At a right angle dot = 0 and the
            // offset is width * 1.414. The 0.06 floor stops near-reversing corners from dividing
            // by almost zero.
            float nx = -ay - by, ny = ax + bx, scale = width / Math.max(0.06f, 1f + ax * bx + ay * by);
            nx *= scale;
            ny *= scale;
            float length = (float) Math.hypot(nx, ny);
            // Caps the corner offset at 0.60 so sharp spikes don't throw the band far out.
            if (length > 0.60f) {
                nx *= 0.60f / length;
                ny *= 0.60f / length;
            }
            outer[i] = new CreatureMesh.Point(px + nx, py + ny, z);
            inner[i] = new CreatureMesh.Point(px - nx, py - ny, z);
        }
        // Fixed depth for every trim band; the width parameter only sets how far the band spreads
        // sideways.
        float thickness = 0.16f;
        for (int i = 0; i < n; i++) {
            int next = (i + 1) % n;
            var a = outer[i];
            var b = outer[next];
            var c = inner[next];
            var d = inner[i];
            mesh.face(part, material, a, b, c, d);
            mesh.face(part, material, d.add(0, 0, thickness), c.add(0, 0, thickness),
                    b.add(0, 0, thickness), a.add(0, 0, thickness));
            // The two walls close the band's outer and inner rims; together with the front and
            // back quads, each segment becomes a closed box.
            mesh.face(part, material, a, a.add(0, 0, thickness), b.add(0, 0, thickness), b);
            mesh.face(part, material, c, c.add(0, 0, thickness), d.add(0, 0, thickness), d);
        }
    }

    /**
     * Lays 36 rod segments along a spiral stepping 0.24 rad, about 1.37 turns in all.
     */
    private void spiral(ModelPart part, float x, float y, float z, float inner) {
        for (int i = 0; i < 36; i++) {
            float a = i * 0.24f, b = (i + 1) * 0.24f;
            // The radius shrinks linearly from inner to 8/44 of it; with inner 1.15 the last point
            // is about 0.21 from the centre.
            float ra = inner * (1f - i / 44f), rb = inner * (1f - (i + 1) / 44f);
            rod(part, 7, x + (float) Math.cos(a) * ra, y + (float) Math.sin(a) * ra, z,
                    x + (float) Math.cos(b) * rb, y + (float) Math.sin(b) * rb, z,
                    0.110f, 0.110f);
        }
    }

    /**
     * Builds a cone leaning toward +z, ringed with trim, plus a brim plate and a hinged side guard
     * on each side.
     */
    private void hat(ModelPart head) {
        var hat = bone(head, "hat", 0f, 0f, 0f);

        // The top ring is nearly a point, and its z of 4.70 sets how far the tip bends back.
        shape(hat, 0,
                new Ring(0.00f, -20.00f, 4.70f, 0.030f, 0.040f),
                new Ring(0.00f, -16.40f, 3.40f, 1.02f, 1.32f),
                new Ring(0.00f, -12.80f, 2.00f, 1.90f, 2.20f),
                new Ring(0.00f, -9.70f, 1.10f, 2.65f, 2.73f),
                new Ring(0.00f, -6.10f, 0.40f, 3.15f, 2.96f),
                new Ring(0.00f, -4.90f, 0.30f, 2.95f, 2.70f));

        // Each entry is {y, z, x radius, z radius}, matching a cone ring but 0.01 to 0.04 wider so
        // the trim sits on the surface.
        float[][] bands = {{-16.40f, 3.40f, 1.03f, 1.34f}, {-12.80f, 2.00f, 1.93f, 2.23f}, {-9.70f, 1.10f, 2.68f, 2.76f}, {-6.10f, 0.40f, 3.19f, 2.99f}};
        for (float[] band : bands)
            for (int j = 0; j < 32; j++) {
                double a = j * Math.PI / 16.0, b = (j + 1) * Math.PI / 16.0;
                // 32 steps of pi/16 make one full loop; y rises and falls by 0.34 with sin(a),
                // which tilts the band.
                rod(hat, 7, (float) Math.cos(a) * band[2], band[0] + (float) Math.sin(a) * 0.34f, band[1] + (float) Math.sin(a) * band[3],
                        (float) Math.cos(b) * band[2], band[0] + (float) Math.sin(b) * 0.34f, band[1] + (float) Math.sin(b) * band[3], 0.120f, 0.120f);
            }

        panel(hat, 0, -2.77f, 0.20f,
                -3.10f, -6.10f,
                0.00f, -5.20f,
                3.10f, -6.10f,
                2.80f, -4.95f,
                0.00f, -4.27f,
                -2.80f, -4.95f);
        // These rods follow the brim panel's two lower edges, meeting at (0, -4.27), and sit just
        // in front at z -2.84.
        rod(hat, 7, -2.80f, -4.95f, -2.84f, 0f, -4.27f, -2.84f, 0.120f, 0.120f);
        rod(hat, 7, 0f, -4.27f, -2.84f, 2.80f, -4.95f, -2.84f, 0.120f, 0.120f);
        for (int side : new int[]{-1, 1}) {
            // The guard gets its own bone rotated -side * 0.40 around y, so it can swing apart
            // from the hat.
            var guard = bone(hat, "hat_guard" + side, side * 2.90f, -0.50f, 0.75f);
            pose(guard, 0f, -side * 0.40f, 0f);
            var strip = new Ring[]{
                    new Ring(side * 1.20f, -18.00f, 3.80f, 0.030f, 0.040f),
                    new Ring(side * 1.65f, -15.00f, 4.00f, 0.30f, 0.65f),
                    new Ring(side * 2.10f, -10.50f, 3.20f, 0.42f, 1.50f),
                    new Ring(side * 1.60f, -5.50f, 1.45f, 0.55f, 2.25f),
                    new Ring(side * 0.60f, -1.00f, -0.40f, 0.42f, 1.70f),
                    new Ring(0f, 1.40f, -1.20f, 0.20f, 0.40f)};
            shape(guard, 0, strip);
            for (int k = 0; k < strip.length - 1; k++) {
                var from = strip[k];
                var to = strip[k + 1];
                // The trim runs 0.02 past each ring's farthest -z extent, along the guard's front
                // edge.
                rod(guard, 7,
                        from.x, from.y, from.z - from.d - 0.020f,
                        to.x, to.y, to.z - to.d - 0.020f,
                        0.115f, 0.115f);
            }
        }
    }

    /**
     * side < 0 gives arm index 0 and leg index 2; side > 0 gives 1 and 3. Only index 1 receives
     * the staff.
     */
    private void limb(ModelPart body, ModelPart chest, int side, float legLength) {
        int index = side < 0 ? 0 : 1;
        float armLength = baby ? 4.7f : 6.5f;
        float foreLength = baby ? 4.0f : 6.0f;
        var arm = bone(chest, "limb_" + index, side * 4.80f, 1.35f, 0f);
        shape(arm, 0,
                ring(-0.10f, 1.60f, 1.45f),
                ring(armLength * 0.40f, 1.70f, 1.40f),
                ring(armLength, 1.03f, 1.03f));
        orb(arm, 0, side * 0.20f, -0.55f, 0f, 2.05f, 1.45f, 2.00f);
        // Three shoulder plates, each 0.87 lower and 0.21 further toward -z than the last, with
        // reach shrinking 4.60, 3.70, 2.80.
        for (int layer = 0; layer < 3; layer++) {
            var shoulder = bone(arm, "pauldron" + index + "_" + layer, side * 0.30f, -1.35f + layer * 0.87f,
                    -layer * 0.21f);

            float reach = 4.60f - layer * 0.90f;
            panel(shoulder, 0, -2.12f, 0.80f,
                    -side * 1.70f, 0.60f,
                    side * 0.30f, -1.20f,
                    side * reach, -2.15f,
                    side * (reach - 0.75f), 0.55f,
                    side * 0.10f, 1.70f);
            outline(shoulder, 7, -2.18f, 0.115f,
                    -side * 1.70f, 0.60f,
                    side * 0.30f, -1.20f,
                    side * reach, -2.15f,
                    side * (reach - 0.75f), 0.55f,
                    side * 0.10f, 1.70f);
        }
        // The forearm starts 0.12 before the upper arm ends, so the two lofts overlap at the
        // elbow.
        var forearm = bone(arm, "lower_" + index, 0f, armLength - 0.12f, 0f);
        shape(forearm, 0,
                ring(-0.32f, 1.38f, 1.30f),
                ring(1.30f, 1.66f, 1.51f),
                ring(foreLength, 1.00f, 1.07f));
        shape(forearm, 7,
                ring(-0.62f, 1.48f, 1.40f),
                ring(-0.25f, 1.45f, 1.37f));
        shape(forearm, 7,
                ring(foreLength - 0.25f, 1.06f, 1.11f),
                ring(foreLength + 0.15f, 1.06f, 1.11f));
        // Four fingers at x -0.62, -0.22, 0.18 and 0.58. Each has two rods that bend forward and
        // then back up.
        var hand = bone(forearm, "foot_" + index, 0f, foreLength, 0f);
        shape(hand, 9,
                ring(-0.18f, 0.80f, 0.70f),
                ring(1.38f, 0.84f, 0.63f));

        for (int finger = 0; finger < 4; finger++) {
            var fingerBone = bone(hand, "finger_" + index + "_" + finger,
                    -0.62f + finger * 0.40f, 1.00f, -0.25f);
            rod(fingerBone, 9, 0f, 0f, 0f, 0f, 0.90f, -0.52f, 0.190f, 0.170f);
            rod(fingerBone, 9, 0f, 0.90f, -0.52f, 0f, 0.60f, -1.36f, 0.170f, 0.140f);
        }
        rod(hand, 9, side * 0.68f, 0.20f, -0.20f, side * 0.94f, 0.90f, -1.25f, 0.240f, 0.170f);
        if (index == 1) staff(hand);

        // Leg bones take index 2 or 3, so their names never clash with the arm names.
        index += 2;
        var leg = bone(body, "limb_" + index, side * 1.95f, 0.60f, 0f);
        shape(leg, 1,
                ring(-0.15f, 1.90f, 1.70f),
                ring(legLength * 0.40f, 1.75f, 1.60f),
                ring(legLength, 1.12f, 1.08f));
        var lower = bone(leg, "lower_" + index, 0f, legLength - 0.18f, 0f);
        shape(lower, 0,
                ring(-0.60f, 1.32f, 1.31f),
                ring(1.40f, 1.51f, 1.40f),
                ring(legLength - 1.00f, 1.01f, 1.09f),
                ring(legLength, 1.08f, 1.16f));
        panel(lower, 1, -1.42f, 0.27f,
                0f, -2.10f,
                1.46f, -0.25f,
                1.18f, 1.10f,
                0f, 2.00f,
                -1.18f, 1.10f,
                -1.46f, -0.25f);
        spiral(lower, 0f, -0.10f, -1.49f, 1.15f);
        // Three bands at a quarter, half and three quarters of the leg length (2.55, 5.10 and 7.65
        // for adults), each 0.13 narrower in x than the one before.
        for (int j = 1; j <= 3; j++) {
            float y = legLength * j / 4f;
            shape(lower, 7,
                    ring(y, 1.54f - j * 0.130f, 1.47f - j * 0.100f),
                    ring(y + 0.27f, 1.54f - j * 0.130f, 1.47f - j * 0.100f));
        }
        var foot = bone(lower, "foot_" + index, 0f, legLength - 0.50f, 0f);
        shape(foot, 0,
                new Ring(0f, -0.50f, -0.30f, 1.07f, 1.32f),
                new Ring(0f, 0.60f, -1.05f, 1.28f, 2.20f),
                new Ring(0f, 0.90f, -1.18f, 1.25f, 2.35f));
        rod(foot, 7, 0f, -0.25f, -1.45f, 0f, 0.60f, -3.20f, 0.130f, 0.070f);
    }

    /**
     * The staff bone's uniform scale shrinks the whole staff, including its head and tip bone, for
     * babies.
     */
    private void staff(ModelPart hand) {
        var staff = bone(hand, "staff", 0f, 0.95f, -1.50f);
        pose(staff, 0.20f, 0f, 0.17f);
        float staffScale = baby ? 0.76f : 1f;
        staff.xScale = staffScale;
        staff.yScale = staffScale;
        staff.zScale = staffScale;
        // The shaft runs from y -20.35 to 10.00; the second rod extends it into a point tapering
        // to radius 0.025 at 14.40.
        rod(staff, 8, 0f, -20.35f, 0f, 0f, 10.00f, 0f, 0.460f, 0.360f);
        rod(staff, 8, 0f, 9.90f, 0f, 0.18f, 14.40f, 0f, 0.360f, 0.025f);
        panel(staff, 8, -0.18f, 0.36f,
                0f, 10.10f,
                -0.62f, 12.40f,
                -0.52f, 11.20f,
                -1.10f, 12.65f,
                0.18f, 14.40f,
                0.36f, 11.10f);
        // Decorative collars: two below the head end and three near the spike.
        for (float y : new float[]{-18.80f, -17.20f, 6.0f, 7.5f, 9.0f})
            orb(staff, 15, 0f, y, 0f, 0.58f, 0.190f, 0.58f);

        var head = new float[]{
                0.00f, -20.05f,
                -1.45f, -21.25f,
                -2.65f, -23.60f,
                -3.05f, -26.60f,
                -2.50f, -29.40f,
                -0.80f, -31.50f,
                2.40f, -33.00f,
                1.50f, -29.80f,
                0.55f, -27.30f,
                1.80f, -26.60f,
                0.95f, -24.80f,
                0.10f, -23.30f,
                0.40f, -21.10f};
        // panel may reverse head in place; outline then receives the same array in that order.
        panel(staff, 14, -0.22f, 0.85f, head);
        outline(staff, 15, -0.29f, 0.150f, head);

        var crystal = new float[]{
                -2.90f, -26.45f,
                -2.36f, -29.20f,
                -0.65f, -31.25f,
                2.18f, -32.80f,
                0.91f, -29.53f,
                -0.05f, -27.13f,
                -1.20f, -25.90f};
        panel(staff, 8, -0.46f, 0.20f, crystal);
        outline(staff, 15, -0.53f, 0.105f, crystal);
        orb(staff, 8, -0.50f, -23.65f, -0.370f, 1.32f, 1.50f, 0.98f);
        orb(staff, 15, -0.87f, -24.15f, -1.160f, 0.20f, 0.24f, 0.120f);

        var lip = new float[]{
                0.05f, -20.45f,
                -1.15f, -21.10f,
                -2.04f, -22.35f,
                -2.02f, -23.60f,
                -1.50f, -24.75f,
                -0.35f, -25.52f,
                1.64f, -26.55f,
                0.32f, -25.65f,
                -0.65f, -25.05f,
                -1.20f, -24.05f,
                -1.24f, -23.10f,
                -0.90f, -22.10f,
                -0.05f, -21.20f};
        panel(staff, 8, -0.80f, 0.31f, lip);
        outline(staff, 15, -0.87f, 0.100f, lip);
        // A bone with no geometry, placed at the centre of the large orb above.
        bone(staff, "staff_tip", -0.50f, -23.65f, -0.370f);
    }
}
