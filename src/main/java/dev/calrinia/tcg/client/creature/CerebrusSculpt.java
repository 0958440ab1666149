/*
 * Builds a three-headed hound model by hanging named bones off the mesh root and attaching lofted,
 * rod, orb, spike and ring shapes to them, then calling fit(32f) at the end. Each child bone is
 * placed at the end point of its parent's rod so the limb segments join. The mane, flame and leg
 * loops derive offsets from their loop index. The tail flame is looked up by name, so it depends
 * on the earlier tail call having registered "tail_10".
 */
package dev.calrinia.tcg.client.creature;

import dev.calrinia.tcg.entity.CreatureKind;

import net.minecraft.client.model.geom.ModelPart;

final class CerebrusSculpt extends SculptTools {
    CerebrusSculpt(CreatureMesh mesh, CreatureKind k, boolean baby) {
        super(mesh, k, baby);
        ModelPart torso = b(mesh.root, "body", 0f, -15f, 5f);
        ModelPart chest = b(torso, "chest", 0f, -2f, -8f);
        mesh.loft(torso, 0, -10f, 9f, 6f, 6.6f, 3.9f, 4.6f, -1f, 0f);
        orb(chest, 0, 0f, 0f, 0f, 7.4f, 6.4f, 6f);

        // Three hound necks rise from the chest, the middle one carrying the main head.
        for (int i = 0; i < 3; i++) {
            // side runs -1, 0, 1; for i = 0 the neck sits at x = -4.2 and the head yaws by -0.22.
            float side = i - 1;
            ModelPart neck = b(chest, "hound_neck_" + i, side * 4.2f, -2f, -3.3f);
            rod(neck, 0, 0f, 0f, 0f, side * 2.6f, -2f, -4f, 3f, 2.2f);
            // Only the middle hound gets the plain "head" name; the other two carry their index so
            // every bone name stays distinct.
            ModelPart head = b(neck, i == 1 ? "head" : "beasthead_" + i, side * 2.6f, -2f, -4f);
            pose(head, 0f, side * 0.22f, 0f);
            houndHead(head, i);
            // Ring of mane strands around each head.
            for (int m = 0; m < 17; m++) {
                // Seventeen strands are spaced evenly on an ellipse of radii 3.4 by 3.7; m = 0
                // gives ox = 3.4, oy = 0.
                double a = m * Math.PI * 2.0 / 17.0;
                float ox = (float) Math.cos(a) * 3.4f;
                float oy = (float) Math.sin(a) * 3.7f;
                ModelPart hair = b(head, "hair_mane_" + i + "_" + m, ox, oy, 1.9f);
                rod(hair, 10, 0f, 0f, 0f, ox * 0.48f, oy * 0.5f - 1.8f, 4.4f, 1.2f, 0.04f);
            }
        }
        // Three rows of flame tufts around the chest.
        for (int m = 0; m < 27; m++) {
            // Each row holds nine tufts, so rows 0–2 sit at z = -3, -0.2 and 2.6.
            int row = m / 9;
            double a = (m % 9) * Math.PI * 2.0 / 9.0;
            float ox = (float) Math.cos(a) * 6.1f;
            float oy = (float) Math.sin(a) * 5.3f;
            ModelPart flame = b(chest, "flame_mane_" + m, ox, oy, -3f + row * 2.8f);
            // Every fourth tuft uses 7 instead of 10 as the first argument, and the tip length
            // -6-(m%3) cycles through -6, -7 and -8.
            mesh.rings(flame, m % 4 == 0 ? 7 : 10, new float[][]{
                    {0f, 1.4f, 1.6f},
                    {-3.2f, 1.1f, 1.2f, ox * 0.12f, 1.2f},
                    {-6 - (m % 3), 0.04f, 0.04f, ox * 0.22f, 3.5f}});
        }
        for (int i = 0; i < 4; i++) {
            // Even indices get side -1 and odd get 1, while i 0 and 1 are the front pair, set
            // further out (5.7) and forward (z -6).
            int side = i % 2 == 0 ? -1 : 1;
            boolean front = i < 2;
            ModelPart upper = b(torso, "limb_" + i, side * (front ? 5.7f : 3.6f), front ? 0f : 1f, front ? -6f : 6f);
            rod(upper, 0, 0f, 0f, 0f, side * 0.5f, 6f, front ? 0f : -3f, front ? 2.4f : 2.9f, 1.45f);
            ModelPart lower = b(upper, "lower_" + i, side * 0.5f, 6f, front ? 0f : -3f);
            orb(lower, 0, 0f, 0f, 0f, 1.5f, 1.6f, 1.5f);
            rod(lower, 0, 0f, 0f, 0f, 0f, 7f, front ? -1f : 2f, 1.4f, 0.95f);
            ModelPart foot = b(lower, "foot_" + i, 0f, 7f, front ? -1f : 2f);
            orb(foot, 0, 0f, 0.2f, -1f, 2.2f, 1.1f, 2.4f);
            toes(foot, 0, 4, 0.85f, 1.7f);
            // Flame cuffs above the front feet.
            if (front) for (int m = 0; m < 6; m++) {
                // Two rows of three tufts: x steps -0.7, 0, 0.7 and the first three sit in front
                // at z -0.8.
                ModelPart tuft = b(lower, "flame_ankle_" + i + "_" + m, (m % 3 - 1) * 0.7f, 5f, m < 3 ? -0.8f : 0.8f);
                spike(tuft, 10, 0f, 0f, 0f, 0f, -3.8f, 1f, 0.6f);
            }
        }
        tail(torso, 11, 8f, 1.2f, 3.1f);
        // Must follow the tail call, since the flame hangs off the "tail_10" bone that call
        // creates.
        ModelPart fire = b(mesh.bones.get("tail_10"), "flame_tail", 0f, 0f, 2f);
        mesh.rings(fire, 10, new float[][]{{2f, 0.1f, 0.1f}, {0f, 1.5f, 1.4f}, {-4f, 1f, 0.8f, 0f, 1f}, {-7f, 0.03f, 0.03f, 0f, 3f}});
        fit(32f);
    }

    private void houndHead(ModelPart head, int n) {
        // Baby heads widen selected skull and muzzle dimensions by 16 percent.
        float s = baby ? 1.16f : 1f;
        mesh.loft(head, 2, -3f, 3f, 3.1f * s, 2.5f * s, 2.5f, 3.3f, -0.5f, 0f);
        mesh.loft(head, 2, -8.5f, -2.5f, 1.85f * s, 1.05f, 2.7f * s, 2f, 0.25f, 0.1f);
        mesh.loft(head, 4, -8.72f, -8.42f, 1.25f, 0.45f, 1.5f, 0.52f, -0.1f, -0.1f);
        for (int side : new int[]{-1, 1}) {
            rod(head, 10, side * 1.1f, -2f, -3.2f, side * 2.65f, -1.55f, -1f, 0.53f, 0.16f);
            ModelPart ear = b(head, "ear_hound_" + n + "_" + side, side * 2.3f, -1.8f, 1f);
            spike(ear, 10, 0f, 0f, 0f, side * 1.2f, -4.5f, 2f, 1.3f);
            spike(head, 6, side * 1.8f, 1.1f, -4.4f, side * 1.55f, 3.1f, -4.7f, 0.43f);
        }
        eyes(head, 1.75f, -1.15f, -3.5f, 0.57f, true);
        for (int side : new int[]{-1, 1}) rod(head, 10, side * 0.65f, -1.3f, -3.6f, side * 2.7f, -2.1f, -2.4f, 0.45f, 0.28f);
        ModelPart jaw = b(head, n == 1 ? "jaw" : "jaw_s_hound_" + n, 0f, 1.7f, -0.3f);
        // Tilts the jaw open by 0.34 radians about x.
        pose(jaw, 0.34f, 0f, 0f);
        mesh.loft(jaw, 2, -6.5f, 0.1f, 1.55f, 0.63f, 2.3f, 0.8f, 0f, 0f);
        // Lower jaw tip and two rows of teeth.
        mesh.loft(jaw, 4, -6.1f, -0.7f, 1.23f, 0.1f, 1.6f, 0.1f, -0.66f, -0.73f);
        // Five teeth per side, stepping back along z from -1 to -5.
        for (int side : new int[]{-1, 1}) for (int i = 0; i < 5; i++) spike(jaw, 6, side * 1.35f, -0.55f, -1 - i, side * 1.3f, -1.45f, -1 - i, 0.22f);
    }
}
