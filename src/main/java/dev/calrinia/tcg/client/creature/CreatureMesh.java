/*
 * Builds posable creature geometry face by face. Each face becomes a ModelPart.Cube whose first
 * polygon is replaced by one flat 3- or 4-vertex polygon, and that cube is appended to a bone's
 * cube list. bone() keeps each part's mutable cube list and child map in identity maps, so faces,
 * clearing and reparenting still work after the ModelPart exists. The shape helpers generate
 * points and pass them through oriented(), which flips winding away from a reference point, and
 * then face(), which checks planarity, assigns atlas UVs and stores the result. localBottom and
 * surfaceZ read back the stored vertices, and the UV flags must be set before faces are added
 * because UVs are fixed inside face().
 */
package dev.calrinia.tcg.client.creature;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.core.Direction;

import org.joml.Vector3f;

/**
 * Builds creature geometry from individual faces, each stored as a
 * single-polygon cube on a ModelPart bone.
 */
public final class CreatureMesh {
    /**
     * Material indices select a tile in a 4×4 atlas grid, with column = index % 4 and row = index
     * / 4; for example SOLE = 12 is column 0, row 3.
     */
    public static final int BODY = 0;
    public static final int PLATE = 1;
    public static final int BELLY = 2;
    public static final int MEMBRANE = 3;
    public static final int DARK = 4;
    public static final int EYE = 5;
    public static final int WHITE = 6;
    public static final int TRIM = 7;
    public static final int GOLD = 8;
    public static final int SKIN = 9;
    public static final int HAIR = 10;
    public static final int CLOTH = 11;
    public static final int SOLE = 12;

    public final ModelPart root;
    /**
     * Insertion-ordered lookup by name; calling bone() again with a used name replaces this entry,
     * but the earlier part stays attached to its parent.
     */
    public final Map<String, ModelPart> bones = new LinkedHashMap<>();
    /** When enabled, UVs are projected from the face geometry instead of fixed tile corners. */
    public boolean detailedUv;
    /**
     * Only read when detailedUv is also set; it then replaces the per-face fitted UVs with a
     * fixed-scale mapping around the tile centre.
     */
    public boolean continuousMaterialUv;

    /**
     * Identity-keyed holders for the collections handed to each ModelPart; only parts made by
     * bone() have entries, so other parts give null from get here.
     */
    private final Map<ModelPart, Map<String, ModelPart>> childMaps = new IdentityHashMap<>();
    private final Map<ModelPart, List<ModelPart.Cube>> cubeMaps = new IdentityHashMap<>();

    public CreatureMesh() {
        root = bone(null, "root", 0.0f, 24.0f, 0.0f);
    }

    /**
     * Creates a part with empty mutable cube and child collections, records both, sets an
     * offset-only initial pose and links it under parent; parent must itself come from bone().
     */
    public ModelPart bone(ModelPart parent, String name, float x, float y, float z) {
        var cubes = new ArrayList<ModelPart.Cube>();
        var children = new LinkedHashMap<String, ModelPart>();
        ModelPart part = new ModelPart(cubes, children);
        cubeMaps.put(part, cubes);
        childMaps.put(part, children);
        bones.put(name, part);
        part.setInitialPose(PartPose.offset(x, y, z));
        // Loading the initial pose straight away makes the current pose equal the offset before
        // any animation touches the part.
        part.loadPose(part.getInitialPose());
        if (parent != null) childMaps.get(parent).put(name, part);
        return part;
    }

    public record Point(float x, float y, float z) {
        public Point add(float dx, float dy, float dz) { return new Point(x + dx, y + dy, z + dz); }
        Vector3f vector() { return new Vector3f(x, y, z); }
    }

    /**
     * Drops every face of this bone only; child bones keep their geometry.
     */
    void clearGeometry(ModelPart part) { cubeMaps.get(part).clear(); }

    /** Lowest rendered sample of a bone's local, unposed, scaled-to-16px geometry. */
    public float localBottom(ModelPart part) {
        // Model Y grows downward, so the largest Y is the lowest point; multiplying by 16 gives
        // back the pixel units passed to face(), and starting at 0 means a bone with no faces, or
        // none below 0, returns 0.
        float bottom = 0.0f;
        for (var cube : cubeMaps.get(part)) {
            for (var polygon : cube.polygons) {
                for (var vertex : polygon.vertices()) bottom = Math.max(bottom, vertex.worldY() * 16.0f);
            }
        }
        return bottom;
    }

    public ModelPart reparent(String name, ModelPart parent, float x, float y, float z) {
        ModelPart part = Objects.requireNonNull(bones.get(name));
        // The part is first removed from every child map, matched by identity, so it never ends up
        // under two parents; an unknown name fails in requireNonNull above.
        for (var children : childMaps.values()) children.values().removeIf(child -> child == part);
        childMaps.get(parent).put(name, part);
        part.setInitialPose(PartPose.offset(x, y, z));
        part.loadPose(part.getInitialPose());
        return part;
    }

    /** Smallest leaf-local Z of this bone's baked triangles at a vanilla-pixel local XY. */
    public float surfaceZ(ModelPart part, float localX, float localY, float fallback) {
        float bestZ = Float.POSITIVE_INFINITY;
        for (var cube : cubeMaps.get(part)) for (var polygon : cube.polygons) {
            var vertices = polygon.vertices();
            for (int i = 1; i < vertices.length - 1; i++) {
                var a = vertices[0];
                var b = vertices[i];
                var c = vertices[i + 1];
                float ax = a.worldX() * 16.0f;
                float ay = a.worldY() * 16.0f;
                float bx = b.worldX() * 16.0f;
                float by = b.worldY() * 16.0f;
                float cx = c.worldX() * 16.0f;
                float cy = c.worldY() * 16.0f;
                float denominator = (by - cy) * (ax - cx) + (cx - bx) * (ay - cy);
                // Skips triangles seen edge-on in XY, and the zero-area triangle made when face()
                // repeats the third vertex of a triangle.
                if (Math.abs(denominator) < 1.0e-5f) continue;
                float a1 = ((by - cy) * (localX - cx) + (cx - bx) * (localY - cy)) / denominator;
                float b1 = ((cy - ay) * (localX - cx) + (ax - cx) * (localY - cy)) / denominator;
                float c1 = 1.0f - a1 - b1;
                // The small negative tolerance keeps points lying exactly on shared edges from
                // falling through both neighbouring triangles.
                if (!(a1 >= -0.0001f && b1 >= -0.0001f && c1 >= -0.0001f)) continue;
                bestZ = Math.min(bestZ, (a1 * a.worldZ() + b1 * b.worldZ() + c1 * c.worldZ()) * 16.0f);
            }
        }
        return Float.isFinite(bestZ) ? bestZ : fallback;
    }

    /** One flat face with 3 or 4 vertices, textured from its material's atlas tile. */
    public void face(ModelPart bone, int material, Point... points) {
        // Triangles are padded to four vertices by repeating the third, so every stored polygon
        // has four vertices; the repeat also takes the fourth UV corner.
        if (points.length == 3) points = new Point[]{ points[0], points[1], points[2], points[2] };
        if (points.length != 4) throw new IllegalArgumentException("A native face has 3 or 4 vertices");
        Vector3f normal = points[1].vector().sub(points[0].vector())
            .cross(points[2].vector().sub(points[0].vector())).normalize();
        // Collinear or coincident first points give a zero-length cross product, which normalises
        // to non-finite components and is rejected here.
        if (!Float.isFinite(normal.x)) throw new IllegalArgumentException("Degenerate mesh face");
        // The fourth point's distance from the plane of the first three decides the split into
        // triangles (0,1,2) and (0,2,3); padded triangles always pass because that distance is
        // zero.
        if (Math.abs(normal.dot(points[3].vector().sub(points[0].vector()))) > 1.0e-4f) {
            // Non-planar quads are split into two triangles.
            face(bone, material, points[0], points[1], points[2]);
            face(bone, material, points[0], points[2], points[3]);
            return;
        }
        // Each tile is 0.25 wide with a 1/64 inset and a 7/32 span, so 1/64 + 7/32 + 1/64 fills it
        // exactly. For EYE = 5 (column 1, row 1), u0 = v0 = 0.265625.
        int column = material % 4;
        int row = material / 4;
        float u0 = column * 0.25f + 1.0f / 64.0f;
        float v0 = row * 0.25f + 1.0f / 64.0f;
        float texel = 7.0f / 32.0f;
        var vertices = new ModelPart.Vertex[points.length];
        float[][] vertexUvs = {{ u0, v0 }, { u0 + texel, v0 }, { u0 + texel, v0 + texel }, { u0, v0 + texel }};
        if (detailedUv) {
            // Picks the normal's largest axis to drop (0 = X, 1 = Y, 2 = Z); ties fall to the
            // later axis, so |x| = |z| drops Z.
            int drop = Math.abs(normal.x) > Math.abs(normal.y) ? (Math.abs(normal.x) > Math.abs(normal.z) ? 0 : 2)
                : (Math.abs(normal.y) > Math.abs(normal.z) ? 1 : 2);
            var coordinates = new float[points.length][2];
            float minU = Float.MAX_VALUE;
            float minV = Float.MAX_VALUE;
            float maxU = -Float.MAX_VALUE;
            float maxV = -Float.MAX_VALUE;
            for (int i = 0; i < points.length; i++) {
                var point = points[i];
                float u = drop == 0 ? point.z : point.x;
                float v = drop == 1 ? point.z : point.y;
                coordinates[i] = new float[]{u, v};
                minU = Math.min(minU, u);
                maxU = Math.max(maxU, u);
                minV = Math.min(minV, v);
                maxV = Math.max(maxV, v);
            }
            // Project onto the plane of the dominant normal axis and fit the
            // result into the material tile, with a capped density.
            float span = Math.max(0.01f, Math.max(maxU - minU, maxV - minV));
            float texelsPerModel = Math.min(0.012f, texel / span);
            for (int i = 0; i < coordinates.length; i++) {
                vertexUvs[i] = new float[]{ u0 + (coordinates[i][0] - minU) * texelsPerModel,
                    v0 + (coordinates[i][1] - minV) * texelsPerModel };
            }
            // Uses absolute coordinates from the tile centre instead of the face's own minimum, so
            // faces sharing a point share its UV; offsets stay inside the tile only while a
            // coordinate's magnitude is under about 73.5.
            if (continuousMaterialUv) {
                for (int i = 0; i < coordinates.length; i++) {
                    vertexUvs[i] = new float[]{ (material % 4) * 0.25f + 0.125f + coordinates[i][0] * 0.0017f,
                        (material / 4) * 0.25f + 0.125f + coordinates[i][1] * 0.0017f };
                }
            }
        }
        // The cube's origin and size are set to the face's bounding box, while the drawn shape
        // comes only from the vertices built here.
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, minZ = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE, maxZ = -Float.MAX_VALUE;
        for (int i = 0; i < points.length; i++) {
            var point = points[i];
            vertices[i] = new ModelPart.Vertex(point.x, point.y, point.z, vertexUvs[i][0], vertexUvs[i][1]);
            minX = Math.min(minX, point.x); minY = Math.min(minY, point.y); minZ = Math.min(minZ, point.z);
            maxX = Math.max(maxX, point.x); maxY = Math.max(maxY, point.y); maxZ = Math.max(maxZ, point.z);
        }
        // The cube is built with the UP direction only, and its first polygon is then overwritten
        // with the custom face.
        var cube = new ModelPart.Cube(0, 0, minX, minY, minZ, maxX - minX, maxY - minY, maxZ - minZ,
            0, 0, 0, false, 64, 64, Set.of(Direction.UP));
        cube.polygons[0] = new ModelPart.Polygon(vertices, normal);
        cubeMaps.get(bone).add(cube);
    }

    /**
     * Compares the unnormalised normal with the vector from center to the face centroid and
     * reverses the points when it points inward. On a box's front face (p0, p1, p2, p3) the normal
     * is +Z but the centroid lies at -Z from the centre, so the order is flipped.
     */
    private void oriented(ModelPart part, int material, Point center, Point... points) {
        Vector3f normal = points[1].vector().sub(points[0].vector()).cross(points[2].vector().sub(points[0].vector()));
        Vector3f toFace = new Vector3f();
        for (var point : points) toFace.add(point.vector());
        toFace.div(points.length).sub(center.vector());
        if (normal.dot(toFace) < 0.0f) {
            // The reversal writes into the caller's varargs array, so a copy is read from to avoid
            // overwriting entries before they are used.
            var copy = points.clone();
            for (int i = 0; i < points.length; i++) points[i] = copy[points.length - i - 1];
        }
        face(part, material, points);
    }

    /**
     * Creates a closed, tapered tube with end caps.
     */
    public void loft(ModelPart part, int material,
                     float z0, float z1, float width0, float height0, float width1, float height1,
                     float centerY0, float centerY1) {
        loftVentral(part, material, material, z0, z1, width0, height0, width1, height1,
            centerY0, centerY1);
    }

    /** Loft variant using a separate material for the three side faces on the +Y side. */
    public void loftVentral(ModelPart part, int material, int ventral,
                            float z0, float z1, float width0, float height0, float width1, float height1,
                            float centerY0, float centerY1) {
        // Eight points per end sit on an ellipse around (0, centerY) at half-step angles 22.5°,
        // 67.5° and so on; indices 0 to 2 have positive sine, which is why they are the +Y faces
        // that take the ventral material.
        int sides = 8;
        Point[] near = new Point[sides];
        Point[] far = new Point[sides];
        for (int i = 0; i < sides; i++) {
            double angle = (i + 0.5) * Math.PI * 2.0 / sides;
            near[i] = new Point((float)Math.cos(angle) * width0, centerY0 + (float)Math.sin(angle) * height0, z0);
            far[i] = new Point((float)Math.cos(angle) * width1, centerY1 + (float)Math.sin(angle) * height1, z1);
        }
        // Each side quad and both cap triangles are oriented away from this midpoint of the axis,
        // so winding comes out outward whichever direction z0 and z1 run.
        Point outside = new Point(0, (centerY0 + centerY1) / 2.0f, (z0 + z1) / 2.0f);
        for (int i = 0; i < sides; i++) {
            int next = (i + 1) % sides;
            oriented(part, i < 3 ? ventral : material, outside, near[i], far[i], far[next], near[next]);
            oriented(part, material, outside, new Point(0, centerY0, z0), near[next], near[i]);
            oriented(part, material, outside, new Point(0, centerY1, z1), far[i], far[next]);
        }
    }

    public void rod(ModelPart part, int material, Point a, Point b, float radiusA, float radiusB, int sides) {
        // a and b must differ, or the axis normalises to non-finite values and face() rejects the
        // result.
        Vector3f axis = b.vector().sub(a.vector()).normalize();
        // The helper vector is +Y unless the axis is within about 26° of vertical, where +X is
        // used so the cross product does not collapse toward zero.
        Vector3f side = new Vector3f(Math.abs(axis.y) < 0.9 ? 0 : 1, Math.abs(axis.y) < 0.9 ? 1 : 0, 0);
        Vector3f right = new Vector3f(axis).cross(side).normalize();
        Vector3f up = new Vector3f(axis).cross(right).normalize();
        Point[] ringA = new Point[sides], ringB = new Point[sides];
        Point centerA = new Point(a.x, a.y, a.z);
        Point centerB = new Point(b.x, b.y, b.z);
        for (int i = 0; i < sides; i++) {
            double angle = (i + 0.5) * Math.PI * 2.0 / sides;
            Vector3f ring = new Vector3f(right).mul((float)Math.cos(angle)).add(new Vector3f(up).mul((float)Math.sin(angle)));
            ringA[i] = centerA.add(ring.x * radiusA, ring.y * radiusA, ring.z * radiusA);
            ringB[i] = centerB.add(ring.x * radiusB, ring.y * radiusB, ring.z * radiusB);
        }
        for (int i = 0; i < sides; i++) {
            int next = (i + 1) % sides;
            // Each step adds one side quad and one cap triangle at each end, all oriented away
            // from the rod's midpoint.
            oriented(part, material, new Point((centerA.x + centerB.x) / 2.0f, (centerA.y + centerB.y) / 2.0f,
                (centerA.z + centerB.z) / 2.0f), ringA[i], ringA[next], ringB[next], ringB[i]);
            oriented(part, material, new Point((centerA.x + centerB.x) / 2.0f, (centerA.y + centerB.y) / 2.0f,
                    (centerA.z + centerB.z) / 2.0f), centerA, ringA[next], ringA[i]);
            oriented(part, material, new Point((centerA.x + centerB.x) / 2.0f, (centerA.y + centerB.y) / 2.0f,
                (centerA.z + centerB.z) / 2.0f), centerB, ringB[i], ringB[next]);
        }
    }

    /** Axis-aligned box made from outward-facing faces. */
    public void box(ModelPart part, int material, float x, float y, float z, float width, float height, float depth) {
        Point p0 = new Point(x, y, z), p1 = p0.add(width, 0, 0), p2 = p0.add(width, height, 0),
            p3 = p0.add(0, height, 0), p4 = p0.add(0, 0, depth), p5 = p0.add(width, 0, depth),
            p6 = p0.add(width, height, depth), p7 = p0.add(0, height, depth);
        // All six faces are oriented against the box centre, so the corner order listed for each
        // face does not decide its facing.
        Point center = p0.add(width / 2.0f, height / 2.0f, depth / 2.0f);
        oriented(part, material, center, p0, p1, p2, p3); oriented(part, material, center, p4, p7, p6, p5);
        oriented(part, material, center, p0, p4, p5, p1); oriented(part, material, center, p3, p2, p6, p7);
        oriented(part, material, center, p0, p3, p7, p4); oriented(part, material, center, p1, p5, p6, p2);
    }

    /** Thin double-sided fan from the origin to the rim, with edge faces along the rim. */
    public void membrane(ModelPart part, int material, Point origin, Point... rim) {
        // Both sheets are offset along Y only, 0.36 apart in total. Winding comes straight from
        // the order given, since oriented() is not used, so the lower and upper triangles are
        // listed in opposite order. Fewer than two rim points add nothing.
        float thickness = 0.18f;
        for (int i = 0; i < rim.length - 1; i++) {
            Point a = rim[i], b = rim[i + 1];
            face(part, material, origin.add(0, -thickness, 0), b.add(0, -thickness, 0), a.add(0, -thickness, 0));
            face(part, material, origin.add(0, thickness, 0), a.add(0, thickness, 0), b.add(0, thickness, 0));
            face(part, material, a.add(0, -thickness, 0), b.add(0, -thickness, 0), b.add(0, thickness, 0), a.add(0, thickness, 0));
        }
    }

    /** Vertical body of rings: {y, rx, rz, cx, cz}. */
    public void rings(ModelPart part, int material, float[][] radii) {
        // Rows may omit the cx and cz entries, which then default to 0. Each ring has 10 points at
        // half-step angles, quads join consecutive rings, and caps fan from each end's centre.
        int sides = 10;
        Point[][] rings = new Point[radii.length][sides];
        for (int r = 0; r < radii.length; r++) {
            for (int i = 0; i < sides; i++) {
                var ring = radii[r]; double angle = (i + 0.5) * Math.PI * 2.0 / sides;
                rings[r][i] = new Point((float)Math.cos(angle) * ring[1] + (ring.length > 3 ? ring[3] : 0.0f),
                    ring[0], (float)Math.sin(angle) * ring[2] + (ring.length > 4 ? ring[4] : 0.0f));
            }
        }
        for (int r = 0; r < radii.length - 1; r++) {
            for (int i = 0; i < sides; i++) {
                int next = (i + 1) % sides;
                face(part, material, rings[r][next], rings[r][i], rings[r + 1][i], rings[r + 1][next]);
            }
        }
        // The first cap lists its points in the opposite order from the last, so the two ends face
        // opposite ways. An empty array fails on radii[0], and a single row gets two caps on the
        // same ring.
        for (int end : new int[]{0, radii.length - 1}) for (int i = 0; i < sides; i++) {
            var ring = radii[end]; Point center = new Point(ring.length > 3 ? ring[3] : 0f, ring[0], ring.length > 4 ? ring[4] : 0f);
            int next = (i + 1) % sides;
            face(part, material, center, rings[end][end == 0 ? i : next], rings[end][end == 0 ? next : i]);
        }
    }

    public void orb(ModelPart part, int material, float cx, float cy, float cz, float rx, float ry, float rz) {
        int latitudes = 7;
        float[][] radii = new float[latitudes][5];
        for (int i = 0; i < latitudes; i++) {
            // Seven latitudes run from angle 0 to π, so y goes from cy - ry to cy + ry; at i = 3
            // the angle is π/2 and the ring has the full rx and rz.
            double angle = i * Math.PI / (latitudes - 1);
            // The 0.012 floor keeps pole rings from collapsing to one point, which would make the
            // caps and adjacent quads degenerate and throw in face().
            float width = Math.max(0.012f, (float)Math.sin(angle));
            radii[i] = new float[]{ cy - (float)Math.cos(angle) * ry, rx * width, rz * width, cx, cz };
        }
        rings(part, material, radii);
    }
}
