/*
 * Builds a snail-like creature model on the mesh through SculptTools helpers, all inside the
 * constructor. A body bone carries a shell, two mirrored rows of spikes, a head with eyes, tusks
 * and a posed jaw, and four two-part legs. fit runs last, once every part exists.
 */
package dev.calrinia.tcg.client.creature;

import dev.calrinia.tcg.entity.CreatureKind;

import net.minecraft.client.model.geom.ModelPart;

/**
 * A spiny, shelled creature on four jointed legs with a tusked jaw.
 */
final class SpikedSnailSculpt extends SculptTools {
    SpikedSnailSculpt(CreatureMesh mesh, CreatureKind kind, boolean baby) {
        super(mesh, kind, baby);
        ModelPart body = b(mesh.root, "body", 0, -15f, 0);
        ModelPart shell = b(body, "chest", 0, 0, -3f);
        orb(body, 0, 0, -2f, 2f, 6.0f, 5.5f, 8.0f);
        orb(shell, 0, 0, 0f, 0f, 4.3f, 3.5f, 4.0f);
        for (int i = 0; i < 6; i++) {
            float z = -4 + i * 2f;
            // Half-width of an ellipse of radius 6 centred at z = 2 with half-length 8 (64 = 8²),
            // the body orb's own numbers. z only runs from -4 to 6, so the root stays positive: z
            // = -4 gives r ≈ 3.97 and z = 2 gives 6.
            float r = 6.0f * (float) Math.sqrt(1.0f - (z - 2f) * (z - 2f) / 64.0f);
            for (int s : new int[]{-1, 1}) {
                spike(body, 1, s * r * 0.82f, -3.0f, z, s * (r + 1.2f), -4.0f, z + 0.7f, 0.65f);
            }
        }
        ModelPart head = b(shell, "head", 0, 0.7f, -3f);
        orb(head, 0, 0, 0, 0, 4.1f, 3.2f, 3.8f);
        orb(head, 4, 0, 1.0f, -3.15f, 3.3f, 2.3f, 0.45f);
        eyes(head, 2.5f, -1.2f, -3.2f, 0.54f, false);
        ModelPart jaw = b(head, "jaw", 0, 2.1f, -2f);
        pose(jaw, 0.20f, 0, 0);
        rod(jaw, 7, -3, 0.0f, -1.0f, 3, 0.0f, -1.0f, 0.85f, 0.85f);
        for (int s : new int[]{-1, 1}) {
            spike(head, 6, s * 2.7f, -0.1f, -3.3f, s * 2f, 2.0f, -4.1f, 0.48f);
            spike(jaw, 6, s * 1.5f, 0.0f, -1.7f, s * 1.6f, -1.6f, -2.6f, 0.4f);
        }
        for (int i = 0; i < 4; i++) {
            int s = i % 2 == 0 ? -1 : 1;
            // Legs 0 and 1 sit at z = -3 and legs 2 and 3 at z = 5. Even indices take the s = -1
            // side.
            float z = i < 2 ? -3 : 5;
            ModelPart leg = b(body, "leg_" + i, s * 4, 0, z);
            rod(leg, 7, 0, 0, 0, s * 5, 4, -2, 1.15f, 0.8f);
            orb(leg, 8, s * 5, 4, -2, 1.25f, 1.2f, 1.2f);
            // The knee bone starts at the upper rod's end point, where the joint orb sits, so the
            // lower leg hinges there.
            ModelPart lower = b(leg, "knee_" + i, s * 5, 4, -2);
            rod(lower, 7, 0, 0, 0, s * 1.7f, 10.0f, -1.5f, 0.85f, 0.4f);
            spike(lower, 6, s * 1.7f, 10.0f, -1.5f, s * 2.2f, 11.0f, -4.3f, 0.45f);
        }
        fit(27.0f);
    }
}
