/*
 * Builds the skeleton and shapes of a bird-like creature, with proportions chosen by which of
 * three kinds is being built. One constructor does all the work in a fixed order: body and chest,
 * a chain of spine joints ending in the head with beak, jaw and crest, then a mirrored pass that
 * adds a wing with feathers and a leg on each side, a centred tail fan, optional mirror-kind
 * extras, and finally a fit call with a per-kind value. Each call passes an earlier result as the
 * parent argument, so the nesting follows the order of the calls.
 */
package dev.calrinia.tcg.client.creature;

import dev.calrinia.tcg.entity.CreatureKind;

import net.minecraft.client.model.geom.ModelPart;

/** Bird-shaped creatures: Mavelus gets a longer neck and tail, Crimson Sunbird a longer body,
 *  wider wings and more tail feathers, and Fiend Reflection #2 a chest mirror and head spikes. */
final class BirdSculpt extends SculptTools {
    BirdSculpt(CreatureMesh mesh, CreatureKind kind, boolean baby) {
        super(mesh, kind, baby);
        boolean longNeck = kind == CreatureKind.MAVELUS;
        boolean phoenix = kind == CreatureKind.CRIMSON_SUNBIRD;
        boolean mirror = kind == CreatureKind.FIEND_REFLECTION_2;
        // Forward length is 12 for the phoenix, 10 for the long neck and 9 otherwise; it is reused
        // as the tail feather offset (fore - 2, e.g. 10 for the phoenix).
        float fore = phoenix ? 12f : longNeck ? 10f : 9f;
        float girth = phoenix ? 4.2f : longNeck ? 3.2f : 3.9f;
        ModelPart core = b(mesh.root, "body", 0, -12, 0);
        ModelPart chest = b(core, "chest", 0, -1, -2);
        mesh.loftVentral(chest, 0,2, -6, 1, girth * 0.8f, 4, girth, 4.7f, -1, 0);
        mesh.loftVentral(chest, 0,2, 0.85f, fore, girth, 4.7f, 1.35f, 1.8f, 0, 1.1f);
        ModelPart spine = chest;
        int joints = longNeck ? 4 : phoenix ? 3 : 2;
        // Each iteration passes the previous joint as the parent, so the head below attaches to
        // the last joint; sizes shrink by 0.19 per joint, e.g. orb radii 2.2, 2.01, 1.82, 1.63 for
        // four joints.
        for (int i = 0; i < joints; i++) {
            spine = b(spine, "spine_" + i, 0, i == 0 ? -2f : -2.9f, i == 0 ? -4f : -0.65f);
            rod(spine, phoenix ? 10 : 0, 0, 0.3f, 0, 0, -3.2f, -0.65f,
                    2.25f - i * 0.19f, 2.05f - i * 0.19f);
            orb(spine, phoenix ? 10 : 0, 0, 0, 0, 2.2f - i * 0.19f, 2.2f - i * 0.19f, 2.2f - i * 0.19f);
        }
        ModelPart head = b(spine, "head", 0, -3, -1);
        orb(head, 0, 0, 0, 0, baby ? 3 : 2.55f, 2.7f, 3.5f);
        eyes(head, 1.6f, -0.4f, -2.9f, 0.64f, false);
        ModelPart beak = b(head, "beak", 0, 0.1f, -3);
        mesh.loft(beak, 8, -3.3f, 0.4f, 0.15f, 0.3f, 1, 0.8f, 0.8f, 0);
        spike(beak, 8, 0, 0.5f, -2.5f, 0, 2.1f, -3.1f, 0.45f);
        ModelPart jaw = b(head, "jaw", 0, 1, -2.7f);
        mesh.loft(jaw, 8, -2.4f, 0.3f, 0.12f, 0.12f, 0.8f, 0.32f, 0, 0);
        int crest = mirror ? 10 : 7;
        for (int i = 0; i < crest; i++) {
            // The crest's x offset cycles -0.6, 0, 0.6 through i % 3, and each plume steps 0.33
            // further back.
            ModelPart plume = b(head, "feather_crest_" + i, (i % 3 - 1) * 0.6f, -2f, i * 0.33f);
            rod(plume, mirror ? 10 : 7, 0, 0, 0, (i % 3 - 1) * 0.8f,
                    -(mirror ? 6f : 3.7f) + i * 0.18f, 4f + i * 0.48f, 0.65f, 0.03f);
        }
        // The sides -1 and 1 mirror the wing and leg across x.
        for (int side : new int[]{-1, 1}) {
            float span = phoenix ? 34f : longNeck ? 25f : 27f;
            ModelPart wing = b(chest, "wing_" + side, side * girth * 0.77f, -2, 0);
            pose(wing, -0.62f, 0, 0);
            rod(wing, 0, 0, 0, 0, side * span * 0.4f, -1, -1, 1.3f, 0.75f);
            ModelPart tip = b(wing, "wingtip_" + side, side * span * 0.4f, -1, -1);
            rod(tip, 0, 0, 0, 0, side * span * 0.6f, 0, -3, 0.78f, 0.2f);
            // Feathers 0–6 sit on the inner wing at i*span*0.057, and feathers 7–17 sit on the tip
            // at (i-7)*span*0.052; for the phoenix (span 34), feather 17 lands at 17.68.
            for (int i = 0; i < 18; i++) {
                boolean primary = i >= 7;
                float tx = primary ? (i - 7) * span * 0.052f : i * span * 0.057f;
                ModelPart feather = b(primary ? tip : wing, "feather_" + side + "_" + i, side * tx, 0.2f, 0);
                // Primary feathers peak at i = 12 and lose 1.1 per step, so for the phoenix i = 7
                // gives 17 - 5.5 = 11.5; secondaries grow as 8 + 0.75i, giving 12.5 at i = 6.
                float length = primary ? (phoenix ? 17 : 15) - Math.abs(i - 12) * 1.1f : 8 + i * 0.75f;
                mesh.loft(feather, primary ? 3 : 1, -0.6f, length, phoenix ? 0.78f : 0.62f, 0.28f, 0.14f, 0.12f, 0, 1.5f);
                rod(feather, primary ? 1 : 0, 0, -0.23f, 0, 0, 1.2f, length - 1f, 0.12f, 0.04f);
            }
            // Leg parts are numbered 2 on side -1 and 3 on side 1.
            ModelPart thigh = b(core, "limb_" + (side < 0 ? 2 : 3), side * 2, 2, 0);
            rod(thigh, 0, 0, 0, 0, 0, 4, 1, 1.5f, 0.8f);
            ModelPart shin = b(thigh, "lower_" + (side < 0 ? 2 : 3), 0, 4, 1);
            rod(shin, 8, 0, 0, 0, 0, 5, -1, 0.58f, 0.39f);
            ModelPart foot = b(shin, "foot_" + (side < 0 ? 2 : 3), 0, 5, -1);
            toes(foot, 8, 3, 0.7f, 2.4f);
            spike(foot, 8, 0, 0, 0, 0, 0.6f, 2.6f, 0.36f);
        }
        int tail = longNeck ? 11 : phoenix ? 13 : 7;
        for (int i = 0; i < tail; i++) {
            // x centres the fan on zero, so seven feathers run from -3 to 3.
            float x = i - (tail - 1) * 0.5f;
            ModelPart feather = b(core, "feather_tail_" + i, x * 0.38f, 1, fore - 2f);
            // Outer feathers are shorter by 1.2 per step from the centre, so the edge of a
            // 7-feather tail is 15 - 3.6 = 11.4.
            float f = (longNeck ? 27 : phoenix ? 24 : 15) - Math.abs(x) * 1.2f;
            pose(feather, longNeck ? 0.28f : -0.06f, x * 0.1f, 0);
            // Each tail feather is two lofts, to 60% of its length and then on to the full length;
            // the second starts 0.04 earlier so the two pieces overlap instead of leaving a gap.
            mesh.loft(feather, i % 3 == 0 ? 1 : 7, 0, f * 0.6f, 1.15f, 0.3f, 1.3f, 0.24f, 0, -(longNeck ? 4 : 1));
            mesh.loft(feather, i % 3 == 0 ? 1 : 7, f * 0.6f - 0.04f, f, 1.3f, 0.24f, 0.04f, 0.05f, -(longNeck ? 4 : 1), -(longNeck ? 11 : 3));
        }
        if (mirror) {
            orb(chest, 1, 0, 0, -4.1f, 3.5f, 4f, 0.6f);
            orb(chest, 6, 0, 0, -4.65f, 2.9f, 3.4f, 0.14f);
            for (int side : new int[]{-1, 1}) spike(head, 10, side * 2, -1, 0, side * 5, -6, 4, 1.1f);
        }
        fit(longNeck ? 33f : phoenix ? 32f : 28f);
    }
}
