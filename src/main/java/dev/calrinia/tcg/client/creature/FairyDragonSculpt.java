/*
 * Builds a small winged dragon: a chest carrying the head, jaw, a fifteen-segment tail and two
 * membrane wings, then fits it to 24.
 */
package dev.calrinia.tcg.client.creature;

import dev.calrinia.tcg.entity.CreatureKind;

import net.minecraft.client.model.geom.ModelPart;

/** Small horned fairy dragon with membrane wings and a long tapering tail. */
final class FairyDragonSculpt extends SculptTools {

    FairyDragonSculpt(CreatureMesh mesh, CreatureKind k, boolean baby) {
        super(mesh, k, baby);
        ModelPart body = b(mesh.root, "body", 0, -13, 0);
        ModelPart chest = b(body, "chest", 0, 0, -2);
        orb(chest, 0, 0, 0, 0, 3.8F, 4.0F, 5.4F);
        ModelPart head = b(chest, "head", 0, .5F, -6);
        orb(head, 0, 0, 0, -.5F, baby ? 5.4F : 4.8F, 4.2F, 5.8F);
        eyes(head, 2.55F, -.6F, -5.8F, .95F, false);
        for (int side : new int[] {-1, 1}) spike(head, 2, side * 3.4F, -2.4F, 1, side * 4.6F, -4.2F, 2.4F, 1.1F);
        ModelPart jaw = b(head, "jaw", 0, 2, -4);
        orb(jaw, 0, 0, 0, 0, 3.6F, 1.2F, 2.3F);
        // Each tail segment is a child of the previous one, 3.1 further along z (3.0 for the
        // first), and its radius drops by 0.24 with a floor of 0.1: 3.6 becomes 3.36 after the
        // first, 0.24 after the fourteenth and 0.1 on the last.
        ModelPart tail = chest; float r = 3.6F;
        for (int i = 0; i < 15; i++) {
            tail = b(tail, "tail_" + i, 0, 0, i == 0 ? 3.0F : 3.1F);
            // The middle pose value is 0.11 for the first five segments and -0.07 after, so the
            // curve changes sign partway along.
            pose(tail, -.025F, i < 5 ? .11F : -.07F, 0); float end = Math.max(.1F, r - .24F);
            orb(tail, 0, 0, 0, 0, r, r, r); rod(tail, 0, 0, 0, 0, 0, 0, 3.2F, r, end); r = end;
        }
        for (int side : new int[] {-1, 1}) {
            // The wing rod ends at (side * 8, -1, 0), where the wingtip bone is placed.
            ModelPart wing = b(chest, "wing_" + side, side * 3, -2, 0); pose(wing, -.48F, 0, 0); rod(wing, 0, 0, 0, 0, side * 8, -1, 0, 1.3F, .7F);
            ModelPart tip = b(wing, "wingtip_" + side, side * 8, -1, 0);
            // The membrane fans from the wingtip origin to seven edge points; rods chain from the
            // origin through each point in turn, and two thinner struts, dropped 0.17 in y, run to
            // edge[2] and edge[4].
            CreatureMesh.Point[] edge = {new CreatureMesh.Point(side * 18, 0, -5), new CreatureMesh.Point(side * 15, 0, 1), new CreatureMesh.Point(side * 17, 0, 8), new CreatureMesh.Point(side * 11, 0, 7), new CreatureMesh.Point(side * 10, 0, 15), new CreatureMesh.Point(side * 4, 0, 11), new CreatureMesh.Point(0, 0, 14)};
            mesh.membrane(tip, 3, new CreatureMesh.Point(0, 0, 0), edge); CreatureMesh.Point prev = new CreatureMesh.Point(0, 0, 0);
            for (CreatureMesh.Point p : edge) { mesh.rod(tip, 2, prev, p, .48F, .45F, 8); prev = p; }
            for (int i : new int[] {2, 4}) mesh.rod(tip, 0, new CreatureMesh.Point(0, -.17F, 0), edge[i].add(0, -.17F, 0), .24F, .09F, 8);
        }
        fit(24.0F);
    }
}
