/*
 * Gives sculpting code a set of shared helpers that forward to a CreatureMesh for one creature
 * kind. They add conveniences such as fixed rod segment counts, tapered spikes, eye and toe
 * clusters, and chained tails. Bone names made by eyes, toes and tail depend on the mutable serial
 * counter or on the segment index.
 */
package dev.calrinia.tcg.client.creature;

import dev.calrinia.tcg.entity.CreatureKind;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;

class SculptTools {
    final CreatureMesh mesh;
    final CreatureKind kind;
    final boolean baby;
    /**
     * Incremented once for each eye, eyelid and toe bone, so repeated calls produce distinct bone
     * names.
     */
    int serial;

    SculptTools(CreatureMesh mesh, CreatureKind kind, boolean baby) {
        this.mesh = mesh;
        this.kind = kind;
        this.baby = baby;
    }

    ModelPart b(ModelPart parent, String name, float x, float y, float z) {
        return mesh.bone(parent, name, x, y, z);
    }

    /**
     * Keeps the part's current offset and replaces its rotation, then loads the new pose so it
     * applies at once.
     */
    void pose(ModelPart p, float x, float y, float z) {
        p.setInitialPose(PartPose.offsetAndRotation(p.x, p.y, p.z, x, y, z));
        p.loadPose(p.getInitialPose());
    }

    void fit(float height) {
        // Scales the model so a model height of `height` units matches kind.height blocks. For
        // example, kind.height 1.5 and height 12 give a scale of 1.5·16/12 = 2.0.
        mesh.root.setInitialPose(PartPose.offset(0, 24, 0).withScale(kind.height * 16.0F / height));
        mesh.root.loadPose(mesh.root.getInitialPose());
    }

    void rod(ModelPart part, int material, float x, float y, float z,
                     float tx, float ty, float tz, float radius, float end) {
        mesh.rod(part, material, new CreatureMesh.Point(x, y, z),
            new CreatureMesh.Point(tx, ty, tz), radius, end, 8);
    }

    void orb(ModelPart part, int material, float x, float y, float z,
                     float sx, float sy, float sz) {
        mesh.orb(part, material, x, y, z, sx, sy, sz);
    }

    /**
     * A rod that narrows to a 0.035 tip.
     */
    void spike(ModelPart part, int material, float bx, float by, float bz,
                       float tx, float ty, float tz, float radius) {
        rod(part, material, bx, by, bz, tx, ty, tz, radius, 0.035F);
    }

    void eyes(ModelPart part, float spread, float height, float z,
                      float scale, boolean slitPupil) {
        for (int side : new int[]{-1, 1}) {
            float x = side * spread;
            // Each eye is placed 0.035 in front of the surface depth that the mesh reports at that
            // x and height.
            float face = mesh.surfaceZ(part, x, height, z) - 0.035F;
            ModelPart eye = b(part, "eye_detail_" + serial++, x, height, face);
            orb(eye, 4, 0, 0, 0, scale * 1.15F, scale * 0.72F, 0.18F);
            orb(eye, 5, 0, 0, -0.14F, scale * 0.86F, scale * 0.49F, 0.085F);
            orb(eye, 4, 0, 0, -0.21F, scale * (slitPupil ? 0.13F : 0.37F), scale * 0.43F, 0.035F);
            orb(eye, 6, -scale * 0.25F, -scale * 0.19F, -0.245F,
                scale * 0.12F, scale * 0.12F, 0.015F);
            ModelPart lid = b(part, "eyelid_detail_" + serial++, x,
                height - scale * 0.80F, face - 0.29F);
            orb(lid, 0, 0, scale * 0.74F, 0, scale * 1.20F, scale * 0.80F, 0.04F);
        }
    }

    void toes(ModelPart foot, int material, int count, float spread, float length) {
        for (int i = 0; i < count; i++) {
            ModelPart toe = b(foot, "finger_digit_" + serial++,
                (i - (count - 1) * 0.5F) * spread, 0, -0.6F);
            rod(toe, material, 0, 0, 0, (i - (count - 1) * 0.5F) * 0.22F, 0.25F,
                -length, 0.36F, 0.23F);
            spike(toe, 6, (i - (count - 1) * 0.5F) * 0.22F, 0.25F, -length,
                (i - (count - 1) * 0.5F) * 0.26F, 0.75F, -length - 1.1F, 0.24F);
        }
    }

    void tail(ModelPart parent, int segments, float z, float radius, float length) {
        for (int i = 0; i < segments; i++) {
            // Each segment becomes a child of the previous one. The first is offset by z and the
            // rest by length, so the offsets add up along the chain.
            parent = b(parent, "tail_" + i, 0, 0, i == 0 ? z : length);
            // The radius falls linearly over the segments. For example, with 4 segments and radius
            // 1 the values are 1, 0.75, 0.5 and 0.25, and the floors stop the tip from reaching 0.
            float r = Math.max(0.13F, radius * (1 - (float) i / segments));
            float next = Math.max(0.08F, radius * (1 - (float) (i + 1) / segments));
            orb(parent, 0, 0, 0, 0, r, r, r);
            // The extra 0.15 makes each rod overlap into the next segment.
            rod(parent, 0, 0, 0, 0, 0, 0, length + 0.15F, r, next);
        }
    }
}
