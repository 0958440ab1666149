/*
 * Builds the skeletal winged model in one constructor. It creates a torso, a chest offset 15 units
 * up from it and a head 6 up from the chest. The rib cage, sternum and spine beads go onto the
 * chest before the head. A single loop over the two sides then adds that side's face panels, horn,
 * arm, hand, leg, foot and wing, with s set to -1 or 1 to mirror every x coordinate. Pelvis lofts,
 * jaw and teeth come next, the head gets a baby scale, and fit runs last.
 */
package dev.calrinia.tcg.client.creature;

import dev.calrinia.tcg.entity.CreatureKind;

import net.minecraft.client.model.geom.ModelPart;

final class SkullSculpt extends SculptTools {

    SkullSculpt(CreatureMesh mesh, CreatureKind kind, boolean baby) {
        super(mesh, kind, baby);
        ModelPart torso = b(mesh.root, "body", 0, -23, 0);
        ModelPart chest = b(torso, "chest", 0, -15, 0);
        mesh.rings(torso, 0, new float[][]{{-5, 2.6F, 1.7F}, {0, 4.1F, 2.6F}, {3, 3.7F, 2.1F}});
        mesh.rings(chest, 0, new float[][]{
                {0, 3.0F, 1.8F}, {3, 6.8F, 3.0F}, {7, 6.2F, 3.1F}, {11, 3.2F, 1.8F}, {16, 2.5F, 1.7F}
        });
        // Three rib rows narrow as they rise, with half-widths 7, 6.4 and 5.8 at heights 3, 5.8
        // and 8.6. Each rib is three rods, each starting where the previous one ended. They run
        // from the back at z 1.4 around to the front near z -3 and stop 0.5 from the midline.
        for (int row = 0; row < 3; row++) for (int s : new int[]{-1, 1}) {
            float w = 7 - row * 0.6F, top = 3 + row * 2.8F;
            rod(chest, 1, s * w, top, 1.4F, s * w, top + 0.5F, -1.4F, 1.0F, 0.93F);
            rod(chest, 1, s * w, top + 0.5F, -1.4F, s * (w * 0.6F), top + 1.0F, -3.2F, 0.93F, 0.85F);
            rod(chest, 1, s * (w * 0.6F), top + 1.0F, -3.2F, s * 0.5F, top + 0.25F, -3.0F, 0.85F, 0.66F);
        }
        rod(chest, 1, 0, 1.0F, -2.9F, 0, 11, -2.7F, 0.65F, 0.42F);
        // Seven spine beads at z 2.5, from y 1 to y 13 in steps of 2.
        for (int t = 0; t < 7; t++) orb(chest, 1, 0, 1.0F + t * 2.0F, 2.5F, 0.65F, 0.65F, 0.65F);
        rod(chest, 0, 0, 0.15F, 0, 0, -4.5F, 0, 2.55F, 1.45F);
        ModelPart head = b(chest, "head", 0, -6, 0);
        mesh.rings(head, 1, new float[][]{{-4, 1.8F, 1.6F}, {-2, 3.3F, 2.8F}, {0.8F, 2.8F, 2.7F}, {3.5F, 1.25F, 1.9F}});
        for (int s : new int[]{-1, 1}) {
            SpeciesFace face = new SpeciesFace(mesh, baby);
            face.panel(head, 4, -2.76F, 0.12F, s * 0.42F, -0.35F, s * 2.75F, -1.15F, s * 2.1F, 0.65F, s * 0.85F, 0.7F);
            face.panel(head, 5, -2.91F, 0.03F, s * 0.8F, 0.12F, s * 2.27F, -0.43F, s * 1.87F, 0.32F);
            rod(head, 1, s * 0.5F, -0.8F, -2.8F, s * 2.8F, -1.5F, -2.1F, 0.48F, 0.33F);
            rod(head, 1, s * 1.2F, -3.2F, -1.7F, s * 0.55F, -1.4F, -2.95F, 0.8F, 0.48F);
            spike(head, 1, s * 0.55F, -1.4F, -2.95F, 0, 0.4F, -3.1F, 0.48F);
            ModelPart horn = b(head, "horn_" + s, s * 2.6F, -2.0F, 0);
            rod(horn, 1, 0, 0, 0, s * 3.6F, -1.5F, 1, 1.4F, 1.15F);
            rod(horn, 1, s * 3.6F, -1.5F, 1, s * 6.1F, 0.3F, 0.6F, 1.15F, 0.75F);
            spike(horn, 1, s * 6.1F, 0.3F, 0.6F, s * 5.8F, 3.5F, -0.8F, 0.75F);
            // Arms use index 0 or 1 and legs use 2 or 3, with the negative side taking the lower
            // index. Each limb's lower_ and foot_ parts share that index, so a hand is named
            // foot_0 or foot_1.
            ModelPart arm = b(chest, "limb_" + (s < 0 ? 0 : 1), s * 7.1F, 2.0F, 0);
            mesh.rings(arm, 1, new float[][]{
                    {-3, 1.6F, 1.6F}, {-0.7F, 4.0F, 3.6F}, {3.2F, 3.8F, 3.4F}, {4.5F, 2.1F, 2.3F}
            });
            rod(arm, 0, 0, 2.5F, 0, s * 0.65F, 10, 0, 2.5F, 1.6F);
            // The elbow gets the same coordinates as the arm rod's end point, so the upper and
            // lower arm meet there.
            ModelPart elbow = b(arm, "lower_" + (s < 0 ? 0 : 1), s * 0.65F, 10, 0);
            orb(elbow, 1, 0, 0, 0, 1.4F, 1.4F, 1.4F);
            mesh.rings(elbow, 1, new float[][]{
                    {0, 1.8F, 1.9F}, {2, 2.8F, 2.5F}, {7, 2.2F, 1.9F}, {10, 1.35F, 1.4F}
            });
            spike(elbow, 1, s * 1.9F, 2.0F, 1.0F, s * 3.5F, -1.5F, 2.0F, 1.1F);
            ModelPart hand = b(elbow, "foot_" + (s < 0 ? 0 : 1), 0, 10.0F, -0.6F);
            orb(hand, 1, 0, 0.7F, 0, 1.4F, 1.5F, 0.7F);
            for (int f = 0; f < 4; f++) {
                // Offsets (f - 1.5) * 0.7 give -1.05, -0.35, 0.35 and 1.05, which centres the four
                // fingers on the hand.
                ModelPart finger = b(hand, "finger_skull_" + (s < 0 ? 0 : 1) + "_" + f, (f - 1.5F) * 0.7F, 1.7F, 0);
                rod(finger, 1, 0, 0, 0, 0, 2.5F, -0.35F, 0.25F, 0.22F);
                spike(finger, 1, 0, 2.5F, -0.35F, 0, 3.7F, -1.1F, 0.22F);
            }
            ModelPart leg = b(torso, "limb_" + (s < 0 ? 2 : 3), s * 2.9F, 1.5F, 0);
            rod(leg, 0, 0, 0, 0, s * 0.35F, 9.2F, -0.7F, 2.8F, 1.45F);
            rod(leg, 1, s * 1.3F, 0.5F, 0, s * 1.0F, 9.0F, -0.6F, 0.63F, 0.42F);
            ModelPart shin = b(leg, "lower_" + (s < 0 ? 2 : 3), s * 0.35F, 9.2F, -0.7F);
            orb(shin, 1, 0, 0, 0, 1.3F, 1.2F, 1.2F);
            mesh.rings(shin, 1, new float[][]{
                    {0, 1.4F, 1.45F}, {2, 2.2F, 2}, {6, 1.8F, 1.6F}, {10.4F, 1.2F, 1.35F}
            });
            spike(shin, 1, s * 1.3F, 1, 0, s * 2.8F, -1.8F, 1, 0.8F);
            ModelPart foot = b(shin, "foot_" + (s < 0 ? 2 : 3), 0, 10.3F, 0.4F);
            orb(foot, 1, 0, 0.4F, -1, 1.4F, 0.8F, 2.2F);
            toes(foot, 1, 3, 0.78F, 2.2F);
            // The wing rod rises 16 units from the upper chest, and the wingtip below is given
            // that rod's end coordinates.
            ModelPart wing = b(chest, "wing_" + s, s * 4.5F, 1.0F, 2.2F);
            rod(wing, 1, 0, 0, 0, s * 5, -16, 2, 1, 0.6F);
            ModelPart drape = b(wing, "wingtip_" + s, s * 5, -16, 2);
            // A pitch of -1.57 is close to a quarter turn. The membrane outline is drawn in the
            // wingtip's y = 0 plane, reaches 39 units along z and is mirrored by s.
            pose(drape, -1.57F, 0, 0);
            mesh.membrane(drape, 3, new CreatureMesh.Point(0, 0, 0), new CreatureMesh.Point(s * 5, 0, 7),
                    new CreatureMesh.Point(s * 8, 0, 23), new CreatureMesh.Point(s * 1, 0, 39),
                    new CreatureMesh.Point(-s * 5, 0, 22));
            // Two tapering rods trace the outline's outer point (8, 0, 23) and its far point (1,
            // 0, 39).
            rod(drape, 1, 0, 0, 0, s * 8, 0, 23, 0.61F, 0.2F);
            rod(drape, 1, 0, 0, 0, s * 1, 0, 39, 0.5F, 0.08F);
        }
        for (int r = 0; r < 4; r++) {
            // Four lofts whose fifth and seventh arguments shrink through 3.8, 3.3, 2.8 and 2.3,
            // while the last two arguments step through -1, 0.3, 1.6 and 2.9.
            mesh.loft(torso, 1, -2.3F, -1.8F, 3.8F - r * 0.5F, 0.6F, 3.8F - r * 0.5F, 0.6F, -1 + r * 1.3F, -1 + r * 1.3F);
        }
        ModelPart mandible = b(head, "jaw", 0, 2.0F, -0.2F);
        mesh.loft(mandible, 1, -2.4F, 0.3F, 1.3F, 0.48F, 1.8F, 0.65F, 0, 0);
        orb(head, 4, 0, 1.2F, -2.32F, 0.5F, 0.66F, 0.12F);
        // Six teeth start at x = (t - 2.5) * 0.43, which runs from -1.075 to 1.075, and their tips
        // use a tighter 0.4 spacing.
        for (int t = 0; t < 6; t++) spike(head, 1, (t - 2.5F) * 0.43F, 1.8F, -2.35F, (t - 2.5F) * 0.4F, 3.0F, -2.5F, 0.19F);
        if (baby) {
            // Scales the stored initial pose by 1.16 and then loads it. Setting the initial pose
            // alone leaves the part's current transform unscaled until it is next reset.
            head.setInitialPose(head.getInitialPose().withScale(1.16F));
            head.loadPose(head.getInitialPose());
        }
        // Called only after every part on both sides has been added.
        fit(53);
    }
}
