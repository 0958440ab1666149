/*
 * Builds the serpent model in one constructor pass. Its proportions come from three kind flags,
 * ROOT_WATER, SNAKEYASHI and ELECTRIC_SNAKE, and every other kind takes the default branch. A
 * central body piece anchors two chains: a neck of spine segments that ends in the head, and a
 * tail of coil segments. Each loop reassigns its variable to the latest result, so the next call
 * receives that result as its first argument. The head branch differs by flag: a palm-leaf crown,
 * a whiskered sea head with dorsal fins along the neck, or a hooded head. fit is called last with
 * a per-kind value.
 */
package dev.calrinia.tcg.client.creature;

import dev.calrinia.tcg.entity.CreatureKind;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

final class SerpentSculpt extends SculptTools {

    SerpentSculpt(CreatureMesh mesh, CreatureKind kind, boolean baby) {
        super(mesh, kind, baby);
        boolean sea = kind == CreatureKind.ROOT_WATER;
        boolean palm = kind == CreatureKind.SNAKEYASHI;
        boolean electric = kind == CreatureKind.ELECTRIC_SNAKE;
        // Flags are tested palm first, so widths are 3.7 for palm, 2.3 for sea, 3.1 for electric
        // and 2.65 otherwise. w also sets the body's vertical offset, e.g. -2.65 - 1 = -3.65 for
        // the default kind.
        float w = palm ? 3.7F : sea ? 2.3F : electric ? 3.1F : 2.65F;
        ModelPart body = b(mesh.root, "body", 0, -w - 1.0F, 0);
        orb(body, 0, 0, 0, 0, w, w, w * 1.6F);
        ModelPart chest = b(body, "chest", 0, 0, -2);
        ModelPart neck = chest;
        int segs = sea ? 6 : palm ? 4 : 5;
        float reach = sea ? 3.9F : palm ? 3.6F : 3.4F;
        // Radius shrinks by 6% of w per segment: for sea, rr is 2.3 at i=0 and 2.3 * 0.7 = 1.61 at
        // i=5. Every segment after the first is placed at (-reach, -0.55), and each rod ends at
        // -reach - 0.1, so it overshoots the next joint by 0.1.
        for (int i = 0; i < segs; i++) {
            float rr = w * (1 - i * 0.06F);
            neck = b(neck, "spine_" + i, 0, i == 0 ? 0 : -reach, i == 0 ? 0 : -0.55F);
            orb(neck, 0, 0, 0, 0, rr, rr, rr);
            rod(neck, 0, 0, 0, 0, 0, -reach - 0.1F, -0.55F, rr, rr - w * 0.06F);
            rod(neck, 2, 0, -0.3F, -rr * 0.83F, 0, -reach + 0.2F, -0.55F - rr * 0.77F, rr * 0.4F, rr * 0.38F);
            pose(neck, i == 0 ? -0.12F : 0.035F, 0, 0);
            if (sea) {
                ModelPart fin = b(neck, "fin_dorsal_" + i, 0, -1, rr * 0.8F);
                // The fin face is built with false instead of the baby flag.
                SpeciesFace face = new SpeciesFace(mesh, false);
                face.panel(fin, 3, -0.15F, 0.3F, 0, 0, 0, -3, 5, -3.5F, 8, -1, 5, 1);
                pose(fin, 0, Mth.HALF_PI, 0);
                spike(fin, 1, 0, 0, 0, 8, -1, 0, 0.3F);
            }
        }
        ModelPart head = b(neck, "head", 0, -reach, -1);
        // hs enlarges the non-palm head lofts by 18% for babies; the palm head below does not use
        // it.
        float hs = baby ? 1.18F : 1;
        if (palm) {
            orb(head, 0, 0, 0, 0, 2.7F, 4.0F, 2.7F);
            for (int i = 0; i < 9; i++) {
                // Nine leaves spaced 2π/9 apart reach a point 12 units out on a circle. Leaflets
                // sit at k/8 along that line for k from 1 to 6 and branch 3 units each way along
                // (sin a, -cos a), which is perpendicular to the leaf direction (cos a, sin a).
                double a = i * Math.PI * 2 / 9;
                ModelPart crown = b(head, "leaf_crown_" + i, 0, -2, 0);
                float lx = (float) Math.cos(a) * 12, lz = (float) Math.sin(a) * 12;
                rod(crown, 7, 0, 0, 0, lx, -3, lz, 1.5F, 0.1F);
                for (int k = 1; k < 7; k++) {
                    for (int s : new int[]{-1, 1}) {
                        rod(crown, 10, lx * k / 8, -3 * k / 8.0F, lz * k / 8,
                                lx * k / 8 + s * (float) Math.sin(a) * 3, -1.2F * k / 8,
                                lz * k / 8 - s * (float) Math.cos(a) * 3, 0.48F, 0.03F);
                    }
                }
            }
            for (int s : new int[]{-1, 1}) {
                orb(head, 1, s * 2.1F, -1.0F, -1.0F, 1.7F, 2.4F, 1.8F);
            }
        } else {
            mesh.loft(head, 0, -6.0F * hs, 3.0F, 3.3F * hs, 1.8F * hs, 2.6F * hs, 2.5F * hs, 0, 0);
            // Only kinds that are neither sea nor palm get the hood; electric widens its two
            // middle rings from 5.8 and 5.3 to 6.8 and 6.0.
            if (!sea) {
                ModelPart hood = b(neck, "hood", 0, -reach + 3.0F, 1.3F);
                mesh.rings(hood, 0, new float[][]{
                        {-4, 2.8F, .8F}, {-2, electric ? 6.8F : 5.8F, 1.2F}, {3, electric ? 6.0F : 5.3F, 1.0F}, {7, 2.5F, .8F}
                });
                mesh.rings(hood, 2, new float[][]{
                        {-2, 3.0F, .45F, 0, -1}, {1, 4.3F, .55F, 0, -1}, {5, 2.1F, .3F, 0, -1}
                });
            } else {
                spike(head, 1, 0, -1.0F, 0, 0, -6, 6, 1.2F);
                for (int s : new int[]{-1, 1}) {
                    ModelPart feeler = b(head, "whisker_" + s, s * 2, 1.0F, -5.0F);
                    rod(feeler, 1, 0, 0, 0, s * 2, 5, -5, 0.32F, 0.08F);
                }
            }
            eyes(head, 2.15F * hs, -1.2F, -4.0F, 0.76F, true);
            ModelPart jaw = b(head, "jaw", 0, 1.4F, 0);
            mesh.loft(jaw, 2, -6.2F * hs, 1.0F, 2.8F * hs, 0.6F, 2.2F, 0.8F, 0, 0);
            mesh.loft(jaw, 4, -5.8F * hs, -0.1F, 2.35F, 0.16F, 2.0F, 0.16F, -0.65F, -0.65F);
            for (int s : new int[]{-1, 1}) {
                spike(head, 6, s * 1.9F, 1.0F, -4.7F, s * 1.6F, sea ? 3.2F : 5.0F, -4.3F, 0.58F);
            }
            ModelPart tongue = b(jaw, "tongue", 0, -0.6F, -5.3F);
            rod(tongue, 7, 0, 0, 0, 0, 1.8F, -3.0F, 0.19F, 0.12F);
            for (int s : new int[]{-1, 1}) {
                spike(tongue, 7, 0, 1.8F, -3.0F, s * 0.65F, 2.2F, -4.0F, 0.13F);
            }
        }
        ModelPart coil = body;
        int parts = sea ? 17 : palm ? 20 : 17;
        float step = palm ? 2.9F : 2.7F;
        for (int i = 0; i < parts; i++) {
            coil = b(coil, "coil_" + i, 0, 0, i == 0 ? 1.8F : step);
            // r falls linearly over the tail, and end equals the next segment's r, so adjacent
            // sizes match. On the last segment end would be zero, so max clamps it: the default w
            // of 2.65 over 17 parts gives r ≈ 0.156 at i=16 and an end of 0.09.
            float r = w * (1 - (float) i / parts), end = Math.max(0.09F, r - w / parts);
            orb(coil, 0, 0, 0, 0, r, r, r);
            rod(coil, 0, 0, 0, 0, 0, 0, step + 0.12F, r, end);
            // Default and electric tails turn 0.3 per segment for the first 11 segments and -0.13
            // after that. Palm turns 0.37 throughout, while sea turns only 0.045 and also pitches
            // by -0.025.
            pose(coil, sea ? -0.025F : 0, sea ? 0.045F : palm ? 0.37F : i < 11 ? 0.3F : -0.13F, 0);
        }
        // Sea passes 36; palm and the default kinds both pass 27.
        fit(sea ? 36 : palm ? 27 : 27);
    }
}
