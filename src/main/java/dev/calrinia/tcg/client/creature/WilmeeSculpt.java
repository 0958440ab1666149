/*
 * Builds an upright, long-eared creature model on the mesh through SculptTools helpers, all inside
 * the constructor. A body bone holds a chest, and the chest holds the head with eyes, nose, jaw
 * and two ringed ears. Each of the four limbs chains thigh, shin and foot bones, and each bone
 * starts where the previous rod ends. A tail hangs off the body, and fit runs last.
 */
package dev.calrinia.tcg.client.creature;

import dev.calrinia.tcg.entity.CreatureKind;

import net.minecraft.client.model.geom.ModelPart;

/**
 * Wilmee: an upright body with long ringed ears, four jointed limbs with toes and a tail.
 */
final class WilmeeSculpt extends SculptTools {
    WilmeeSculpt(CreatureMesh mesh, CreatureKind kind, boolean baby) {
        super(mesh, kind, baby);
        ModelPart body = b(mesh.root, "body", 0, -15f, 0);
        ModelPart chest = b(body, "chest", 0, -4f, -1f);
        orb(body, 0, 0, 1.0f, 1.0f, 3.4f, 4.8f, 3.5f);
        orb(chest, 0, 0, 0, 0, 4.0f, 5.0f, 3.7f);
        orb(chest, 2, 0, 0.9f, -2.95f, 2.7f, 4.0f, 0.9f);
        ModelPart head = b(chest, "head", 0, -5f, -1f);
        // Baby heads get a first radius of 4.7 instead of 4.0; the other two stay the same.
        orb(head, 0, 0, 0, 0, baby ? 4.7f : 4.0f, 3.8f, 3.8f);
        for (int s : new int[]{-1, 1}) {
            orb(head, 2, s * 1.4f, 1.2f, -3.15f, 1.9f, 1.5f, 1.5f);
            // s is concatenated directly, so the bones are named ear_-1 and ear_1.
            ModelPart ear = b(head, "ear_" + s, s * 2, -2.8f, 0.6f);
            pose(ear, -0.2f, 0, s * 0.13f);
            mesh.rings(ear, 0, new float[][]{{0, 1.3f, 0.85f}, {-5, 1.1f, 0.55f}, {-10, 0.18f, 0.18f}});
            rod(ear, 7, 0, -1.0f, -0.75f, 0, -8.0f, -0.3f, 0.58f, 0.07f);
        }
        eyes(head, 2.0f, -0.5f, -3.4f, 0.74f, true);
        orb(head, 4, 0, 0.8f, -4.4f, 1.05f, 0.65f, 0.6f);
        ModelPart jaw = b(head, "jaw", 0, 2.5f, -2.8f);
        orb(jaw, 2, 0, 0, 0, 2.4f, 0.85f, 1.4f);
        for (int i = 0; i < 4; i++) {
            int s = i % 2 == 0 ? -1 : 1;
            boolean front = i < 2;
            // Limbs 0 and 1 are front limbs on the chest at x = ±3.6. Limbs 2 and 3 hang from the
            // body at ±2.5, lower down and further back.
            ModelPart leg = b(front ? chest : body, "limb_" + i, s * (front ? 3.6f : 2.5f), front ? -1f : 3f, front ? 0 : 1f);
            pose(leg, front ? -0.32f : -0.2f, 0, s * (front ? 0.15f : 0.02f));
            rod(leg, 0, 0, 0, 0, s * 0.4f, front ? 4.0f : 5.0f, front ? 0f : -1f, front ? 1.8f : 2.2f, 1.1f);
            ModelPart shin = b(leg, "lower_" + i, s * 0.4f, front ? 4.0f : 5.0f, front ? 0f : -1f);
            // Front shins turn by -0.46 and hind shins by +0.7, so the two pairs bend in opposite
            // directions.
            pose(shin, front ? -0.46f : 0.7f, 0, 0);
            rod(shin, front ? 1 : 0, 0, 0, 0, 0, front ? 5.0f : 6.0f, 0, front ? 1.9f : 1.2f, 0.85f);
            ModelPart foot = b(shin, "foot_" + i, 0, front ? 5.0f : 6.0f, 0);
            orb(foot, front ? 1 : 0, 0, 0.5f, -1f, front ? 2.0f : 1.5f, 1.1f, front ? 1.5f : 3.0f);
            toes(foot, front ? 1 : 0, 3, front ? 1.0f : 0.7f, front ? 2.0f : 2.3f);
        }
        tail(body, 9, 3.0f, 1.2f, 2.2f);
        fit(40.0f);
    }
}
