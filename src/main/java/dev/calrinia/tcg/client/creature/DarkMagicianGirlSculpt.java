/*
 * Builds a robed humanoid figure with long hair, a pointed hat and a staff into a CreatureMesh
 * when the object is constructed, using adult or baby proportions depending on a flag. The
 * constructor sets the mesh's continuous-UV flag and then runs build, which creates a bone tree
 * (body, chest, head, skirt and limb chains) and fills each bone with faces. Most geometry comes
 * from shape, which turns a stack of elliptical rings into a capped tube; orb and roundedShape
 * produce ring stacks for it, panel makes thin slabs, and rod, pipe and spiral pass work to
 * mesh.rod. Eye, cheek, brow, mouth and seam details are placed with mesh.surfaceZ against
 * geometry that must already exist on the bone they sample.
 */
package dev.calrinia.tcg.client.creature;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;

import org.joml.Vector3f;

/** Parametric mesh for Dark Magician Girl, in adult and baby proportions. */
final class DarkMagicianGirlSculpt {
    /**
     * Cross-section at height y, centred on (x, z). w and d are the half-extents along x and z,
     * because shape scales cos by w and sin by d.
     */
    private record Ring(float x, float y, float z, float w, float d) {
    }

    private final CreatureMesh mesh;
    private final boolean baby;

    /**
     * All geometry is produced here; once construction returns, nothing else needs to be called to
     * finish the model.
     */
    DarkMagicianGirlSculpt(CreatureMesh mesh, boolean baby) {
        this.mesh = mesh;
        this.baby = baby;
        // Set before build() so every face emitted during construction is made with the flag
        // already on.
        mesh.continuousMaterialUv = true;
        build();
    }

    private ModelPart bone(ModelPart p, String name, float x, float y, float z) {
        return mesh.bone(p, name, x, y, z);
    }

    /**
     * Ring centred on the bone's own axis, so only height and size vary.
     */
    private Ring r(float y, float w, float d) {
        return new Ring(0, y, 0, w, d);
    }

    /**
     * Keeps the part's current offset and replaces only its rotation, then loads that pose so the
     * current pose matches the initial one straight away.
     */
    private void pose(ModelPart p, float x, float y, float z) {
        p.setInitialPose(PartPose.offsetAndRotation(p.x, p.y, p.z, x, y, z));
        p.loadPose(p.getInitialPose());
    }

    /**
     * Every rod in this model uses 8 sides.
     */
    private void rod(ModelPart p, int mat, CreatureMesh.Point a, CreatureMesh.Point b, float radius, float endRadius) {
        mesh.rod(p, mat, a, b, radius, endRadius, 8);
    }

    /**
     * Lathes rings into a closed tube with 24 vertices per ring. With n rings it emits (n - 1) *
     * 24 side quads plus two 24-triangle caps, so at least two rings are needed for a side wall.
     */
    private void shape(ModelPart p, int mat, Ring... rings) {
        int n = 24;
        CreatureMesh.Point[][] q = new CreatureMesh.Point[rings.length][n];
        for (int k = 0; k < rings.length; k++) {
            for (int i = 0; i < n; i++) {
                Ring r = rings[k];
                // Sample angles are offset by half a step, so no vertex lies exactly on the x or z
                // axis.
                double a = (i + 0.5) * Math.PI * 2.0 / n;
                q[k][i] = new CreatureMesh.Point(r.x + (float) Math.cos(a) * r.w, r.y,
                        r.z + (float) Math.sin(a) * r.d);
            }
        }
        for (int k = 0; k < rings.length - 1; k++) {
            for (int i = 0; i < n; i++) {
                int j = (i + 1) % n;
                // Vertex order j, i, i+1, i+1 keeps every side quad wound the same way around the
                // tube.
                mesh.face(p, mat, q[k][j], q[k][i], q[k + 1][i], q[k + 1][j]);
            }
        }
        for (int k : new int[]{0, rings.length - 1}) {
            for (int i = 0; i < n; i++) {
                int j = (i + 1) % n;
                Ring r = rings[k];
                CreatureMesh.Point center = new CreatureMesh.Point(r.x, r.y, r.z);
                // The first cap uses i, j and the last uses j, i, so the two fans face opposite
                // directions, each away from the tube.
                mesh.face(p, mat, center, q[k][k == 0 ? i : j], q[k][k == 0 ? j : i]);
            }
        }
    }

    /**
     * Approximates an ellipsoid of half-sizes w, h, d with 11 rings going from y - h to y + h. At
     * i = 5 the angle is pi/2, giving the full-size ring at y.
     */
    private void orb(ModelPart p, int mat, float x, float y, float z, float w, float h, float d) {
        Ring[] rings = new Ring[11];
        for (int i = 0; i < rings.length; i++) {
            double a = Math.PI * i / (rings.length - 1);
            // Clamping sin at 0.012 keeps the pole rings slightly wider than a point, so the faces
            // there do not collapse to zero area.
            float s = Math.max(0.012F, (float) Math.sin(a));
            rings[i] = new Ring(x, y - (float) Math.cos(a) * h, z, w * s, d * s);
        }
        shape(p, mat, rings);
    }

    private void roundedShape(ModelPart p, int mat, Ring... controls) {
        // Inserts three rings between each pair of control rings: 5 controls give 17 rings. The
        // last ring lands at t = 1 and therefore reproduces the last control exactly.
        Ring[] rings = new Ring[(controls.length - 1) * 4 + 1];
        for (int i = 0; i < rings.length; i++) {
            int k = Math.min(controls.length - 2, i / 4);
            float t = (i - k * 4) / 4.0F;
            // Neighbours are clamped at both ends, so the first and last segments reuse their end
            // ring as the missing control point.
            Ring a = controls[Math.max(0, k - 1)]; Ring b = controls[k];
            Ring c = controls[k + 1]; Ring d = controls[Math.min(controls.length - 1, k + 2)];
            rings[i] = new Ring(spline(a.x, b.x, c.x, d.x, t), spline(a.y, b.y, c.y, d.y, t),
                    spline(a.z, b.z, c.z, d.z, t), spline(a.w, b.w, c.w, d.w, t), spline(a.d, b.d, c.d, d.d, t));
        }
        shape(p, mat, rings);
    }

    /**
     * Makes a slab from a polygon: a triangle fan from the centroid on the near side, a matching
     * fan moved 0.15 toward +z, and a quad along each edge. Points are expected to form a convex
     * outline, roughly in one plane.
     */
    private void panel(ModelPart p, int mat, CreatureMesh.Point... o) {
        float cx = 0, cy = 0, cz = 0;
        for (var v : o) {
            cx += v.x();
            cy += v.y();
            cz += v.z();
        }
        CreatureMesh.Point c = new CreatureMesh.Point(cx / o.length, cy / o.length, cz / o.length);
        for (int i = 0; i < o.length; i++) {
            var a = o[i];
            var b = o[(i + 1) % o.length];
            mesh.face(p, mat, c, b, a);
            // Reversing a and b on the offset copy makes the back face point the other way.
            mesh.face(p, mat, c.add(0, 0, .15F), a.add(0, 0, .15F), b.add(0, 0, .15F));
            mesh.face(p, mat, a, b, b.add(0, 0, .15F), a.add(0, 0, .15F));
        }
    }

    /**
     * Draws one straight rod for each consecutive pair of points; with fewer than two points
     * nothing is drawn.
     */
    private void pipe(ModelPart p, int mat, float w, CreatureMesh.Point... q) {
        for (int i = 1; i < q.length; i++) {
            rod(p, mat, q[i - 1], q[i], w, w);
        }
    }

    private void build() {
        float legLength = baby ? 5.4F : 10F;
        float torso = baby ? 8.5F : 10F;
        // y grows toward the feet. The body is raised by thigh offset + thigh + calf + foot depth,
        // so the soles end near y = 0: for an adult, .65 + 9.75 + 9.44 + 1.08 = 20.92, against a
        // body offset of 20.9.
        var body = bone(mesh.root, "body", 0, -legLength * 2F - .9F, 0);
        if (baby) {
            shape(body, 0, r(-3, 2.65F, 1.85F), r(-1, 4.02F, 2.28F), r(1, 3.83F, 2.05F));
        } else {
            roundedShape(body, 0, r(-3.3F, 3.05F, 1.95F), r(-1.7F, 4.18F, 2.35F),
                    r(-.25F, 4.76F, 2.58F), r(1, 4.72F, 2.53F), r(2, 4.26F, 2.12F));
        }
        var chest = bone(body, "chest", 0, -torso, 0);
        bodice(chest, torso);
        // Skin column from y -2, inside the skull base, down past the bodice's top row at .10,
        // joining head and torso.
        shape(chest, 9, r(-2, 1, 1.05F), r(.65F, 1.18F, 1.1F));

        var head = bone(chest, "head", 0, -1.1F, 0);
        // The face must come before the other head parts, because its normal-flattening pass walks
        // the head. The bodice must come before costume, which samples the chest surface for its
        // seams.
        face(head);
        hair(head);
        hat(head);
        collar(chest);
        costume(body, chest, torso);
        limbs(body, chest, legLength);
    }

    /**
     * Lathes the torso from eight profile rows that are spline-smoothed into 29 rows of 48
     * vertices. The first value in each row is the vertical position, the second the lateral
     * half-width and the third the depth.
     */
    private void bodice(ModelPart p, float torso) {
        int n = 48;
        // Torso profile rows (height, width, depth). On the adult, the front is pushed out below
        // into two lateral bulges.
        float[][] spine = {
                {.10F, 2.08F, 1.30F}, {1.25F, baby ? 3.80F : 3.48F, 1.73F}, {2.85F, 3.82F, 2.00F},
                {3.65F, 3.85F, 2.05F}, {baby ? 4.35F : 4.65F, 3.50F, 1.89F},
                {baby ? 4.95F : 5.80F, 2.90F, 1.65F}, {torso - 3.0F, 2.45F, 1.62F},
                {torso - 1.0F, baby ? 3.65F : 4.53F, baby ? 2.10F : 2.47F}
        };
        int sub = 4;
        // (8 - 1) * 4 + 1 = 29 rings, with each profile row reproduced exactly at every fourth
        // ring.
        float[][] ring = new float[(spine.length - 1) * sub + 1][3];
        for (int i = 0; i < ring.length; i++) {
            int k = Math.min(spine.length - 2, i / sub);
            float t = (i - k * sub) / (float) sub;
            for (int a = 0; a < 3; a++) {
                ring[i][a] = spline(spine[Math.max(0, k - 1)][a], spine[k][a], spine[k + 1][a],
                        spine[Math.min(spine.length - 1, k + 2)][a], t);
            }
        }
        CreatureMesh.Point[][] point = new CreatureMesh.Point[ring.length][n];
        for (int i = 0; i < ring.length; i++) {
            for (int k = 0; k < n; k++) {
                double a = (k + .5) * Math.PI * 2 / n;
                // front is positive only where sin is negative, that is, on the -z side; it
                // reaches 1 straight ahead.
                float front = Math.max(0, -(float) Math.sin(a));
                float y = (float) Math.cos(a) * ring[i][1];
                // Here x holds the vertical coordinate and y the lateral one; the Point below
                // swaps them back into place.
                float x = ring[i][0], z = (float) Math.sin(a) * ring[i][2];
                if (!baby) {
                    // Moves front vertices near lateral 0 and height 2.85 down by up to 0.46.
                    x += front * .46F * (float) Math.exp(-y * y / 1.1F - Math.pow((x - 2.85F) / .8F, 2));
                    float volume = (float) Math.exp(-Math.pow((x - 3.60F) / 1.65F, 2))
                            * (float) (Math.exp(-Math.pow((y - 1.7F) / 1.2F, 2))
                            + Math.exp(-Math.pow((y + 1.7F) / 1.2F, 2)));
                    // Two Gaussians centred at lateral ±1.7 and height 3.60 move the front surface
                    // further toward -z; squaring front keeps the side vertices almost unaffected.
                    z -= front * front * 1.65F * volume;
                }
                point[i][k] = new CreatureMesh.Point(y, x, z);
            }
        }
        for (int i = 0; i < ring.length - 1; i++) {
            for (int k = 0; k < n; k++) {
                int j = (k + 1) % n;
                // On the adult, the first two profile segments (rings 0 to 7, heights .10 to 2.85)
                // use material 9 and the rest use material 0.
                int mat = !baby && i < 2 * sub ? 9 : 0;
                mesh.face(p, mat, point[i][j], point[i][k], point[i + 1][k], point[i + 1][j]);
            }
        }
        for (int k = 0; k < n; k++) {
            int j = (k + 1) % n;
            // Ring 8 reproduces profile row 2 exactly, so on the adult this trim loop sits on the
            // boundary between the two materials.
            rod(p, 7, point[2 * sub][k], point[2 * sub][j], .105F, .105F);
        }
        // Fan caps from the axis close both ends of the bodice.
        for (int i : new int[]{0, ring.length - 1}) {
            for (int k = 0; k < n; k++) {
                int j = (k + 1) % n;
                mesh.face(p, i == 0 && !baby ? 9 : 0, new CreatureMesh.Point(0, ring[i][0], 0),
                        point[i][i == 0 ? k : j], point[i][i == 0 ? j : k]);
            }
        }
    }

    /**
     * Catmull-Rom interpolation between b and c: t = 0 returns b and t = 1 returns c, while a and
     * d only shape the curve's slope.
     */
    private static float spline(float a, float b, float c, float d, float t) {
        return .5F * (2 * b + (-a + c) * t + (2 * a - 5 * b + 4 * c - d) * t * t
                + (-a + 3 * b - 3 * c + d) * t * t * t);
    }

    /**
     * Builds the skull and then the facial details; these are laid onto the skull surface, so the
     * skull faces come first.
     */
    private void face(ModelPart h) {
        // Skull lathed from profile rows (height, width, front depth, back depth).
        float[][] profile = {
                {-6.35F, .35F, .65F, .65F}, {-5.95F, 1.74F, 1.52F, 1.80F}, {-5.25F, 2.35F, 1.94F, 2.20F},
                {-4.35F, 2.48F, 2.08F, 2.35F}, {-3.40F, 2.53F, 2.12F, 2.31F}, {-2.60F, 2.47F, 2.03F, 2.12F},
                {-1.85F, 2.10F, 1.85F, 1.71F}, {-1.18F, 1.50F, 1.63F, 1.16F}, {-.69F, .70F, 1.33F, .70F},
                {-.52F, .16F, 1.13F, .44F}
        };
        // 10 profile rows at 5 subdivisions give 46 rings of 64 vertices.
        int n = 64, sub = 5;
        CreatureMesh.Point[][] q = new CreatureMesh.Point[(profile.length - 1) * sub + 1][n];
        for (int i = 0; i < q.length; i++) {
            int k = Math.min(profile.length - 2, i / sub);
            float t = (i - k * sub) / (float) sub;
            float[] p = new float[4];
            for (int a = 0; a < 4; a++) {
                p[a] = spline(profile[Math.max(0, k - 1)][a], profile[k][a], profile[k + 1][a],
                        profile[Math.min(profile.length - 1, k + 2)][a], t);
            }
            for (int j = 0; j < n; j++) {
                double a = (j + .5) * Math.PI * 2 / n;
                float front = (float) Math.sin(a), y = (float) Math.cos(a) * p[1];
                // The exponent .46 blunts the front. At front = -.5, the depth factor is about .73
                // instead of .5, while the back stays elliptical.
                float z = front < 0 ? -p[2] * (float) Math.pow(-front, .46) : p[3] * front;
                if (front < 0) {
                    // Shallow insets shaping the front of the face.
                    z -= .19F * gaussian(y / .23F, (p[0] + 3.05F) / .7F)
                            + .38F * gaussian(y / .30F, (p[0] + 2.20F) / .34F);
                    // gaussian equals 1 at its centre, so each term moves the front surface toward
                    // -z by at most its coefficient; this term acts at lateral ±1.45, on both
                    // sides at once.
                    z -= .07F * gaussian((Math.abs(y) - 1.45F) / .50F, (p[0] + 2.55F) / .43F);
                    z -= .06F * gaussian(y / .45F, (p[0] + 1.36F) / .24F);
                }
                // Profile height goes into the y slot and the lateral value into x.
                q[i][j] = new CreatureMesh.Point(y, p[0], z);
            }
        }
        for (int i = 0; i < q.length - 1; i++) {
            for (int j = 0; j < n; j++) {
                int k = (j + 1) % n;
                mesh.face(h, 9, q[i][k], q[i][j], q[i + 1][j], q[i + 1][k]);
            }
        }
        for (int i : new int[]{0, q.length - 1}) {
            for (int j = 0; j < n; j++) {
                int k = (j + 1) % n;
                // Each cap fans from the axis at the height of its ring.
                mesh.face(h, 9, new CreatureMesh.Point(0, q[i][j].y(), 0),
                        q[i][i == 0 ? j : k], q[i][i == 0 ? k : j]);
            }
        }
        // Flatten the normals of front-facing polygons for softer face shading.
        h.visit(new PoseStack(), (pose, path, index, cube) -> {
            for (int i = 0; i < cube.polygons.length; i++) {
                var poly = cube.polygons[i];
                var normal = new Vector3f(poly.normal());
                // Only polygons facing -z are changed. A normal of (.6, 0, -.8) becomes (.432, 0,
                // -.8) and renormalises to about (.475, 0, -.88).
                if (normal.z < -.15F) {
                    normal.y *= .28F;
                    normal.x *= .72F;
                    normal.normalize();
                    cube.polygons[i] = new ModelPart.Polygon(poly.vertices(), normal);
                }
            }
        });

        // s = -1 and 1 build mirrored ears and eye sets; the bone names carry the sign so both
        // sides stay unique.
        for (int s : new int[]{-1, 1}) {
            var ear = bone(h, "pinna_" + s, s * 2.56F, -2.65F, .02F);
            orb(ear, 9, 0, 0, 0, .32F, .61F, .31F);
            float cx = s * 1.19F, cy = -3.17F;
            var eye = bone(h, "eye_" + s, cx, cy, 0);
            // Two outline layers: material 6 is slightly smaller and lifted .09 instead of .07, so
            // it draws over material 4.
            eyeShape(eye, h, 4, s, .07F,
                    -.87F, .07F, -.66F, -.39F, -.22F, -.65F, .33F, -.68F, .77F, -.40F,
                    .96F, -.18F, .78F, .28F, .20F, .52F, -.44F, .39F);
            eyeShape(eye, h, 6, s, .09F,
                    -.78F, .07F, -.59F, -.29F, -.20F, -.53F, .32F, -.55F, .69F, -.34F,
                    .86F, -.16F, .70F, .25F, .19F, .45F, -.40F, .34F);
            // Larger eps values sit further toward -z, so these layers stack over the outlines in
            // order: .12, .15, .18.
            patch(eye, h, 5, s * .06F, -.02F, .50F, .49F, .12F);
            patch(eye, h, 4, s * .06F, -.03F, .22F, .33F, .15F);
            // These two highlights are not multiplied by s, so they fall on the same side of both
            // eyes.
            patch(eye, h, 6, -.11F, -.23F, .105F, .13F, .18F);
            patch(eye, h, 6, .22F, .21F, .055F, .055F, .18F);

            var lash = bone(h, "lashes_" + s, cx, cy, 0);
            for (int i = 0; i < 2; i++) {
                float out = s * (.77F - i * .12F), mid = s * (1.01F - i * .12F);
                float y = -.39F - i * .12F;
                // Each lash is tapered from radius .045 to .01 and starts and ends .10 in front of
                // the head surface sampled at those points.
                rod(lash, 4, new CreatureMesh.Point(out, y, mesh.surfaceZ(h, cx + out, cy + y, -2) - .10F),
                        new CreatureMesh.Point(mid, y - .25F, mesh.surfaceZ(h, cx + mid, cy + y - .25F, -2) - .10F),
                        .045F, .01F);
            }
            var brow = bone(h, "brow_" + s, cx, -4.13F, 0);
            // Ellipse .67 wide and .055 tall, making a thin brow line.
            patch(brow, h, 10, 0, 0, .67F, .055F, .05F);
            var blush = bone(h, "cheek_" + s, s * 1.72F, -2.12F, 0);
            patch(blush, h, 7, 0, 0, .19F, .025F, .025F);
            // Eight strips, each .27 wide, cover x from -1.08 to 1.08 around the eye centre and
            // run 1.52 downward. Their .21 offset puts them in front of every eye layer, which use
            // .07 to .18.
            var eyelid = bone(h, "eyelid_" + s, cx, cy - .89F, 0);
            for (int i = 0; i < 8; i++) {
                float l = -1.08F + i * .27F, rr = l + .27F;
                mesh.face(eyelid, 9, new CreatureMesh.Point(l, 0, mesh.surfaceZ(h, cx + l, eyelid.y, -2) - .21F),
                        new CreatureMesh.Point(rr, 0, mesh.surfaceZ(h, cx + rr, eyelid.y, -2) - .21F),
                        new CreatureMesh.Point(rr, 1.52F, mesh.surfaceZ(h, cx + rr, eyelid.y + 1.52F, -2) - .21F),
                        new CreatureMesh.Point(l, 1.52F, mesh.surfaceZ(h, cx + l, eyelid.y + 1.52F, -2) - .21F));
            }
        }
        var jaw = bone(h, "jaw", 0, -1.33F, 0);
        for (int i = 0; i < 16; i++) {
            float x = -.29F + i * .58F / 16, x2 = -.29F + (i + 1) * .58F / 16;
            // .0841 is .29 squared, so y goes from .025 at the centre to -.04 at x = ±.29, which
            // lifts the corners of the curve.
            float y = .025F - .065F * (x * x / .0841F), y2 = .025F - .065F * (x2 * x2 / .0841F);
            rod(jaw, 11, new CreatureMesh.Point(x, y, mesh.surfaceZ(h, x, jaw.y + y, -2) - .035F),
                    new CreatureMesh.Point(x2, y2, mesh.surfaceZ(h, x2, jaw.y + y2, -2) - .035F),
                    .014F, .014F);
        }
        patch(jaw, h, 7, 0, .075F, .16F, .022F, .04F);
    }

    /**
     * Value is 1 at the origin and falls off with the squared distance in both arguments.
     */
    private static float gaussian(float x, float y) {
        return (float) Math.exp(-x * x - y * y);
    }

    /**
     * Traces a closed Catmull-Rom loop through the (x, y) pairs in raw, with 4 steps per control
     * point. Each step becomes a triangle fanned from a centre on the shell surface, lifted eps
     * toward -z.
     */
    private void eyeShape(ModelPart p, ModelPart shell, int mat, int side, float eps, float... raw) {
        CreatureMesh.Point center = new CreatureMesh.Point(0, 0,
                mesh.surfaceZ(shell, p.x, p.y, -2) - eps);
        int control = raw.length / 2;
        int sub = 4;
        for (int i = 0; i < control * sub; i++) {
            int k = i / sub;
            float t = (i % sub) / (float) sub, t2 = (i % sub + 1) / (float) sub;
            float[] q = new float[4];
            for (int axis = 0; axis < 2; axis++) {
                // Indices wrap modulo the control count, so the outline closes smoothly without
                // duplicating its first point.
                float a = raw[((k - 1 + control) % control) * 2 + axis],
                        b = raw[k * 2 + axis], c = raw[((k + 1) % control) * 2 + axis],
                        d = raw[((k + 2) % control) * 2 + axis];
                q[axis] = spline(a, b, c, d, t);
                q[axis + 2] = spline(a, b, c, d, t2);
            }

            // side mirrors x, so one set of control points serves both eyes.
            float x = side * q[0], y = q[1], x2 = side * q[2], y2 = q[3];
            CreatureMesh.Point o = new CreatureMesh.Point(x, y, mesh.surfaceZ(shell, p.x + x, p.y + y, -2) - eps);
            CreatureMesh.Point a = new CreatureMesh.Point(x2, y2, mesh.surfaceZ(shell, p.x + x2, p.y + y2, -2) - eps);
            // Mirroring reverses the outline's direction, so the vertex order flips to keep both
            // eyes facing the same way.
            if (side > 0) {
                mesh.face(p, mat, center, a, o);
            } else {
                mesh.face(p, mat, center, o, a);
            }
        }
    }

    private void patch(ModelPart p, ModelPart shell, int mat, float cx, float cy, float rx, float ry, float eps) {
        // Bone-local points are shifted by the bone offset p.x, p.y before sampling, because
        // surfaceZ is given head-space coordinates.
        CreatureMesh.Point c = new CreatureMesh.Point(cx, cy, mesh.surfaceZ(shell, p.x + cx, p.y + cy, -2) - eps);
        int n = 24;
        for (int i = 0; i < n; i++) {
            double a = i * Math.PI * 2 / n, b = (i + 1) * Math.PI * 2 / n;
            float x = cx + (float) Math.cos(a) * rx, y = cy + (float) Math.sin(a) * ry;
            float x2 = cx + (float) Math.cos(b) * rx, y2 = cy + (float) Math.sin(b) * ry;
            mesh.face(p, mat, c,
                    new CreatureMesh.Point(x2, y2, mesh.surfaceZ(shell, p.x + x2, p.y + y2, -2) - eps),
                    new CreatureMesh.Point(x, y, mesh.surfaceZ(shell, p.x + x, p.y + y, -2) - eps));
        }
    }

    /**
     * A scalp cap, three back tresses, a front tress and a bang per side, then one centre tress.
     */
    private void hair(ModelPart h) {
        var scalp = bone(h, "scalp", 0, 0, 0);
        shape(scalp, 10, new Ring(0, -6.65F, .45F, .9F, 1.2F),
                new Ring(0, -5.80F, .55F, 2.9F, 2.7F), new Ring(0, -4.3F, 1.05F, 3.14F, 2.6F));
        for (int s : new int[]{-1, 1}) {
            for (int i = 0; i < 3; i++) {
                float len = 7.4F + i * 1.55F;
                // Each back tress starts further inward and further back (i * .62 in z) and is
                // 1.55 longer than the one before.
                lock(h, "tress_back_" + s + "_" + i, new CreatureMesh.Point(s * (2.48F - i * .39F), -4.1F, 1.35F + i * .62F),
                        new Ring(s * (1.85F + i * .15F), len * .55F, 1.45F, 1, 1.02F),
                        new Ring(s * (4.65F + i * .32F), len, 2.6F, .04F, .05F), 1.14F, 1.03F);
            }
            lock(h, "tress_front_" + s, new CreatureMesh.Point(s * 2.44F, -4.8F, -1.82F),
                    new Ring(s * .42F, 6.0F, -1.3F, .62F, .49F), new Ring(s * 1.10F, 11.2F, -1.63F, .03F, .03F), .88F, .71F);
            lock(h, "tress_bang_" + s, new CreatureMesh.Point(s * .55F, -6.02F, -2.0F),
                    new Ring(-s * .25F, 1.8F, -.65F, .42F, .28F), new Ring(-s * .45F, 3.05F, -.56F, .025F, .025F), .68F, .36F);
        }
        lock(h, "tress_center", new CreatureMesh.Point(0, -4.5F, 2.40F),
                new Ring(0, 5.4F, 1.65F, .97F, .60F), new Ring(.65F, 10.0F, 2.35F, .04F, .04F), 1.25F, .94F);
    }

    /**
     * Two-bone lock: the root bone's tube runs from the root to mid, and a child bone at mid
     * carries the tapering tip. Ring positions are relative to the root, and the tip's are
     * converted to the child's space through dx, dy and dz.
     */
    private void lock(ModelPart h, String name, CreatureMesh.Point root, Ring mid, Ring tip, float w, float d) {
        var p = bone(h, name, root.x(), root.y(), root.z());
        shape(p, 10, new Ring(0, 0, 0, w, d),
                new Ring(mid.x * .36F, mid.y * .45F, mid.z * .42F, w * .97F, d * .94F), mid);
        var end = bone(p, name + "_tip", mid.x, mid.y, mid.z);
        float dx = tip.x - mid.x, dy = tip.y - mid.y, dz = tip.z - mid.z;
        // The tip's first ring starts .28 above the joint and 3% wider, overlapping the root
        // segment. Names containing "back" have their final ring raised by 1.65.
        shape(end, 10, r(-.28F, mid.w * 1.03F, mid.d * 1.03F),
                new Ring(dx * .45F, dy * .65F, dz * .55F, mid.w * .70F, mid.d * .67F),
                new Ring(dx * .78F, dy * .97F, dz * .86F, mid.w * .32F, mid.d * .30F),
                new Ring(dx, dy - (name.contains("back") ? 1.65F : 0), dz, tip.w, tip.d));
    }

    private void hat(ModelPart h) {
        var wizard = bone(h, "hat", 0, 0, 0);
        // Seven rings from the tip at y -17.25 down to the brim; z shrinks from 6.35 to .45,
        // making the cone lean toward +z.
        Ring[] cone = {
                new Ring(0, -17.25F, 6.35F, .035F, .055F), new Ring(0, -15.65F, 5.60F, .70F, .91F),
                new Ring(0, -13.60F, 4.15F, 1.55F, 1.82F), new Ring(0, -11.55F, 2.45F, 2.50F, 2.66F),
                new Ring(0, -9.45F, 1.30F, 3.29F, 3.08F), new Ring(0, -7.30F, .70F, 3.79F, 3.35F),
                new Ring(0, -5.95F, .45F, 3.26F, 2.88F)
        };
        shape(wizard, 0, cone);
        // The tip and brim rings are skipped, so bands are placed on the five rings between them.
        for (int k = 1; k < cone.length - 1; k++) {
            Ring r = cone[k];
            for (int i = 0; i < 40; i++) {
                double a = Math.PI * i / 20, b = Math.PI * (i + 1) / 20;
                // 40 rods make one loop sitting .05 outside the ring. y follows sin * .17, tilting
                // the loop so its -z side sits higher.
                rod(wizard, 7, new CreatureMesh.Point((float) Math.cos(a) * (r.w + .05F), r.y + (float) Math.sin(a) * .17F, r.z + (float) Math.sin(a) * (r.d + .05F)),
                        new CreatureMesh.Point((float) Math.cos(b) * (r.w + .05F), r.y + (float) Math.sin(b) * .17F, r.z + (float) Math.sin(b) * (r.d + .05F)),
                        .12F, .12F);
            }
        }
        CreatureMesh.Point[] ribbon = {
                new CreatureMesh.Point(-3.48F, -6.79F, -2.98F), new CreatureMesh.Point(.43F, -6.24F, -3),
                new CreatureMesh.Point(2.87F, -5.47F, -2.68F), new CreatureMesh.Point(.76F, -4.86F, -2.88F),
                new CreatureMesh.Point(-3.28F, -3.56F, -2.86F)
        };
        panel(wizard, 0, ribbon);
        for (int i = 0; i < ribbon.length; i++) {
            // Modulo indexing adds the edge from the last point back to the first, closing the
            // outline.
            rod(wizard, 7, ribbon[i], ribbon[(i + 1) % ribbon.length], .15F, .15F);
        }
        var greenJewel = bone(wizard, "hat_jewel", 2.98F, -5.56F, -2.66F);
        orb(greenJewel, 7, 0, 0, 0, .73F, .84F, .30F);
        // The spiral is placed .30 toward -z from the jewel's centre.
        spiral(greenJewel, 11, 0, 0, -.30F, .59F, .052F, 1);
    }

    /**
     * On each side, four slab panels span between the top and bottom outlines, and piped trim runs
     * along both edges.
     */
    private void collar(ModelPart p) {
        for (int s : new int[]{-1, 1}) {
            CreatureMesh.Point[] top = {
                    new CreatureMesh.Point(s * .60F, 3.32F, -2.72F), new CreatureMesh.Point(s * 3.15F, 2.76F, -2.25F),
                    new CreatureMesh.Point(s * 5.32F, 2.05F, -.90F), new CreatureMesh.Point(s * 6.10F, 1.65F, .70F),
                    new CreatureMesh.Point(s * 4.30F, 1.85F, 2.10F)
            };
            CreatureMesh.Point[] bottom = {
                    new CreatureMesh.Point(s * .60F, 4.17F, -2.66F), new CreatureMesh.Point(s * 3.18F, 4.00F, -2.17F),
                    new CreatureMesh.Point(s * 5.50F, 3.63F, -.80F), new CreatureMesh.Point(s * 6.35F, 3.02F, .80F),
                    new CreatureMesh.Point(s * 4.28F, 3.12F, 2.20F)
            };
            for (int i = 0; i < 4; i++) {
                panel(p, 0, top[i], top[i + 1], bottom[i + 1], bottom[i]);
            }
            pipe(p, 7, .15F, top);
            pipe(p, 7, .16F, bottom);
        }
    }

    private void costume(ModelPart body, ModelPart chest, float torso) {
        var center = bone(chest, "bodice_emblem", 0, 3.57F, -2.89F);
        orb(center, 7, 0, 0, 0, .83F, .86F, .20F);
        orb(center, 4, 0, 0, -.19F, .64F, .66F, .035F);
        for (int i = 0; i < 5; i++) {
            // Steps of 4π/5 (144°) join every second vertex of a pentagon, making a five-pointed
            // star. Starting at -π/2 puts the first point at y = -.53, and the fifth rod returns
            // to it.
            double a = -Math.PI / 2 + i * Math.PI * 4 / 5;
            double b = -Math.PI / 2 + (i + 1) * Math.PI * 4 / 5;
            rod(center, 8, new CreatureMesh.Point((float) Math.cos(a) * .53F, (float) Math.sin(a) * .53F, -.24F),
                    new CreatureMesh.Point((float) Math.cos(b) * .53F, (float) Math.sin(b) * .53F, -.24F), .055F, .055F);
        }
        if (!baby) {
            shape(chest, 8, r(-.65F, 1.12F, 1.19F), r(-.21F, 1.20F, 1.26F));
            var pendant = bone(chest, "pendant", 0, -.05F, -1.33F);
            orb(pendant, 8, 0, 0, 0, .34F, .48F, .17F);
            orb(pendant, 13, 0, 0, -.14F, .22F, .33F, .075F);
        }
        for (int s : new int[]{-1, 1}) {
            CreatureMesh.Point[] seam = new CreatureMesh.Point[7];
            for (int i = 0; i < seam.length; i++) {
                // Seven points go down from y 4.20 to torso - 1.8, which is 8.2 for an adult. The
                // last point moves out to x = ±1.25, and each point is placed .10 in front of the
                // bodice surface.
                float y = 4.20F + (torso - 6) * i / 6, x = s * (i == 6 ? 1.25F : .63F);
                seam[i] = new CreatureMesh.Point(x, y, mesh.surfaceZ(chest, x, y, -2) - .10F);
            }
            pipe(chest, 7, .115F, seam);
        }
        // Hip band of material 8 between body heights -2.8 and -1.55.
        shape(body, 8, r(-2.8F, baby ? 2.93F : 3.38F, 2.11F), r(-2, baby ? 3.9F : 4.23F, 2.42F),
                r(-1.55F, baby ? 4.15F : 4.56F, 2.57F));
        var skirt = bone(body, "skirt", 0, -1.45F, 0);
        if (baby) {
            // The baby skirt is a plain flared tube with a thin hem band just beyond its lower
            // ring.
            shape(skirt, 0, r(0, 3.9F, 2.35F), r(4.3F, 5.05F, 3.22F));
            shape(skirt, 7, r(4.3F, 5.06F, 3.23F), r(4.78F, 5.20F, 3.33F));
        } else {
            skirt(skirt);
        }
        CreatureMesh.Point[] overSkirt = {
                new CreatureMesh.Point(-2, .10F, -2.65F), new CreatureMesh.Point(2, .10F, -2.65F),
                new CreatureMesh.Point(0, baby ? 4.45F : 6.10F, -2.65F)
        };
        panel(skirt, 0, overSkirt);
        // Trim runs only along the two slanted edges, going corner, tip, corner; the top edge has
        // none.
        pipe(skirt, 7, .13F, overSkirt[0], overSkirt[2], overSkirt[1]);
    }

    /**
     * Four rows of 65 vertices, from the waist (t = 0) to the hem (t = 1), joined by slab panels.
     */
    private void skirt(ModelPart p) {
        int n = 64;
        CreatureMesh.Point[][] q = new CreatureMesh.Point[4][n + 1];
        for (int k = 0; k < 4; k++) {
            for (int i = 0; i <= n; i++) {
                // The sweep runs from -.90 to π + .90 rad, leaving an open gap of π - 1.8 rad
                // centred on -π/2, the -z front where the over-skirt panel sits.
                double a = -.90 + 4.941592653589793 * i / n;
                // 14 ripples per full turn; both the radial frill and the vertical wave are zero
                // at the waist and largest at the hem. At the hem, radii are 6.08 and 3.59 with a
                // ±.18 ripple.
                float t = k / 3.0F, frill = (float) Math.cos(a * 14) * .18F * t;
                q[k][i] = new CreatureMesh.Point((float) Math.cos(a) * (4.55F + 1.53F * t + frill),
                        5.40F * t + (float) Math.cos(a * 14) * .15F * t * t,
                        (float) Math.sin(a) * (2.59F + 1F * t + frill));
            }
        }
        for (int k = 0; k < 3; k++) {
            for (int i = 0; i < n; i++) {
                panel(p, 7, q[k][i], q[k][i + 1], q[k + 1][i + 1], q[k + 1][i]);
            }
        }
        pipe(p, 7, .10F, q[3]);
    }

    private void limbs(ModelPart body, ModelPart chest, float legLength) {
        for (int s : new int[]{-1, 1}) {
            // Arms get indices 0 and 1 and legs get 2 and 3, continuing the same limb_ and lower_
            // naming.
            int index = s < 0 ? 0 : 1;
            float armLength = baby ? 4.25F : 5.65F, foreLength = baby ? 3.50F : 5.05F;
            var arm = bone(chest, "limb_" + index, s * (baby ? 4.55F : 4.05F), 1.30F, 0);
            shape(arm, 9, r(-.35F, 1.14F, 1.21F), new Ring(s * .15F, armLength * .30F, 0, 1.08F, 1.15F),
                    new Ring(s * .32F, armLength, 0, .90F, .94F));
            // The forearm bone sits .15 above the end of the upper arm, so the two tubes overlap
            // at the elbow.
            var lower = bone(arm, "lower_" + index, s * .32F, armLength - .15F, 0);
            shape(lower, 0, r(-.10F, 1.48F, 1.36F), r(1.30F, 1.40F, 1.29F),
                    r(foreLength - .40F, .84F, .98F));
            // Material 7 bands at the top and bottom of the forearm, each slightly wider than the
            // skin beneath.
            shape(lower, 7, r(-.42F, 1.59F, 1.45F), r(.02F, 1.52F, 1.40F));
            shape(lower, 7, r(foreLength - .53F, .93F, 1.05F), r(foreLength - .16F, .94F, 1.07F));
            var glove = bone(lower, "glove_jewel_" + index, 0, foreLength - 1.00F, -1.08F);
            orb(glove, 13, 0, 0, 0, .49F, .37F, .14F);
            var hand = bone(lower, "foot_" + index, 0, foreLength - .05F, 0);
            shape(hand, 9, r(0, .84F, .63F), r(1.38F, .87F, .59F));
            for (int f = 0; f < 4; f++) {
                // Four fingers .41 apart; the outer two (f = 0 and 3) are .93 long and the middle
                // two are 1.16.
                var finger = bone(hand, "finger_" + index + "_" + f, -.62F + f * .41F, 1.15F, -.12F);
                rod(finger, 9, new CreatureMesh.Point(0, 0, 0),
                        new CreatureMesh.Point(0, f == 0 || f == 3 ? .93F : 1.16F, -.31F), .195F, .13F);
            }
            // Thumb mirrored by s, sloping outward and toward -z.
            rod(hand, 9, new CreatureMesh.Point(s * .72F, .22F, -.12F), new CreatureMesh.Point(s * 1.04F, 1.08F, -.44F), .24F, .17F);
            // Only the +x hand holds the staff.
            if (s == 1) {
                staff(hand);
            }

            int leg = index + 2;
            var thigh = bone(body, "limb_" + leg, s * (baby ? 2.02F : 2.44F), .65F, 0);
            if (baby) {
                shape(thigh, 0, r(0, 1.86F, 1.73F), r(legLength * .30F, 1.79F, 1.66F),
                        r(legLength * .70F, 1.43F, 1.38F), r(legLength, 1.14F, 1.12F));
            } else {
                roundedShape(thigh, 9, r(-.35F, 2.13F, 2.03F), new Ring(s * .10F, legLength * .20F, .08F, 2.24F, 2.04F),
                        r(legLength * .49F, 1.95F, 1.8F), r(legLength * .78F, 1.40F, 1.33F),
                        r(legLength, 1.12F, 1.12F));
            }
            var calf = bone(thigh, "lower_" + leg, 0, legLength - .25F, 0);
            if (!baby) {
                // On adults only, a separate knee section overlaps the joint between thigh and
                // boot.
                roundedShape(calf, 9, r(-.62F, 1.12F, 1.11F), new Ring(0, .15F, -.10F, 1.19F, 1.24F),
                        r(1.70F, 1.14F, 1.13F));
            }
            // Boot tube made of straight segments between rings at start, 65% and 100% of the leg
            // length.
            shape(calf, 0, r(baby ? -.60F : 1.5F, 1.39F, 1.31F),
                    r(baby ? 1.30F : 2.80F, 1.57F, 1.40F), r(legLength * .65F, 1.04F, 1.11F),
                    r(legLength, 1.15F, 1.16F));
            shape(calf, 7, r(baby ? -1.08F : 1.18F, 1.51F, 1.41F), r(baby ? -.62F : 1.53F, 1.41F, 1.33F));
            for (float y : new float[]{legLength * .48F, legLength * .79F}) {
                // Bands sized by interpolating the boot's profile at their height.
                float start = baby ? 1.30F : 2.80F;
                // Because the boot's walls are straight between its rings, linear interpolation
                // gives the real surface size. Adult, y = 4.8: t = 2/3.7 ≈ .54, w ≈ 1.57 - .54 *
                // .53 ≈ 1.28, drawn at 1.34. The constants must match the rings on the line above.
                float t = y < legLength * .65F
                        ? (y - start) / (legLength * .65F - start)
                        : (y - legLength * .65F) / (legLength * .35F);
                float w = y < legLength * .65F ? 1.57F + t * (1.04F - 1.57F)
                        : 1.04F + t * .11F;
                float d = y < legLength * .65F ? 1.40F + t * (1.11F - 1.40F)
                        : 1.11F + t * .05F;
                shape(calf, 7, r(y, w + .06F, d + .06F), r(y + .28F, w + .06F, d + .06F));
            }
            // Placed at the same height as the upper boot band.
            var boot = bone(calf, "boot_jewel_" + leg, s * 1.07F, legLength * .79F, -.35F);
            orb(boot, 8, 0, 0, 0, .20F, .50F, .48F);
            orb(boot, 13, s * .14F, 0, -.02F, .11F, .34F, .32F);
            // Foot rings shift toward -z and widen in depth, making the toe point forward.
            var foot = bone(calf, "foot_" + leg, 0, legLength - .56F, 0);
            shape(foot, 0, new Ring(0, -.28F, -.42F, 1.16F, 1.57F), new Ring(0, .38F, -.98F, 1.32F, 2.07F),
                    new Ring(0, .93F, -1.09F, 1.32F, 2.16F), new Ring(0, 1.08F, -1.09F, 1.21F, 2.03F));
        }
    }

    private void staff(ModelPart hand) {
        var p = bone(hand, "staff", 0, .92F, -.82F);
        // Tilts the staff about x by .84 rad and about z by -.12 rad, keeping the bone's offset.
        pose(p, .84F, 0, -.12F);
        // Only the lengths along the shaft are scaled for the baby; the cross-section radii stay
        // the same.
        float staffScale = baby ? .72F : 1;
        rod(p, 0, new CreatureMesh.Point(0, -9F * staffScale, 0), new CreatureMesh.Point(0, 8.25F * staffScale, 0), .54F, .48F);
        rod(p, 8, new CreatureMesh.Point(0, -8.90F * staffScale, 0), new CreatureMesh.Point(.12F, -11.1F * staffScale, 0), .58F, .73F);
        for (float y : new float[]{-8.60F, 5.8F, 7.95F}) {
            orb(p, 7, 0, y * staffScale, 0, .64F, .22F, .64F);
        }
        shape(p, 7, r(8.1F * staffScale, .64F, .64F), r(8.75F * staffScale, .43F, .43F));
        orb(p, 8, 0, 9.38F * staffScale, 0, .83F, .83F, .83F);
        // The head orb sits at the -y end, past the material 8 collar.
        float ty = -12.2F * staffScale, rr = baby ? 1.65F : 2.10F;
        orb(p, 8, .12F, ty, 0, rr, rr * 1.08F, .63F);
        // Adds an empty bone at the centre of the head orb; no geometry is attached to it here.
        bone(p, "staff_tip", .12F, ty, 0);
        for (int s : new int[]{-1, 1}) {
            spiral(p, 15, .12F, ty, s * .62F, rr * .80F, .16F, s);
        }
    }

    /**
     * Draws a flat inward spiral in the plane z = cz: 48 rods at .17 rad per step, about 8.2 rad
     * in total.
     */
    private void spiral(ModelPart p, int mat, float cx, float cy, float cz, float radius, float width, int side) {
        for (int k = 0; k < 48; k++) {
            double a = k * .17, b = (k + 1) * .17;
            // The radius shrinks linearly and reaches 1 - 48/57 ≈ .16 of its start at the last
            // point, so the spiral never closes onto its centre.
            float r0 = radius * (1 - k / 57.0F), r1 = radius * (1 - (k + 1) / 57.0F);
            rod(p, mat,
                    new CreatureMesh.Point(cx + (float) Math.cos(a) * r0, cy + (float) Math.sin(a) * r0, cz),
                    new CreatureMesh.Point(cx + (float) Math.cos(b) * r1, cy + (float) Math.sin(b) * r1, cz),
                    width, width);
        }
    }
}
