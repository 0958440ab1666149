/*
 * Dresses a head part it is given with a parrot-dragon face, rather than creating its own root. It
 * adds a skull orb, eyes, a lofted beak with a hooked tip, a slightly opened lower jaw, a fanned
 * feather crest and rows of side spikes.
 */
package dev.calrinia.tcg.client.creature;

import dev.calrinia.tcg.entity.CreatureKind;

import net.minecraft.client.model.geom.ModelPart;

final class ParrotDragonHead extends SculptTools {
    ParrotDragonHead(CreatureMesh mesh, CreatureKind k, boolean baby, ModelPart head) {
        super(mesh, k, baby);
        // Baby heads are wider across (6.2 against 5.6); the other radii do not change.
        orb(head, 0, 0, -.4f, 0, baby ? 6.2f : 5.6f, 5.4f, 6.1f);
        eyes(head, 3.5f, -1.2f, -5.6f, 1.1f, false);
        mesh.loft(head, 8, -10, -3, 1.2f, 2.1f, 3.6f, 2.5f, 1.2f, .5f);
        rod(head, 8, 0, 1, -9, 0, 3, -11, 1.9f, 1.1f);
        spike(head, 8, 0, 3, -11, 0, 6, -9.5f, 1.15f);
        ModelPart jaw = b(head, "jaw", 0, 3, -3);
        pose(jaw, .14f, 0, 0);
        mesh.loft(jaw, 8, -6, .3f, .2f, .5f, 2.9f, 1, 0, 0);
        // Thirteen crest feathers, with s running from -6 to 6, fan out evenly from the middle.
        // Outer feathers sit further back and lean further. Every third feather (j = 0, 3, 6, 9,
        // 12) uses material 10 and the rest use 7.
        for (int j = 0; j < 13; j++) {
            float s = j - 6;
            ModelPart feather = b(head, "feather_crest_" + j, s * .62f, -4.1f, 1 + Math.abs(s) * .35f);
            rod(feather, j % 3 == 0 ? 10 : 7, 0, 0, 0, s * .65f, -5 + Math.abs(s) * .35f, 6 + Math.abs(s) * .35f, 1.4f, .55f);
            spike(feather, j % 3 == 0 ? 10 : 7, s * .65f, -5 + Math.abs(s) * .35f, 6 + Math.abs(s) * .35f, s * .85f, -5.5f + Math.abs(s) * .35f, 12 + Math.abs(s) * .5f, .55f);
        }
        // Four spikes on each side step down one unit each, and each lower one sweeps further out
        // and back.
        for (int s = -1; s <= 1; s += 2)
            for (int j = 0; j < 4; j++) spike(head, 1, s * 4, 1 + j, 1, s * (7 + j * .5f), 1 + j, 8 + j, 1.1f);
    }
}
