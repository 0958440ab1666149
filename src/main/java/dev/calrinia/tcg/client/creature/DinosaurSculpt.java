/*
 * Builds a reptile model from size flags chosen by kind: a lofted body, a neck chain of shrinking
 * segments ending in a head and jaw, kind-specific horns or spikes, four legs and a tail, then
 * fits the result. Horned and longneck kinds stand on four matching legs, while the others get
 * short forelimbs and long hind legs. The neck and each leg place every bone exactly where the rod
 * drawn on its parent ends.
 */
package dev.calrinia.tcg.client.creature;

import dev.calrinia.tcg.entity.CreatureKind;

import net.minecraft.client.model.geom.ModelPart;

/** Card dinosaurs sharing one reptilian anatomy with per-species horns, necks, teeth and limbs. */
final class DinosaurSculpt extends SculptTools {

    /**
     * The ternaries test horned first, then longneck, then slender, so a longneck gets girth 8.2,
     * length 26 and hip height 15, while slender and plain kinds share hip height 18.
     */
    DinosaurSculpt(CreatureMesh mesh, CreatureKind kind, boolean baby) {
        super(mesh, kind, baby);
        boolean horned = kind == CreatureKind.MEGAZOWLER, longneck = kind == CreatureKind.BRACCHIO_RAIDUS;
        boolean metal = kind == CreatureKind.CYBER_SAURUS, slender = kind == CreatureKind.TRAKODON;
        float girth = horned ? 8.0F : longneck ? 8.2F : slender ? 4.8F : 6.2F;
        float length = horned ? 23.0F : longneck ? 26.0F : slender ? 18.0F : 22.0F;
        float hipHeight = horned ? 12.0F : longneck ? 15.0F : 18.0F;

        ModelPart body = b(mesh.root, "body", 0, -hipHeight, 3);
        // With length 22 the front loft starts at z -13.2 and the rear one reaches z 8.8.
        mesh.loftVentral(body, 0, 2, -length * 0.60F, 0, girth * 0.88F, girth * 0.91F, girth, girth, 0, 0);
        mesh.loftVentral(body, 0, 2, -.15F, length * 0.40F, girth, girth, girth * 0.62F, girth * 0.72F, 0, 1);

        ModelPart chest = b(body, "chest", 0, -2, -length * 0.50F);
        // Neck segments shrink in radius from the chest outward.
        ModelPart neck = chest;
        // Longnecks get seven segments, others two; segment 0 sits on the chest origin and each
        // later one is offset by (dy, dz), the end of the previous rod. A longneck's radius drops
        // from 4.1 to 2.3 at segment 6.
        int n = longneck ? 7 : 2;
        float neckStep = longneck ? 4.2F : horned ? 2.2F : 3.1F;
        for (int i = 0; i < n; i++) {
            float r = longneck ? 4.1F - i * 0.30F : horned ? 4.8F - i * .50F : 4.5F - i * .35F;
            float dy = horned ? -.7F : -neckStep, dz = horned ? -3.1F : longneck ? -.9F : -1.6F;
            neck = b(neck, "spine_" + i, 0, i == 0 ? 0 : dy, i == 0 ? 0 : dz);
            orb(neck, 0, 0, 0, 0, r, r, r); rod(neck, 0, 0, 0, 0, 0, dy, dz, r, r - .25F);
        }
        // The head reuses the loop's dy but takes a dz of -1.6 for every kind that is not horned.
        ModelPart head = b(neck, "head", 0, horned ? -.7F : -neckStep, horned ? -3.1F : -1.6F);
        float hw = horned ? 5.8F : longneck ? 3.4F : slender ? 3.4F : 5.2F, snout = horned ? 9.0F : longneck ? 7.0F : slender ? 10.0F : 12.0F;
        if (baby) hw *= 1.15F;
        mesh.loft(head, 0, -5, 3, hw, 3.2F, hw * .78F, 3.3F, 0, 0);
        mesh.loft(head, metal ? 1 : 0, -snout, -4.0F, hw * .70F, 1.7F, hw * .98F, 2.7F, .25F, 0);
        ModelPart jaw = b(head, "jaw", 0, 2.1F, 0);
        mesh.loft(jaw, 2, -snout + .3F, 1.0F, hw * .66F, .68F, hw * .82F, 1.0F, 0, 0);
        mesh.loft(jaw, 4, -snout + .7F, -.20F, hw * .56F, .10F, hw * .64F, .10F, -.70F, -.91F);
        eyes(head, hw * 0.68F, -1.30F, -5.20F, 0.82F, true);
        for (int side : new int[] {-1, 1}) {
            rod(head, 1, side * hw * .57F, -2.8F, -6.0F, side * hw * .91F, -2, -1, .5F, .26F);
            orb(head, 4, side * hw * .45F, -.6F, -snout + .03F, .32F, .2F, .08F);
            // Only kinds that are neither horned nor longneck get teeth, eight per side on head
            // and jaw at matching z. With snout 12 they step by 1.25 from z -11 to -2.25.
            if (!horned && !longneck) for (int j = 0; j < 8; j++) {
                float z = -snout + 1F + j * (snout - 2) / 8F;
                spike(head, 6, side * hw * .63F, 1.5F, z, side * hw * .59F, 2.8F, z, .25F);
                spike(jaw, 6, side * hw * .60F, -.48F, z, side * hw * .57F, -1.7F, z, .22F);
            }
        }
        // Species-specific horns, frill and back spikes.
        if (horned) {
            ModelPart frill = b(head, "frill", 0, -1.5F, 2.7F);
            mesh.rings(frill, 0, new float[][] {{-5, 2, .6F}, {-3.5F, 6.8F, 1.1F}, {1, 7.5F, 1.2F}, {5, 3.5F, .8F}});
            for (int side : new int[] {-1, 1}) {
                rod(head, 1, side * 3.0F, -2.1F, -2, side * 4.5F, -6.1F, -5, 1.25F, .72F);
                spike(head, 6, side * 4.5F, -6.1F, -5, side * 3.5F, -7.5F, -9, .73F);
                for (int j = 0; j < 4; j++) spike(frill, 1, side * (3 + j * .85F), -6 + j * 2.3F, 0, side * (4.2F + j), -8 + j * 2.4F, 1, .7F);
            }
            spike(head, 6, 0, -1.3F, -7, 0, -4.2F, -10, 1.1F);
            // Seven rows of three spikes run from z -9 to 9; the middle column sits at y -girth
            // and the outer two at -0.43 girth, spread 0.76 girth sideways.
            for (int row = 0; row < 7; row++) for (int side : new int[] {-1, 0, 1}) {
                float x = side * girth * .76F, y = side == 0 ? -girth : -girth * .43F, z = -9 + row * 3;
                spike(body, 1, x, y, z, x + side * 1.9F, y - 3.2F, z + 1.4F, .95F);
            }
        } else if (kind == CreatureKind.CRAWLING_DRAGON_2) {
            for (int side : new int[] {-1, 1}) for (int j = 0; j < 4; j++) spike(head, 1, side * 3, -2 + j * .8F, 1 + j, side * 5, -4 + j, 4 + j, .75F);
            for (int j = 0; j < 6; j++) spike(body, 1, 0, -6, -7 + j * 3, 0, -9.2F, -5 + j * 3, 1.1F);
        } else if (slender) spike(head, 1, 0, -2, -5, 0, -4.5F, -4, .80F);

        // Even indices are side -1 and odd ones side 1, and indices 2 and 3 are hind, so limb_0
        // and limb_1 are the front pair.
        for (int i = 0; i < 4; i++) {
            int side = i % 2 == 0 ? -1 : 1;
            boolean hind = i >= 2;
            boolean quad = horned || longneck;
            ModelPart upper = b(body, "limb_" + i, side * girth * .73F, quad ? 2 : hind ? 0 : -5, hind ? length * .21F : -length * .39F);
            // Four-legged kinds size thigh and shin from hip height; a longneck gets 7.5 and 7.05,
            // summing to 14.55 against a hip height of 15.
            float thigh = quad ? hipHeight * .50F : hind ? 8.0F : 3.8F, kneeZ = quad ? 0.0F : hind ? -4.0F : -1.0F;
            rod(upper, 0, 0, 0, 0, side * .4F, thigh, kneeZ, quad ? 2.9F : hind ? 4.1F : 1.35F, quad ? 2.1F : hind ? 2.0F : 1.0F);
            ModelPart lower = b(upper, "lower_" + i, side * .4F, thigh, kneeZ);
            orb(lower, metal ? 1 : 0, 0, 0, 0, hind ? 2.15F : 1.5F, hind ? 2.1F : 1.4F, hind ? 2.1F : 1.5F);
            float shin = quad ? hipHeight * .47F : hind ? 8.0F : 3.1F, ankleZ = quad ? -.4F : hind ? 3.0F : -2.0F;
            rod(lower, metal ? 1 : 0, 0, 0, 0, 0, shin, ankleZ, quad ? 1.9F : hind ? 1.65F : .95F, quad ? 1.55F : hind ? 1.1F : .65F);
            ModelPart foot = b(lower, "foot_" + i, 0, shin, ankleZ);
            orb(foot, 0, 0, .2F, -.8F, quad ? 2.0F : hind ? 1.9F : 1.0F, 1.0F, quad ? 2.4F : hind ? 2.7F : 1.1F);
            toes(foot, 0, 3, quad ? .95F : hind ? 1.1F : .7F, quad ? 1.7F : hind ? 3.2F : 1.7F);
            // The metal kind adds four studs a quarter of the thigh apart and an extra rod along
            // the shin.
            if (metal) {
                for (int j = 0; j < 4; j++) orb(upper, 8, side * 1.4F, j * thigh / 4F, 0, .4F, .4F, .4F);
                rod(lower, 4, side * .9F, 1.0F, -.5F, side * .9F, shin - .5F, ankleZ, .33F, .30F);
            }
        }
        tail(body, longneck ? 14 : horned ? 10 : 12, length * .36F, girth * .65F, longneck ? 3.4F : 2.8F);
        // Loading the pose right after changing the initial scale makes the live head take the
        // 1.08 scale at once.
        if (baby) {
            head.setInitialPose(head.getInitialPose().withScale(1.08F));
            head.loadPose(head.getInitialPose());
        }
        fit(longneck ? 49.0F : horned ? 28.0F : 38.0F);
    }
}
