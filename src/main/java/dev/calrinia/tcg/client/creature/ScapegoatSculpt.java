/*
 * Sculpts the scapegoat creature into a shared CreatureMesh by hanging named bones off the root
 * and filling them with orbs, rods and hand-built faces. The constructor builds the body, chest
 * and head chain, then the fleece head, eyes, horns, jaw, legs, tuft, king parts and ghost tail in
 * turn. Every horn variant and every king and ghost part is always built, whatever the baby flag
 * says; baby only shrinks the horns. Curved shapes take one path: control points go through curve,
 * which samples a Catmull-Rom spline, and then through sweep, which turns the path into a closed
 * tube of faces.
 */
package dev.calrinia.tcg.client.creature;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;

import org.joml.Vector3f;

/**
 * Builds the scapegoat model: a fleece head with eyes and jaw, three horn variants,
 * four legs with hooves, a king crown with mustache and beard, and a ghost wisp tail.
 */
final class ScapegoatSculpt {
    /**
     * Every helper writes into this mesh, so the constructor sets it before it calls any of them.
     */
    private final CreatureMesh mesh;

    ScapegoatSculpt(CreatureMesh mesh, boolean baby) {
        this.mesh = mesh;
        ModelPart body = bone(mesh.root, "body", 0, -8.25F, 0);
        ModelPart chest = bone(body, "chest", 0, 0, 0);
        ModelPart head = bone(chest, "head", 0, 0, 0);

        // Seventeen profile rows at angle i·π/16 from 0 to π. Each row holds a height (-cos·8.2,
        // running from -8.2 to 8.2) and two radii (sin·8.6 and sin·7.0). At i = 8 the height is 0
        // and the radii are at their widest, 8.6 by 7.0.
        float[][] fleece = new float[17][3];
        for (int i = 0; i < fleece.length; i++) {
            double angle = i * Math.PI / 16;
            // The 0.012 floor keeps the first and last rings from shrinking to a single point
            // where sin is 0.
            float flat = Math.max(0.012F, (float)Math.sin(angle));
            fleece[i] = new float[]{-(float)Math.cos(angle) * 8.2F, flat * 8.6F, flat * 7.0F};
        }
        fleece(head, fleece);
        // Twelve curls at 30° steps, placed on an ellipse of 7.25 by 6.9 just behind the head's
        // centre plane.
        for (int i = 0; i < 12; i++) {
            double angle = i * Math.PI / 6;
            ModelPart curl = bone(head, "fur_" + i, (float)Math.cos(angle) * 7.25F,
                (float)Math.sin(angle) * 6.9F, 0.7F);
            mesh.orb(curl, 0, 0, 0, 0, 1.55F, 1.25F, 2.1F);
        }

        for (int side : new int[]{-1, 1}) {
            ModelPart eye = bone(head, "eye_s" + side, side * 2.55F, -1.15F, -6.58F);
            for (int i = 0; i < 6; i++) {
                // Six short rods trace an arc from x = -1 to x = 1 in steps of 1/3. The y value is
                // -0.12 + sin(iπ/6)·0.34, so it starts at -0.12, peaks at 0.22 when i = 3 and
                // comes back to -0.12.
                rod(eye, 4, new CreatureMesh.Point(-1 + i / 3F,
                        -0.12F + (float)Math.sin(i * Math.PI / 6) * 0.34F, 0),
                    new CreatureMesh.Point(-1 + (i + 1) / 3F,
                        -0.12F + (float)Math.sin((i + 1) * Math.PI / 6) * 0.34F, -0.01F), 0.11F, 0.11F);
            }
            ModelPart lid = bone(head, "eyelid_s" + side, side * 2.55F, -1.5F, -6.72F);
            mesh.orb(lid, 0, 0, 0.33F, 0, 1.1F, 0.4F, 0.04F);
            // All three horn variants are added on each side, so the head carries six horn bones.
            horn(head, "sheep_horn_" + side, side, false, false, baby);
            horn(head, "lamb_horn_" + side, side, true, false, baby);
            horn(head, "king_horn_" + side, side, false, true, baby);
            ModelPart ghostEye = bone(head, "ghost_eye_" + side, side * 2.55F, -1.1F, -6.7F);
            mesh.orb(ghostEye, 4, 0, 0, 0, 1.35F, 1.45F, 0.3F);
            mesh.orb(ghostEye, 5, 0, -0.03F, -0.24F, 1.1F, 1.16F, 0.14F);
        }

        ModelPart jaw = bone(head, "jaw", 0, 1.75F, -6.88F);
        rod(jaw, 4, new CreatureMesh.Point(-0.55F, 0, 0), new CreatureMesh.Point(-0.25F, 0.3F, -0.02F),
            0.08F, 0.075F);
        rod(jaw, 4, new CreatureMesh.Point(-0.24F, 0.3F, -0.021F), new CreatureMesh.Point(0.23F, 0.31F, -0.023F),
            0.075F, 0.075F);
        rod(jaw, 4, new CreatureMesh.Point(0.24F, 0.3F, -0.021F), new CreatureMesh.Point(0.55F, 0, 0),
            0.075F, 0.08F);

        // Even indices go to the left (side -1) and odd ones to the right; indices 0 and 1 sit at
        // z = -3.1 and indices 2 and 3 at z = 3.1.
        for (int i = 0; i < 4; i++) {
            int side = i % 2 == 0 ? -1 : 1;
            ModelPart leg = bone(body, "limb_" + i, side * 4.1F, 5.7F, i < 2 ? -3.1F : 3.1F);
            rod(leg, 0, new CreatureMesh.Point(0, 0, 0), new CreatureMesh.Point(0, 1.25F, 0), 1.25F, 1.0F);
            ModelPart lower = bone(leg, "lower_" + i, 0, 1.0F, 0);
            ModelPart hoof = bone(lower, "foot_" + i, 0, 0.55F, -0.35F);
            mesh.orb(hoof, 8, 0, 0, 0, 1.05F, 0.85F, 1.2F);
            rod(hoof, 4, new CreatureMesh.Point(0, -0.1F, -1.15F), new CreatureMesh.Point(0, 0.48F, -1.02F),
                0.045F, 0.035F);
        }

        ModelPart tuft = bone(head, "fur_top", 0, -7.8F, 0);
        rod(tuft, 0, new CreatureMesh.Point(0, 0, 0), new CreatureMesh.Point(-1.4F, -1.7F, 0.2F), 0.7F, 0.04F);
        rod(tuft, 0, new CreatureMesh.Point(0, 0, 0), new CreatureMesh.Point(1.3F, -1.3F, 0), 0.55F, 0.03F);

        king(head);
        ghost(body);
        // The whole model is set on the root's initial pose with a fixed offset and scale.
        // loadPose then copies that pose into the live transform so it takes effect at once.
        mesh.root.setInitialPose(PartPose.offsetAndRotation(0, 24, 0, 0, 0, 0)
            .withScale(0.68571424F));
        mesh.root.loadPose(mesh.root.getInitialPose());
    }

    private ModelPart bone(ModelPart parent, String name, float x, float y, float z) {
        return mesh.bone(parent, name, x, y, z);
    }

    private void rod(ModelPart part, int material, CreatureMesh.Point a, CreatureMesh.Point b,
                     float radius, float endRadius) {
        mesh.rod(part, material, a, b, radius, endRadius, 10);
    }

    /**
     * The king horn is a spline through ten hand-placed points. The other two are a generated
     * spiral that is swept directly. Mirroring comes only from multiplying x by side.
     */
    private void horn(ModelPart head, String name, int side, boolean lamb, boolean king, boolean baby) {
        ModelPart horn = bone(head, name, side * 6.6F, -3.7F, -1.9F);
        float scale = baby ? 0.82F : 1.0F;
        if (king) {
            CreatureMesh.Point[] points = {
                new CreatureMesh.Point(0, 0, -1), new CreatureMesh.Point(side * 2, -1, -1.4F),
                new CreatureMesh.Point(side * 3.8F, 0.2F, -1.9F), new CreatureMesh.Point(side * 4, 2.5F, -2.4F),
                new CreatureMesh.Point(side * 2.4F, 3.8F, -2.7F), new CreatureMesh.Point(side * 0.5F, 3.3F, -3.0F),
                new CreatureMesh.Point(side * -0.3F, 1.6F, -3.3F), new CreatureMesh.Point(side * 0.6F, -0.4F, -3.5F),
                new CreatureMesh.Point(side * 1.8F, -2.4F, -3.7F), new CreatureMesh.Point(side * 2.1F, -5.0F, -3.7F)};
            float[] radius = {1.90F, 1.85F, 1.70F, 1.50F, 1.30F, 1.10F, 0.88F, 0.65F, 0.40F, 0.035F};
            for (int i = 0; i < points.length; i++) {
                // The baby scale is applied to every point coordinate and every radius before
                // sampling, so the spline shape stays the same at a smaller size.
                points[i] = new CreatureMesh.Point(points[i].x() * scale, points[i].y() * scale, points[i].z() * scale);
                radius[i] *= scale;
            }
            curve(horn, 8, points, radius);
            return;
        }
        // Sixty-five spiral samples cover an arc of 1.85π in 64 equal angle steps.
        var points = new CreatureMesh.Point[65];
        float[] radius = new float[65];
        for (int i = 0; i < points.length; i++) {
            double angle = -2.4504422698000385D + i * Math.PI * 1.85D / 64;
            // The coil radius shrinks linearly from 3.05 at i = 0 to 1.738 at i = 64, which draws
            // the spiral inward.
            float coil = 3.05F - i * 0.0205F;
            float x = side * ((float)Math.cos(angle) * coil + 1.2F);
            float y = (float)Math.sin(angle) * coil + 1.75F;
            // The lamb variant flips y about 1.0: y = 2 - y, so for example 3.0 becomes -1.0 and
            // the curl turns the other way.
            if (lamb) y = 2.0F - y;
            // The depth of -i·0.0325 (down to -2.08) is not multiplied by the baby scale.
            points[i] = new CreatureMesh.Point(x * scale, y * scale, -i * 0.0325F);
            // The tube radius tapers from 1.65 to about 0.037 at i = 64, so the 0.035 floor never
            // comes into play for 65 points.
            radius[i] = Math.max(0.035F, 1.65F - i * 0.0252F) * scale;
        }
        sweep(horn, 8, points, radius);
    }

    /**
     * Builds a 12-sided ring around each curve point, joins each pair of neighbouring rings with
     * quads, and closes both ends with triangle fans. The curve and radius arrays must be the same
     * length, with at least two points.
     */
    private void sweep(ModelPart part, int material, CreatureMesh.Point[] curve, float[] radius) {
        int sides = 12;
        var rings = new CreatureMesh.Point[curve.length][sides];
        for (int r = 0; r < curve.length; r++) {
            // The tangent is a central difference between the neighbouring points. It falls back
            // to a one-sided difference at the first and last points.
            var previous = curve[Math.max(0, r - 1)];
            var next = curve[Math.min(curve.length - 1, r + 1)];
            Vector3f tangent = new Vector3f(next.x() - previous.x(), next.y() - previous.y(),
                next.z() - previous.z()).normalize();
            // side is the tangent turned 90° in the xy plane, and up is their cross product;
            // together they span the plane in which each ring is laid out.
            Vector3f side = new Vector3f(-tangent.y, tangent.x, 0).normalize();
            Vector3f up = new Vector3f(tangent).cross(side).normalize();
            for (int i = 0; i < sides; i++) {
                double angle = Math.PI * 2 * i / sides;
                float a = (float)Math.cos(angle) * radius[r], b = (float)Math.sin(angle) * radius[r];
                rings[r][i] = curve[r].add(a * side.x + b * up.x, a * side.y + b * up.y,
                    a * side.z + b * up.z);
            }
        }
        for (int r = 1; r < curve.length; r++) {
            for (int i = 0; i < sides; i++) {
                // j wraps 11 around to 0, which closes each band of quads.
                int j = (i + 1) % sides;
                mesh.face(part, material, rings[r - 1][i], rings[r - 1][j], rings[r][j], rings[r][i]);
            }
        }
        int last = curve.length - 1;
        for (int i = 0; i < sides; i++) {
            int j = (i + 1) % sides;
            // The two caps list their ring vertices in opposite order, so the start cap and the
            // end cap face opposite ways.
            mesh.face(part, material, curve[0], rings[0][j], rings[0][i]);
            mesh.face(part, material, curve[last], rings[last][i], rings[last][j]);
        }
    }

    /**
     * Samples a Catmull-Rom spline 8 times per segment and then sweeps it. For example, 10 control
     * points give 9·8 + 1 = 73 samples.
     */
    private void curve(ModelPart part, int material, CreatureMesh.Point[] points, float[] radius) {
        int samples = 8;
        var curve = new CreatureMesh.Point[(points.length - 1) * samples + 1];
        float[] swell = new float[curve.length];
        for (int i = 0; i < curve.length; i++) {
            // p is clamped to points.length - 2 so that the final sample uses p = 8 and t = 1 (for
            // 10 points). That sample lands exactly on the last control point rather than reading
            // past the end of the array.
            int p = Math.min(points.length - 2, i / samples);
            float t = (float)(i - p * samples) / samples;
            // At the ends, the missing neighbour is replaced by repeating the endpoint.
            var a = points[Math.max(0, p - 1)];
            var b = points[p];
            var c = points[p + 1];
            var d = points[Math.min(points.length - 1, p + 2)];
            curve[i] = new CreatureMesh.Point(catmullRom(a.x(), b.x(), c.x(), d.x(), t),
                catmullRom(a.y(), b.y(), c.y(), d.y(), t), catmullRom(a.z(), b.z(), c.z(), d.z(), t));
            // The radius is interpolated linearly between the two control radii, not along the
            // spline.
            swell[i] = radius[p] + (radius[p + 1] - radius[p]) * t;
        }
        sweep(part, material, curve, swell);
    }

    /**
     * Uniform Catmull-Rom for a single coordinate: t = 0 returns b and t = 1 returns c, and a and
     * d shape only the tangents.
     */
    private float catmullRom(float a, float b, float c, float d, float t) {
        return 0.5F * (2 * b + (-a + c) * t + (2 * a - 5 * b + 4 * c - d) * t * t
            + (-a + 3 * b - 3 * c + d) * t * t * t);
    }

    /**
     * Revolves the profile around the y axis. Row values are used as (height, x radius, z radius),
     * and each row becomes an elliptical ring of 28 points.
     */
    private void fleece(ModelPart head, float[][] profile) {
        int sides = 28;
        var rings = new CreatureMesh.Point[profile.length][sides];
        for (int r = 0; r < profile.length; r++) for (int i = 0; i < sides; i++) {
            // The half-step offset keeps every ring vertex off the exact x and z axes.
            double angle = (i + 0.5D) * Math.PI * 2 / sides;
            rings[r][i] = new CreatureMesh.Point((float)Math.cos(angle) * profile[r][1],
                profile[r][0], (float)Math.sin(angle) * profile[r][2]);
        }
        for (int r = 0; r < profile.length - 1; r++) {
            for (int i = 0; i < sides; i++) {
                int j = (i + 1) % sides;
                // The quad order here is the mirror of the order used in sweep, which flips which
                // way the fleece faces point.
                mesh.face(head, 0, rings[r][j], rings[r][i], rings[r + 1][i], rings[r + 1][j]);
            }
        }
        // Each end is closed by a fan to a point on the axis at that row's height, and the vertex
        // order is swapped for the last row.
        for (int end : new int[]{0, profile.length - 1}) {
            for (int i = 0; i < sides; i++) {
                int j = (i + 1) % sides;
                mesh.face(head, 0, new CreatureMesh.Point(0, profile[end][0], 0),
                    rings[end][end == 0 ? i : j], rings[end][end == 0 ? j : i]);
            }
        }
    }

    private void king(ModelPart head) {
        ModelPart crown = bone(head, "king_crown", 0, -7.5F, 0.3F);
        mesh.rings(crown, 8, new float[][]{{-0.3F, 3.3F, 3.0F}, {-1.6F, 3.6F, 3.25F}});
        mesh.rings(crown, 11, new float[][]{{-0.35F, 3.35F, 3.04F}, {-0.9F, 3.46F, 3.13F}});
        // Six spikes at 60° steps, each tipped with an orb, with a smaller orb near its base.
        for (int i = 0; i < 6; i += 1) {
            double angle = i * Math.PI / 3;
            float x = (float)Math.cos(angle), z = (float)Math.sin(angle);
            rod(crown, 8, new CreatureMesh.Point(x * 3.5F, -1.2F, z * 3.15F),
                new CreatureMesh.Point(x * 4.0F, -5.0F, z * 3.6F), 0.84F, 0.13F);
            mesh.orb(crown, 8, x * 4.0F, -5.0F, z * 3.6F, 0.38F, 0.38F, 0.38F);
            mesh.orb(crown, 5, x * 3.46F, -0.65F, z * 3.18F, 0.35F, 0.45F, 0.35F);
        }
        ModelPart mustache = bone(head, "king_mustache", 0, 0.6F, -7.15F);
        for (int side : new int[]{-1, 1}) {
            CreatureMesh.Point[] points = {
                new CreatureMesh.Point(0, 0, 0), new CreatureMesh.Point(side * 1.8F, 0.9F, -0.25F),
                new CreatureMesh.Point(side * 4.1F, 1.05F, -0.1F), new CreatureMesh.Point(side * 6.2F, 0.35F, 0.25F),
                new CreatureMesh.Point(side * 8, -1.0F, 0.5F)};
            float[] radius = {0.65F, 1.20F, 1.05F, 0.60F, 0.025F};
            // Four rods per side run from the centre to the tip. Each rod's end radius equals the
            // next rod's start radius, so the joints match in width.
            for (int i = 1; i < points.length; i++) {
                rod(mustache, 6, points[i - 1], points[i], radius[i - 1], radius[i]);
            }
        }
        ModelPart beard = bone(head, "king_beard", 0, 1.6F, -6.85F);
        rod(beard, 6, new CreatureMesh.Point(0, 0, 0), new CreatureMesh.Point(0, 2.7F, 0.55F), 1.65F, 1.6F);
        rod(beard, 6, new CreatureMesh.Point(0, 2.7F, 0.55F), new CreatureMesh.Point(0, 5.6F, 1.3F), 1.6F, 0.025F);
        for (int side : new int[]{-1, 1}) {
            rod(beard, 6, new CreatureMesh.Point(side * 0.8F, 1.0F, 0.1F),
                new CreatureMesh.Point(side * 1.3F, 4.0F, 1.0F), 0.65F, 0.025F);
        }
        // The king_cape bone is added to the head before ScapegoatCape.update is called with zero
        // arguments.
        bone(head, "king_cape", 0, 0, 0);
        ScapegoatCape.update(mesh, 0, 0);
    }

    private void ghost(ModelPart body) {
        ModelPart tail = bone(body, "ghost_wisp", 0, 6.4F, 1.9F);
        CreatureMesh.Point[] points = {new CreatureMesh.Point(0, 0, 0), new CreatureMesh.Point(0, 1.1F, 0.4F),
            new CreatureMesh.Point(1.6F, 2.4F, 0.8F), new CreatureMesh.Point(3.0F, 2.9F, 0.9F),
            new CreatureMesh.Point(3.8F, 2.15F, 1.0F), new CreatureMesh.Point(3.55F, 1.35F, 1.0F)};
        float[] radius = {2.00F, 1.70F, 1.10F, 0.68F, 0.33F, 0.035F};
        // Six control points give 41 swept samples, tapering from radius 2.0 to 0.035.
        curve(tail, 3, points, radius);
    }
}
