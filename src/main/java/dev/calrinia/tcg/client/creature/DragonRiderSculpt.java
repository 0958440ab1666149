/*
 * Mounts an armoured rider on a body part supplied by the caller: a saddle, a ringed torso, a
 * horned helmet with a visor, then arms and legs built per side. Side 1's hand holds a lance on a
 * bone named "staff", and side -1's hand holds a thin rod. Materials 13, 14 and 15 are held as
 * armour, skin and steel so every part reuses the same three.
 */
package dev.calrinia.tcg.client.creature;

import dev.calrinia.tcg.entity.CreatureKind;

import net.minecraft.client.model.geom.ModelPart;

/** Armoured lance rider seated in a saddle on a dragon's body. */
final class DragonRiderSculpt extends SculptTools {

    /**
     * The body must already exist, since every part here hangs from it through the saddle.
     */
    DragonRiderSculpt(CreatureMesh mesh, CreatureKind kind, boolean baby, ModelPart body) {
        super(mesh, kind, baby);
        int armour = 13, skin = 14, steel = 15;
        ModelPart saddle = b(body, "saddle", 0, -7.8F, -1);
        mesh.loft(saddle, 7, -5, 5, 4.0F, 1.2F, 4.0F, 1.2F, 0, 0);
        ModelPart rider = b(saddle, "rider", 0, -1, 0);
        mesh.rings(rider, armour, new float[][] {{-13, 2.6F, 2}, {-11, 4, 2.5F}, {-7, 3.4F, 2.2F}, {-2, 2.7F, 1.9F}, {0, 3, 2.1F}});
        rod(rider, skin, 0, -12, 0, 0, -15, 0, 1.1F, 1.0F);

        ModelPart head = b(rider, "rider_head", 0, -17, 0);
        mesh.rings(head, steel, new float[][] {{-4, .6F, .6F}, {-2, 2.8F, 2.4F}, {1, 2.7F, 2.4F}, {3, 1.7F, 1.7F}});
        mesh.box(head, 4, -1.9F, -.5F, -2.42F, 3.8F, .65F, .16F);
        for (int side : new int[] {-1, 1}) {
            // Helmet horn on each side.
            spike(head, steel, side * 1.7F, -2.4F, 0, side * 2.4F, -7.5F, 3.0F, 1.0F);
            ModelPart arm = b(rider, "rider_arm_" + side, side * 3.8F, -10, 0);
            orb(arm, steel, 0, 0, 0, 2.1F, 1.6F, 2.1F);
            rod(arm, armour, 0, 0, 0, side * .8F, 5.0F, -1.5F, 1.35F, 1.0F);
            ModelPart hand = b(arm, "rider_hand_" + side, side * .8F, 7, -5);
            // The forearm rod is drawn on the arm rather than the hand and ends at (side * 0.8, 7,
            // -5), where the hand bone is placed.
            rod(arm, steel, side * .8F, 5.0F, -1.5F, side * .8F, 7, -5, 1.0F, .8F);
            orb(hand, steel, 0, 0, 0, .9F, .85F, .9F);
            if (side == 1) {
                ModelPart lance = b(hand, "staff", 0, 0, 0);
                rod(lance, 8, 0, 0, 7, 0, -2, -25, .35F, .26F);
                spike(lance, steel, 0, -2, -25, 0, -3, -33, 1.0F);
            } else rod(hand, 7, 0, 0, 0, -1, 3, -10, .13F, .13F);
            ModelPart leg = b(rider, "rider_leg_" + side, side * 2.4F, -1, 0);
            rod(leg, armour, 0, 0, 0, side * 3.8F, 3, -3, 1.8F, 1.2F);
            rod(leg, steel, side * 3.8F, 3, -3, side * 3.8F, 10, -1, 1.3F, .85F);
            orb(leg, steel, side * 3.8F, 10, -2, 1.15F, .8F, 1.8F);
        }
        mesh.loft(rider, steel, -2.65F, -2.2F, 3, .6F, 3, .6F, -9, -9);
    }
}
