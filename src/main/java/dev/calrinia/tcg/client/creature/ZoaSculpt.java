/*
 * Builds a heavy four-legged creature directly on a CreatureMesh, using private wrappers instead
 * of SculptTools. One constructor pass adds body, chest, neck and head with jaw, eyes, lids and
 * crests, then four three-bone clawed limbs, then a ten-segment tail. Child bones start at their
 * parent rod's end point, so the joints meet. The metal flag switches lower-limb material and
 * armours the front limbs. Babies get a scaled head, and the root is scaled from the kind's
 * height.
 */
package dev.calrinia.tcg.client.creature;

import dev.calrinia.tcg.entity.CreatureKind;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;

/** A four-legged creature with a heavy chest, swept-back head crests, clawed feet and a long tail. */
final class ZoaSculpt {
    final CreatureMesh mesh;
    final boolean metal;
    final boolean baby;

    ZoaSculpt(CreatureMesh mesh, CreatureKind kind, boolean baby) {
        this.mesh = mesh;
        this.metal = kind.profile().has("metal");
        this.baby = baby;
        ModelPart body = b(mesh.root, "body", 0f, -16f, 7f);
        mesh.orb(body, 0, 0f, 0f, 0f, 5.5f, 5.0f, 6.0f);
        ModelPart chest = b(body, "chest", 0f, -8f, -9f);
        mesh.loft(body, 0, -10f, 2f, 5.5f, 5.0f, 5.2f, 4.6f, -5f, 0f);
        mesh.orb(chest, 0, 0f, 1f, 0f, 8.6f, 6.0f, 6.4f);
        for (int side : new int[]{-1, 1}) {
            mesh.orb(chest, 0, side * 4f, 1f, -3.1f, 4.2f, 3.8f, 3.4f);
            for (int row = 0; row < 3; row++) {
                rod(chest, 1, side * 0.8f, 2f + row * 1.8f, -5f, side * 5.8f, 1f + row * 1.8f, -4f, 0.42f, 0.18f);
            }
        }
        ModelPart neck = b(chest, "neck_0", 0f, -1f, -4f);
        rod(neck, 0, 0f, 0f, 1f, 0f, 1f, -5f, 3.3f, 2.8f);
        ModelPart head = b(neck, "head", 0f, 1f, -5f);
        mesh.orb(head, 0, 0f, -0.8f, 0f, baby ? 5.2f : 4.6f, 3.9f, 4.1f);
        mesh.loft(head, 0, -5.4f, -1f, 2.5f, 1.45f, 4.0f, 2.8f, 1f, -0.5f);
        mesh.orb(head, 1, 0f, 0.35f, -5.4f, 1.65f, 0.72f, 0.5f);
        ModelPart jaw = b(head, "jaw", 0f, 2.2f, -0.8f);
        mesh.loft(jaw, 0, -4.5f, 1f, 2.6f, 0.7f, 3.4f, 1.1f, 0f, 0f);
        rod(head, 1, 0f, -1.8f, -4.4f, 0f, -4.6f, 3f, 1f, 0.45f);
        for (int side : new int[]{-1, 1}) {
            float ex = side * 2.7f;
            float ey = -0.6f;
            // The eye depth is sampled from the head surface at the eye's own x and y, so the head
            // orb and loft above must already exist.
            float ez = front(mesh.surfaceZ(head, ex, ey, -4f));
            ModelPart eye = b(head, "eye_" + side, ex, ey, ez);
            rod(eye, 4, -1.0f, 0f, 0f, 1.0f, -side * 0.4f, 0f, 0.4f, 0.32f);
            rod(eye, 5, -0.83f, -0.02f, -0.25f, 0.80f, -side * 0.34f, -0.25f, 0.24f, 0.18f);
            ModelPart lid = b(head, "eyelid_" + side, ex, -1.3f, ez - 0.5f);
            mesh.orb(lid, 0, 0f, 0.55f, 0f, 1.2f, 0.7f, 0.08f);
            ModelPart ridge = b(head, "crest_" + side, side * 3f, -2f, 2f);
            ridge(ridge, side);
            rod(ridge, 1, 0f, 0f, 0f, side * 3f, -4f, 0f, 0.7f, 0.48f);
            // These rods run through (side*3, -4) to (side*10, -21), the first and third outline
            // points ridge passes to panel, so they follow the panel's edge.
            rod(ridge, 1, side * 3f, -4f, 0f, side * 10f, -21f, 0f, 0.49f, 0.05f);
            ridge.setInitialPose(PartPose.offsetAndRotation(ridge.x, ridge.y, ridge.z, -0.95f, 0f, 0f));
            // loadPose copies the new initial pose into the live pose; without it, the -0.95 tilt
            // would not show until the pose is reset.
            ridge.loadPose(ridge.getInitialPose());
            for (int row = 0; row < 3; row++) {
                spike(head, 8, side * 2.4f, 1.8f, -4.3f + row * 1.6f, side * 2.4f, 3.0f, -4.3f + row * 1.6f, 0.37f);
            }
        }

        for (int i = 0; i < 4; i++) {
            boolean front = i < 2;
            int side = i % 2 == 0 ? -1 : 1;
            // Limbs 0 and 1 are front limbs on the chest at x = ±7, and limbs 2 and 3 are hind
            // limbs on the body at ±4.5.
            ModelPart upper = b(front ? chest : body, "limb_" + i, side * (front ? 7f : 4.5f), front ? 2f : -1f, front ? -2f : 3f);
            float endX = side * (front ? 2.5f : 2.0f);
            float endY = front ? 7.0f : -4.0f;
            float endZ = front ? -1.0f : -4.0f;
            rod(upper, 0, 0f, 0f, 0f, endX, endY, endZ, front ? 3.6f : 4.2f, front ? 1.8f : 2.0f);
            ModelPart lower = b(upper, "lower_" + i, endX, endY, endZ);
            float ly = front ? 14f : 17f;
            float lz = front ? -5f : 1f;
            rod(lower, metal ? 1 : 0, 0f, 0f, 0f, side * 0.8f, ly, lz, front ? 1.5f : 1.8f, 0.8f);
            mesh.orb(lower, metal ? 1 : 0, 0f, 0f, 0f, 1.65f, 1.8f, 1.7f);
            ModelPart paw = b(lower, "foot_" + i, side * 0.8f, ly, lz);
            mesh.orb(paw, 0, 0f, 0.35f, -1f, front ? 3.0f : 2.0f, 1.0f, 2.7f);
            for (int claw = 0; claw < 3; claw++) {
                // claw - 1 runs -1, 0, 1, which places the three fingers at x = -1.3, 0 and 1.3.
                ModelPart finger = b(paw, "finger_" + i + "_" + claw, (claw - 1) * 1.3f, 0.4f, -2f);
                rod(finger, 0, 0f, 0f, 0f, (claw - 1) * 0.8f, 0.35f, front ? -4.8f : -3.0f, 0.48f, 0.23f);
                // Each claw starts 0.2 back from its finger rod's end (-4.6 against -4.8 on front
                // feet), so the two overlap.
                spike(finger, 8, (claw - 1) * 0.8f, 0.35f, front ? -4.6f : -2.8f, (claw - 1) * 1.0f, 0.65f, front ? -7.0f : -4.8f, 0.28f);
            }
            spike(upper, 1, 0f, -0.8f, 0f, side * 1.8f, -4.0f, 2f, 1.2f);
            spike(lower, 1, 0f, 2f, 0f, side * 2.4f, -1.0f, 2f, 0.85f);
            if (metal && front) {
                mesh.orb(upper, 1, 0f, 0f, 0f, 3.8f, 3.7f, 3.6f);
                rod(upper, 4, side * 3f, -0.3f, 0f, side * 4.3f, -0.3f, 0f, 1.9f, 1.8f);
                spike(upper, 8, 0f, -2.5f, 1f, side * 2f, -6.0f, 2f, 1.0f);
            }
        }
        ModelPart tail = body;
        for (int i = 0; i < 10; i++) {
            // Each segment is a child of the previous one, so offsets and rotations build on each
            // other. After the first, each offset is 3.8 along z, which overlaps the parent's rod
            // (from -0.2 to 4) by 0.4.
            tail = b(tail, "tail_" + i, 0f, i == 0 ? -1f : 0f, i == 0 ? 5f : 3.8f);
            // The radius drops by 0.17 per segment: 1.7 at i = 0 and 0.17 at i = 9. At i = 9 the
            // end radius r - 0.17 reaches 0 and is clamped to 0.06.
            float r = Math.max(0.12f, 1.7f - i * 0.17f);
            rod(tail, 0, 0f, 0f, -0.2f, 0f, 0f, 4f, r, Math.max(0.06f, r - 0.17f));
            // All ten segments yaw by 0.09, which sums to 0.9 rad at the tip. Segments 5 to 9 each
            // add a -0.21 pitch.
            tail.setInitialPose(PartPose.offsetAndRotation(tail.x, tail.y, tail.z, i > 4 ? -0.21f : 0f, 0.09f, 0f));
            tail.loadPose(tail.getInitialPose());
        }

        if (baby) {
            // This scale applies on top of the wider baby head orb added earlier.
            head.setInitialPose(head.getInitialPose().withScale(1.16f));
            head.loadPose(head.getInitialPose());
        }
        // For a height of 2.0, the scale is 2.0 * 16 / 43 ≈ 0.74.
        mesh.root.setInitialPose(PartPose.offset(0f, 24f, 0f).withScale(kind.height * 16f / 43f));
        mesh.root.loadPose(mesh.root.getInitialPose());
    }

    // Places the eye slightly in front of the head surface.
    private static float front(float z) {
        return z - 0.08f;
    }

    private ModelPart b(ModelPart parent, String name, float x, float y, float z) {
        return mesh.bone(parent, name, x, y, z);
    }

    private void rod(ModelPart part, int material, float sx, float sy, float sz, float ex, float ey, float ez, float ra, float rb) {
        mesh.rod(part, material, new CreatureMesh.Point(sx, sy, sz), new CreatureMesh.Point(ex, ey, ez), ra, rb, 8);
    }

    private void spike(ModelPart part, int material, float sx, float sy, float sz, float ex, float ey, float ez, float radius) {
        rod(part, material, sx, sy, sz, ex, ey, ez, radius, 0.025f);
    }

    private void ridge(ModelPart part, int side) {
        new SpeciesFace(mesh, false).panel(part, 0,
                -0.27f, 0.54f, 0f, 1.0f,
                side * 3f, -4f, side * 5f, -11f, side * 10f, -21f,
                side * 9f, -10f, side * 5f, -2f, side * 2f, 3f);
    }
}
