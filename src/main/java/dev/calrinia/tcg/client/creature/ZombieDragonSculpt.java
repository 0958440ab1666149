/*
 * Builds the model part tree for a zombie dragon, all in the constructor: a lofted torso under a
 * body part on the mesh root, a chest carrying a three-segment neck, head and jaw, four legs and
 * two wings, and a tail off the body. Each part is made with b and then shaped with the
 * SculptTools helpers or the mesh's loft, membrane and rod calls, so geometry added to a part
 * moves with that part. Beyond what the superclass does with it, the baby flag here only enlarges
 * the head, and fit is called last, after every part exists.
 */
package dev.calrinia.tcg.client.creature;

import dev.calrinia.tcg.entity.CreatureKind;

import net.minecraft.client.model.geom.ModelPart;

/** Rotting four-legged dragon: bare ribs and spine, bony jaw, torn wing membranes and a thin tail. */
final class ZombieDragonSculpt extends SculptTools {

    ZombieDragonSculpt(CreatureMesh mesh, CreatureKind kind, boolean baby) {
        super(mesh, kind, baby);
        ModelPart body = b(mesh.root, "body", 0, -16, 2);
        mesh.loft(body, 0, -7, 8, 4.6F, 4.2F, 3.2F, 3.2F, 0, 0);
        // Five rib pairs spaced 2.6 apart along z from -5, so the last is at 5.4; each rib is two
        // rods, out from the spine to x ±5.6 and then down and back in to ±3.6, each leg of it
        // shifted 0.4 further back in z.
        for (int i = 0; i < 5; i++) for (int side : new int[] {-1, 1}) {
            float z = -5 + i * 2.6F;
            rod(body, 6, side * .8F, -4, z, side * 5.6F, -.5F, z + .4F, .45F, .4F);
            rod(body, 6, side * 5.6F, -.5F, z + .4F, side * 3.6F, 4, z + .8F, .4F, .3F);
        }
        // Five spikes along the back, 3 apart from z -5, each tip leaning 1.5 back from its base.
        for (int i = 0; i < 5; i++) spike(body, 6, 0, -3.8F, -5 + i * 3, 0, -6.8F, -3.5F + i * 3, .7F);
        ModelPart chest = b(body, "chest", 0, -1, -7);
        orb(chest, 0, 0, 0, 0, 4.4F, 4.0F, 4.2F);
        ModelPart neck = chest;
        for (int i = 0; i < 3; i++) {
            // Each segment is a child of the one before, so the three chain; later segments sit at
            // the end of the previous rod (0, -1.5, -3.2), the same offset the head uses, and the
            // rod radii shrink by 0.2 per segment (2.3, 2.1, 1.9).
            neck = b(neck, "neck_" + i, 0, i == 0 ? -2 : -1.5F, i == 0 ? -3 : -3.2F);
            rod(neck, 0, 0, 0, 0, 0, -1.5F, -3.2F, 2.3F - i * .2F, 2.1F - i * .2F);
            spike(neck, 6, 0, -1.8F, -1.4F, 0, -3.6F, -.6F, .5F);
        }
        ModelPart head = b(neck, "head", 0, -1.5F, -3.2F);
        mesh.loft(head, 0, -7, 2, 1.8F, 1.5F, 3.2F, 2.8F, .3F, -.4F);
        eyes(head, 2.1F, -1.1F, -2, .7F, true);
        ModelPart jaw = b(head, "jaw", 0, 1.8F, -.5F);
        mesh.loft(jaw, 6, -6.3F, 0, 1.5F, .6F, 2.5F, .9F, 0, 0);
        for (int side : new int[] {-1, 1}) {
            spike(head, 1, side * 2, -2.4F, 1, side * 3.6F, -5, 5, .8F);
            for (int t = 0; t < 3; t++) spike(jaw, 6, side * 1.1F, -.4F, -5 + t * 1.6F, side * 1.1F, -1.6F, -5.2F + t * 1.6F, .3F);
        }
        for (int i = 0; i < 4; i++) {
            int s = i % 2 == 0 ? -1 : 1;
            boolean front = i < 2;
            // Sides alternate with i % 2 (even i on -1); the first two legs hang from the chest at
            // z 0 and the back two from the body at z 6, each chained leg, shin, foot so turning
            // an upper part carries the lower ones.
            ModelPart leg = b(front ? chest : body, "limb_" + i, s * 4.2F, 2, front ? 0 : 6);
            rod(leg, 0, 0, 0, 0, s * .8F, 6, front ? -1 : 1, 1.9F, 1.3F);
            ModelPart shin = b(leg, "lower_" + i, s * .8F, 6, front ? -1 : 1);
            rod(shin, 6, 0, 0, 0, 0, 5, 0, 1.0F, .8F);
            ModelPart foot = b(shin, "foot_" + i, 0, 5, 0);
            orb(foot, 0, 0, .4F, -1, 1.4F, .7F, 2);
            toes(foot, 6, 3, .8F, 1.8F);
        }
        for (int side : new int[] {-1, 1}) {
            ModelPart wing = b(chest, "wing_" + side, side * 3, -3, 1);
            pose(wing, -.3F, 0, 0);
            rod(wing, 6, 0, 0, 0, side * 10, -3, 2, 1, .6F);
            ModelPart tip = b(wing, "wingtip_" + side, side * 10, -3, 2);
            // Membrane outline in the tip's y = 0 plane, mirrored by side; points 0, 2 and 4 also
            // get finger rods from the tip's origin, both ends lowered by 0.2.
            CreatureMesh.Point[] edge = {new CreatureMesh.Point(side * 14, 0, -4), new CreatureMesh.Point(side * 12, 0, 5),
                    new CreatureMesh.Point(side * 13, 0, 11), new CreatureMesh.Point(side * 7, 0, 8),
                    new CreatureMesh.Point(side * 5, 0, 14), new CreatureMesh.Point(side * 1, 0, 9)};
            mesh.membrane(tip, 3, new CreatureMesh.Point(0, 0, 0), edge);
            for (int f : new int[] {0, 2, 4}) mesh.rod(tip, 6, new CreatureMesh.Point(0, -.2F, 0), edge[f].add(0, -.2F, 0), .4F, .1F, 6);
        }
        tail(body, 8, 8, 2.4F, 2.6F);
        if (baby) {
            // setInitialPose only changes the stored pose; loadPose applies the 1.2 scale to the
            // part now.
            head.setInitialPose(head.getInitialPose().withScale(1.2F));
            head.loadPose(head.getInitialPose());
        }
        fit(29);
    }
}
