/*
 * Draws the Blue-Eyes charge and beam visuals. muzzle rebuilds the entity's model transform and
 * walks the head's bone chain to find the mouth point. submit sends one custom-geometry batch with
 * the lightning render type containing a two-layer orb, three spinning rings, and either
 * inward-drifting motes or a beam with three spiral strands. Every shape is built from the tube
 * and orb helpers, which emit coloured vertices through vertex.
 */
package dev.calrinia.tcg.client.creature;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Charge and beam effects at the Blue-Eyes muzzle: a glowing orb with spinning rings,
 * inward-drifting motes while charging, and a core beam with spiralling strands once fired.
 */
public final class BlueEyesEffects {
    /** Muzzle position, found by walking the bone chain from the root to the head. */
    public static Vec3 muzzle(CreatureRenderState s, CreatureRig rig) {
        // Starts from an identity stack and replays scale, yaw flip, age scale and offset in that
        // order; the bone transforms then apply on top of them.
        PoseStack p = new PoseStack();
        p.scale(s.scale, s.scale, s.scale);
        p.mulPose(Axis.YP.rotationDegrees(180f - s.bodyRot));
        p.scale(-s.ageScale, -s.ageScale, s.ageScale);
        p.translate(0, -1.501, 0);
        // Every named bone must be present; a missing name makes get return null and the call
        // throws.
        for (String name : new String[]{"root", "body", "chest", "neck_0", "neck_1", "neck_2", "neck_3", "head"})
            rig.mesh.bones.get(name).translateAndRotate(p);
        // The point in head space is z = -17.5/16 = -1.09375 for adults and -0.90625 for babies.
        return new Vec3(p.last().pose().transformPosition(0, 0.13125f,
                (rig.baby ? -14.5f : -17.5f) / 16f, new Vector3f()));
    }

    /** Draws the muzzle orb and rings, plus either the charge motes or the fired beam. */
    public static void submit(CreatureRenderState s, CreatureRig rig, PoseStack pose,
                              SubmitNodeCollector collector) {
        Vec3 mouth = muzzle(s, rig);
        float t = s.ageInTicks + s.phase;
        // A negative charge age counts as full charge; otherwise the charge ramps over 100 ticks,
        // so 50 gives 0.5.
        float charge = s.chargeAge < 0 ? 1f : Mth.clamp(s.chargeAge / 100f, 0f, 1f);
        // At charge 0.5 and age scale 1, the radius is 0.08 + 0.26 = 0.34.
        float radius = s.ageScale * (0.08f + 0.52f * charge);
        boolean beam = s.beamAge >= 0 && s.beamAge < 12f;
        // The beam holds full strength until age 8, then fades to 0.5 at age 10 and 0 at age 12.
        float fade = beam ? Math.min(1f, (12f - s.beamAge) / 4f) : 1f;
        Vec3 end = s.beamEnd;
        collector.submitCustomGeometry(pose, RenderTypes.lightning(), (matrix, buffer) -> {
            // Colours carry alpha in the top byte: an almost opaque inner core at 60% radius
            // inside a translucent outer shell.
            orb(matrix, buffer, mouth, radius * 0.6, 0xf8ffffff);
            orb(matrix, buffer, mouth, radius, 0x6085dfff);
            for (int ring = 0; ring < 3; ring++) {
                // The rings have radii 1.3, 1.5 and 1.7 times the orb's, tilts of 0, 1.05 and 2.1
                // radians, and each spins faster than the last.
                double r = radius * (1.3 + ring * 0.2), tilt = ring * 1.05;
                double phase = t * (0.035 + ring * 0.016);
                Vec3 last = null;
                // 41 points make 40 segments, and i = 40 lands back on i = 0, which closes the
                // loop.
                for (int i = 0; i <= 40; i++) {
                    double angle = i * Math.PI * 2 / 40 + phase;
                    Vec3 point = new Vec3(Math.cos(angle) * r, Math.sin(angle) * r * Math.cos(tilt),
                            Math.sin(angle) * r * Math.sin(tilt));
                    if (last != null) tube(matrix, buffer, mouth.add(last), mouth.add(point),
                            0.013 * s.ageScale, 0xc0d9f5ff, 4);
                    last = point;
                }
            }
            if (!beam) for (int i = 0; i < 28; i++) {
                // f loops from 0 to 1 over time, and the 0.618 offset staggers the motes; as f
                // nears 1 the radius shrinks to 0, then wraps back out.
                double f = (t * 0.026 + i * 0.618) % 1.0;
                double r = (1.0 - f) * (1.2 + charge) * s.ageScale, angle = i * 2.399 + f * 4.0;
                double squash = Math.sin(i * 7.13) * 0.8;
                Vec3 point = new Vec3(Math.cos(angle) * r, squash * r, Math.sin(angle) * r);
                // Each mote is a short streak from its point to 88% of that distance, pointing
                // toward the centre.
                tube(matrix, buffer, mouth.add(point), mouth.add(point.scale(0.88)),
                        (0.008 + 0.013 * charge) * s.ageScale, 0xc8ddfaff, 4);
            } else if (end.distanceToSqr(mouth) > 0.05) {
                // fade scales the alpha byte, e.g. fade 0.5 gives 122.
                int core = ((int) (fade * 245f) << 24) | 0xfaffff;
                int rim = ((int) (fade * 65f) << 24) | 0x87dfff;
                tube(matrix, buffer, mouth, end, 0.14 * s.ageScale, core, 12);
                tube(matrix, buffer, mouth, end, (0.34 + 0.025 * Math.sin(t * 2f)) * s.ageScale, rim, 12);
                Vec3 dir = end.subtract(mouth).normalize();
                // The reference axis is switched when the beam is near vertical, so the cross
                // product does not collapse to zero.
                Vec3 side = dir.cross(Math.abs(dir.y) < 0.9 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0)).normalize();
                Vec3 up = dir.cross(side);
                for (int strand = 0; strand < 3; strand++) {
                    Vec3 last = mouth;
                    // Four samples per block plus four, capped at 100: a 10-block beam gets 44.
                    int samples = Math.min(100, (int) (mouth.distanceTo(end) * 4) + 4);
                    for (int sample = 1; sample <= samples; sample++) {
                        double u = (double) sample / samples;
                        // The strands are 120° apart and make about 5.7 turns along the beam.
                        double spin = u * 36.0 - t * 0.9 + strand * Math.PI * 2 / 3;
                        // The strand radius is zero at both ends and widest at the middle.
                        double r = 0.38 * s.ageScale * Math.sin(u * Math.PI);
                        Vec3 point = mouth.lerp(end, u).add(side.scale(Math.cos(spin) * r)).add(up.scale(Math.sin(spin) * r));
                        tube(matrix, buffer, last, point, 0.016 * s.ageScale, ((int) (fade * 180f) << 24) | 0xc4f2ff, 4);
                        last = point;
                    }
                }
                orb(matrix, buffer, end, 0.5 * fade, 0x80efffff);
            }
        });
    }

    private static void vertex(PoseStack.Pose p, VertexConsumer b, Vec3 pos, int color) {
        b.addVertex(p, (float) pos.x, (float) pos.y, (float) pos.z).setColor(color);
    }

    private static void tube(PoseStack.Pose p, VertexConsumer b, Vec3 a, Vec3 c, double radius,
                             int color, int sides) {
        Vec3 axis = c.subtract(a);
        // Zero-length segments are skipped so the axis is never normalised from zero.
        if (axis.lengthSqr() < 1e-10) return;
        axis = axis.normalize(); Vec3 side = axis.cross(Math.abs(axis.y) < 0.9
                ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0)).normalize(); Vec3 up = axis.cross(side);
        for (int i = 0; i < sides; i++) {
            double a0 = i * Math.PI * 2 / sides, a1 = (i + 1) * Math.PI * 2 / sides;
            Vec3 o0 = side.scale(Math.cos(a0) * radius).add(up.scale(Math.sin(a0) * radius));
            Vec3 o1 = side.scale(Math.cos(a1) * radius).add(up.scale(Math.sin(a1) * radius));
            // Each side becomes one four-vertex quad, running from ring a to ring c.
            vertex(p, b, a.add(o0), color); vertex(p, b, a.add(o1), color);
            vertex(p, b, c.add(o1), color); vertex(p, b, c.add(o0), color);
        }
    }

    private static void orb(PoseStack.Pose p, VertexConsumer b, Vec3 center, double radius, int color) {
        // 8 latitude by 16 longitude bands give 128 quads; the latitude sweep from 0 to π runs y
        // from +radius to -radius.
        for (int lat = 0; lat < 8; lat++) for (int lon = 0; lon < 16; lon++) {
            for (int[] uv : new int[][]{{lon, lat}, {lon + 1, lat}, {lon + 1, lat + 1}, {lon, lat + 1}}) {
                double lo = uv[0] * Math.PI * 2 / 16, la = uv[1] * Math.PI / 8;
                vertex(p, b, center.add(Math.cos(lo) * Math.sin(la) * radius,
                        Math.cos(la) * radius, Math.sin(lo) * Math.sin(la) * radius), color);
            }
        }
    }

    private BlueEyesEffects() {}
}
