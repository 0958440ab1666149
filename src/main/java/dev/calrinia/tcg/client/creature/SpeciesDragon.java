/*
 * Builds a procedural dragon model on a CreatureMesh by hanging lofts, rods, orbs, boxes and
 * membranes on a chain of bones. The constructor runs dragon() to build the whole skeleton first,
 * then scales the root so the model's size follows the kind's profile height. Bones form parent
 * chains (body to chest to neck joints to head, body to tail joints, body to hip, shank, foot and
 * toes), so posing a parent carries its children. Profile markers pick the variants (head count,
 * horns, wing type, collar, rider, ribs) and shape values set the sizes. Baby multipliers rescale
 * most proportions. The rod helper always passes 6 as the mesh's last argument.
 */
package dev.calrinia.tcg.client.creature;

import dev.calrinia.tcg.entity.CreatureKind;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;

final class SpeciesDragon {
    final CreatureMesh mesh;
    final CreatureKind kind;
    /**
     * When true, dragon() applies the baby multipliers and the root scale divides by 53 instead of
     * 65.
     */
    final boolean baby;

    SpeciesDragon(CreatureMesh mesh, CreatureKind kind, boolean baby) {
        this.mesh = mesh;
        this.kind = kind;
        this.baby = baby;
        dragon();

        // Converts the profile height with a factor of 16 and divides by a fixed size, so a
        // profile height of 2.0 gives 32 / 65 ≈ 0.49 for an adult and 32 / 53 ≈ 0.60 for a baby.
        float scale = kind.profile().height() * 16.0F / (baby ? 53.0F : 65.0F);
        mesh.root.setInitialPose(PartPose.offset(0.0F, 24.0F, 0.0F).withScale(scale));
        // Loads the new initial pose right away so the root's current offset and scale match it
        // before any animation resets the pose.
        mesh.root.loadPose(mesh.root.getInitialPose());
    }

    private ModelPart bone(ModelPart parent, String name, float x, float y, float z) {
        return mesh.bone(parent, name, x, y, z);
    }

    private void box(ModelPart part, int role, float x, float y, float z, float w, float h, float d) {
        mesh.box(part, role, x, y, z, w, h, d);
    }

    private void rod(ModelPart part, int role, float startX, float startY, float startZ, float endX, float endY,
            float endZ, float fromRadius, float toRadius) {
        mesh.rod(part, role, new CreatureMesh.Point(startX, startY, startZ),
                new CreatureMesh.Point(endX, endY, endZ), fromRadius, toRadius, 6);
    }

    private void spike(ModelPart part, int role, float startX, float startY, float startZ, float endX, float endY,
            float endZ, float radius) {
        // A spike is a rod that tapers from the given radius to a fixed 0.08 tip.
        rod(part, role, startX, startY, startZ, endX, endY, endZ, radius, 0.08F);
    }

    private void loft(ModelPart part, int role, float startZ, float endZ, float startHalfWidth, float startHalfHeight,
            float endHalfWidth, float endHalfHeight, float startCenterY, float endCenterY) {
        mesh.loft(part, role, startZ, endZ, startHalfWidth, startHalfHeight, endHalfWidth, endHalfHeight,
                startCenterY, endCenterY);
    }

    private float shape(String key, float fallback) {
        return kind.profile().shape(key, fallback);
    }

    private void dragon() {
        boolean silver = kind.profile().has("armor");
        // One flag covers both the skull and meteor markers; it adds extra head spikes and the
        // back plates.
        boolean black = kind.profile().has("skull") || kind.profile().has("meteor");
        boolean cuteDragon = kind.profile().has("tiny");

        float len = shape("length", 28.0F) * (baby ? 0.72F : 1.0F);
        float girth = shape("girth", 8.3F) * (baby ? 0.9F : 1.0F);
        float headSize = shape("headSize", 1.08F) * (baby ? 1.22F : 1.0F);
        float neckStep = shape("neckStep", 4.8F) * (baby ? 0.74F : 1.0F);
        // The cast truncates, so a neckCount of 4.9 builds 4 joints.
        int neckCount = (int) shape("neckCount", 4.0F);

        ModelPart trunk = bone(mesh.root, "body", 0, -20, 3);
        // Two ventral lofts make the torso: the front one runs from -len/2 to -3 and widens to
        // full girth, the rear one runs from -3.3 to len/2 and narrows. The 0.3 overlap leaves no
        // seam. With the default length 28 the spans are -14..-3 and -3.3..14.
        mesh.loftVentral(trunk, 0, 2, -len / 2, -3, girth * 0.75F, girth * 0.82F, girth, girth * 0.95F, -1.0F, 0.0F);
        mesh.loftVentral(trunk, 0, 2, -3.3F, len / 2, girth, girth * 0.95F, girth * 0.58F, girth * 0.65F, 0.0F, 1.0F);

        ModelPart withers = bone(trunk, "chest", 0, -1, -len / 2 + 1);
        loft(withers, silver ? 1 : 0, -5, 1, girth * 0.68F, girth * 0.62F, girth * 0.96F, girth * 0.72F, -1.0F, 0.0F);

        // fanAngle centres the heads on zero. With three heads it is -1, 0 and 1, so headX is -6,
        // 0 and 6. With two heads it is ±0.5, so headX is ±3.
        int heads = kind.profile().has("heads3") ? 3 : kind.profile().has("heads2") ? 2 : 1;
        for (int headIndex = 0; headIndex < heads; headIndex++) {
            float fanAngle = headIndex - (heads - 1) * 0.5F;
            float headX = fanAngle * 6.0F;

            ModelPart neck = withers;
            for (int joint = 0; joint < neckCount; joint++) {
                // archX is the sideways reach of the rods drawn inside each joint; a single head
                // keeps it at 0, so its neck stays straight.
                float archX = heads > 1 ? fanAngle * (joint < 2 ? 3.8F : 1.2F) : 0.0F;
                // The first joint sits on the chest at headX. Each later joint is chained neckStep
                // up and 1.6 toward -z from the previous one. Extra heads use branch_ names so
                // that no two bones share a name.
                neck = bone(neck, headIndex == 0 ? "neck_" + joint : "branch_" + headIndex + "_" + joint,
                        joint == 0 ? headX : fanAngle * (joint <= 2 ? 3.8F : 1.2F),
                        joint == 0 ? -3.0F : -neckStep,
                        joint == 0 ? -3.0F : -1.6F);
                // The radius shrinks 7.5% per joint: with the default 4.5, an adult's joint 3 gets
                // 4.5 × 0.775 ≈ 3.49.
                float neckRadius = shape("neckRadius", 4.5F) * (1.0F - joint * 0.075F) * (baby ? 0.9F : 1.0F);
                mesh.orb(neck, 0, 0, 0, 0, neckRadius, neckRadius, neckRadius);
                // Both rods end near where the next joint's bone is placed, bridging the gap
                // between consecutive neck orbs.
                rod(neck, 0, 0, 0.5F, 0, archX, -neckStep - 0.35F, -1.6F, neckRadius, neckRadius - 0.22F);
                rod(neck, 2, 0, -0.7F, -neckRadius * 0.78F, archX, -neckStep + 0.7F,
                        -1.6F - neckRadius * 0.78F, neckRadius * 0.52F, neckRadius * 0.46F);
            }

            ModelPart skull = bone(neck, headIndex == 0 ? "head" : "dragonhead_" + headIndex,
                    heads > 1 ? fanAngle * 1.2F : 0.0F, -neckStep, -2.0F);
            // Keeps the offset that bone() set and adds a yaw of fanAngle × 0.16 rad, turning the
            // outer heads of a three-headed dragon by ±0.16.
            skull.setInitialPose(PartPose.offsetAndRotation(skull.x, skull.y, skull.z, 0.0F, fanAngle * 0.16F, 0.0F));
            skull.loadPose(skull.getInitialPose());
            // Parrot dragons hand this skull to ParrotDragonHead. The continue also skips the
            // horns3 spike for that head.
            if (kind == CreatureKind.PARROT_DRAGON) {
                new ParrotDragonHead(mesh, kind, baby, skull);
                continue;
            }

            float snout = shape("snout", 13.0F) * (baby ? 0.78F : 1.0F);
            loft(skull, 0, -6, 4, 6.0F * headSize, 4.5F * headSize, 4.4F * headSize, 4.6F * headSize,
                    -1.0F, -1.0F);
            // The snout loft reaches from -snout-4 to -5, which is -17..-5 with the default adult
            // snout of 13.
            loft(skull, 1, -snout - 4, -5, 3.4F * headSize, 2.15F * headSize,
                    5.4F * headSize, 3.7F * headSize, 0.2F, -1.0F);

            ModelPart jaw = bone(skull, headIndex == 0 ? "jaw" : "jaw_s" + headIndex, 0, 2.7F, 0);
            loft(jaw, 2, -snout - 3.6F, -1, 3.25F * headSize, 1.1F, 4.5F * headSize, 1.5F, 0, 0);
            // The box is 5.2 wide, centred on x, and runs from -snout-2 over a depth of snout-1,
            // so it always ends at z -3.
            box(jaw, 4, -2.6F, -1.14F, -snout - 2.0F, 5.2F, 0.2F, snout - 1.0F);

            for (int side : new int[]{-1, 1}) {
                ModelPart eye = bone(skull, "eye_" + headIndex + "_" + side, side * 5.5F * headSize, -1.65F, -5.1F);
                box(eye, 4, -0.35F, -1.25F, -2.3F, 0.7F, 2.5F, 4.1F);
                // The side-dependent x offsets mirror the layer about x = 0: the 0.09-wide box
                // spans -0.47..-0.38 on the left and 0.38..0.47 on the right.
                box(eye, 5, side < 0 ? -0.47F : 0.38F, -0.98F, -2.0F, 0.09F, 1.9F, 3.4F);
                box(eye, 4, side < 0 ? -0.55F : 0.50F, -0.80F, -1.2F, 0.04F, 1.55F, 0.48F);
                box(eye, 6, side < 0 ? -0.58F : 0.53F, -0.85F, -1.9F, 0.02F, 0.4F, 0.5F);
                // The lid bone shares the eye bone's x and z and sits 1.29 higher; its box mirrors
                // the same way, spanning -0.73..-0.64 or 0.64..0.73.
                ModelPart lid = bone(skull, "eyelid_" + headIndex + "_" + side, side * 5.5F * headSize, -2.94F, -5.1F);
                box(lid, 1, side < 0 ? -0.73F : 0.64F, 0, -2.4F, 0.09F, 2.64F, 4.25F);

                rod(skull, 1, side * 4.9F * headSize, -3.3F, -8, side * 5.6F * headSize, -3.7F, -2.5F, 1.0F, 0.25F);
                // The tiny marker gets one short spike per side. Otherwise the horn is a rod
                // followed by a spike that starts 0.3 before the rod's end, at (6.8, -8, 8.7)
                // against the rod's (6.8, -8, 9) for adults, so the two pieces overlap.
                if (cuteDragon) {
                    spike(skull, 2, side * 3.7F * headSize, -4, 1, side * 5, -(baby ? 6 : 8), baby ? 4 : 7,
                            baby ? 1.1F : 1.5F);
                } else {
                    rod(skull, 1, side * 3.7F * headSize, -4, 1, side * (baby ? 5 : 6.8F), baby ? -7 : -8,
                            baby ? 6 : 9, baby ? 1.5F : 2, 1.05F);
                    spike(skull, 1, side * (baby ? 5 : 6.8F), baby ? -7 : -8, baby ? 5.7F : 8.7F,
                            side * (baby ? 5.7F : 8.1F), baby ? -8.7F : -11,
                            baby ? 10 : 18, 1.08F);
                }
                if (!cuteDragon) {
                    spike(skull, 1, side * 4.5F, 1, 2, side * 7, 2, 13, 1.6F);
                    if (black) {
                        spike(skull, 7, side * 5, -2, 1, side * 10, -7, 8, 1.5F);
                    }
                }

                box(skull, 4, side * 2.2F - 0.5F, -1.67F, -snout - 2.5F, 1, 0.22F, 1.8F);
                // Three teeth per side, spaced 3 apart along z from -snout-1, which puts them at
                // -14, -11 and -8 for the default snout, each pointing toward larger y.
                for (int tooth = 0; tooth < 3; tooth++) {
                    spike(skull, 6, side * 3.2F, 1.6F, -snout - 1 + tooth * 3,
                            side * 3.2F, 3.4F, -snout - 1 + tooth * 3, 0.55F);
                }
                if (kind.profile().has("whiskers")) {
                    ModelPart whisker = bone(skull, "whisker_" + side, side * 3.5F, 2.0F, -snout - 1);
                    rod(whisker, 6, 0, 0, 0, side * 6, 2, -3, 0.6F, 0.4F);
                    rod(whisker, 6, side * 6, 2, -3, side * 10, -2, -1, 0.38F, 0.08F);
                }
            }
            if (kind.profile().has("horns3")) {
                spike(skull, 8, 0, -4, -6, 0, -13, -8, 1.65F);
            }
        }

        if (silver || black) {
            for (int plate = 0; plate < 4; plate++) {
                // Four back plates start at z -5, 0, 5 and 10 along the trunk's top.
                spike(trunk, 1, 0, -6, -5 + plate * 5, 0, -10, -2 + plate * 5, 1.5F);
            }
        }

        ModelPart tailBone = trunk;
        int tailSegments = kind.profile().has("longbody") ? 13 : (baby ? 7 : 9);
        float tailGap = baby ? 3.2F : 5.5F;
        // Long bodies, with len above 37, stretch each tail gap by 15%, so an adult gap becomes
        // 5.5 × 1.15 = 6.325.
        tailGap *= len > 37.0F ? 1.15F : 1.0F;
        for (int joint = 0; joint < tailSegments; joint++) {
            // The first tail bone sits at the back of the torso at len/2 - 1; each later bone is
            // chained tailGap further along z from its parent.
            tailBone = bone(tailBone, "tail_" + joint, 0, joint == 0 ? 1 : 0, joint == 0 ? len / 2 - 1 : tailGap);
            // The radius drops by girth × 0.49 / tailSegments per joint, with a floor of 0.24.
            // With girth 8.3 and 9 segments it starts at 4.40 and falls by about 0.45 per joint,
            // reaching 0.78 at joint 8. The loft's end radius is the next joint's start radius, so
            // segments meet without steps, and each loft overlaps its neighbour by 0.5 along z.
            float tailRadius = Math.max(0.24F, girth * 0.53F - joint * (girth * 0.49F / tailSegments));
            loft(tailBone, 0, -0.4F, tailGap + 0.1F, tailRadius, tailRadius * 0.86F,
                    Math.max(0.18F, tailRadius - girth * 0.49F / tailSegments),
                    Math.max(0.15F, (tailRadius - girth * 0.49F / tailSegments) * 0.86F), 0.0F, -0.2F);
            // Tail spikes appear only on the first seven joints, shrinking 0.09 per joint to 0.51
            // at joint 6.
            if (!cuteDragon && joint < 7) {
                spike(tailBone, 1, 0, -tailRadius * 0.8F, 1.0F, 0, -tailRadius * 0.8F - 2.5F,
                        3.0F, 1.05F - joint * 0.09F);
            }
        }

        for (int leg = 0; leg < 4; leg++) {
            // Even indices take the -x side; legs 0 and 1 sit at -len × 0.36 and legs 2 and 3 at
            // +len × 0.36, with the rear hips set slightly narrower.
            int side = leg % 2 == 0 ? -1 : 1;
            boolean rear = leg >= 2;
            ModelPart hip = bone(trunk, "limb_" + leg, side * girth * (rear ? 0.55F : 0.63F), 3,
                    rear ? len * 0.36F : -len * 0.36F);
            rod(hip, 0, 0, 0, 0, side * 1.6F, 7, rear ? 2 : -1, rear ? 3.4F : 2.5F, 2.0F);
            // The shank bone is placed near the end of the hip rod so that the two segments join.
            ModelPart shank = bone(hip, "lower_" + leg, side * 1.6F, 6.5F, rear ? 2 : -1);
            rod(shank, 1, 0, 0, 0, 0, 6.2F, -1, 2.0F, 1.35F);
            ModelPart foot = bone(shank, "foot_" + leg, 0, 6, -1);
            loft(foot, 0, -4, 1, 2.1F, 1.3F, 2, 1.5F, 0.7F, 0.1F);
            for (int toe = 0; toe < 3; toe++) {
                // Toes are spread at x -1.65, 0 and 1.65.
                ModelPart finger = bone(foot, "finger_dragon_" + leg + "_" + toe, (toe - 1) * 1.65F, 1, -2.8F);
                rod(finger, 0, 0, 0, 0, 0, 0.3F, -1.5F, 0.66F, 0.45F);
                spike(finger, 6, 0, 0.3F, -1.4F, 0, 1.4F, -3.8F, 0.48F);
            }
        }

        if (kind.profile().wings()) {
            if (kind.profile().has("feather_wings")) {
                featherWings(trunk);
            } else {
                // Baby bat wings get 12% longer tips; feathered wings have no baby adjustment.
                batWings(trunk, baby ? 1.12F : 1.0F, shape("wingSpan", 1.0F));
            }
        }
        if (kind.profile().has("collar")) {
            ModelPart collar = bone(withers, "collar", 0, -3, -3);
            // The collar is a flattened orb, 1.2 times the profile's neck radius across and 1.3
            // tall.
            mesh.orb(collar, 7, 0, 0, 0, shape("neckRadius", 4.0F) * 1.2F, 1.3F, shape("neckRadius", 4.0F) * 1.2F);
            for (int side : new int[]{-1, 1}) {
                spike(collar, 8, side * 4, 0, 0, side * 8, -1, 1, 1.15F);
            }
        }
        if (kind.profile().has("rider")) {
            new DragonRiderSculpt(mesh, kind, baby, trunk);
        }
        if (kind.profile().has("ribs")) {
            for (int rib = 0; rib < 5; rib++) {
                for (int side : new int[]{-1, 1}) {
                    // Five rib pairs at z -7, -3, 1, 5 and 9, each running from near the spine out
                    // to ±9 and down.
                    rod(trunk, 1, side * 0.4F, -7, -7 + rib * 4, side * 9, 1, -7 + rib * 4, 0.65F, 0.5F);
                }
            }
        }
    }

    private void batWings(ModelPart trunk, float tipScale, float spanScale) {
        for (int side : new int[]{-1, 1}) {
            // Reads girth straight from the profile, so the baby girth multiplier used in dragon()
            // does not apply to the shoulder position.
            ModelPart shoulder = bone(trunk, "wing_" + side, side * shape("girth", 8.3F) * 0.55F,
                    -shape("girth", 8.3F) * 0.48F, -5.0F);
            float radius = 19.0F * spanScale;
            float chord = shape("wingChord", 1.0F);
            rod(shoulder, 1, 0, 0, 0, side * radius, -2, -3, 1.7F, 1);
            // The inner membrane is a five-point outline in the y = 0 plane that runs from the
            // shoulder to the arm's end and back along the trailing edge, scaled along z by
            // wingChord.
            mesh.membrane(shoulder, 3,
                    new CreatureMesh.Point(0, 0, 0),
                    new CreatureMesh.Point(side * radius, 0, -3),
                    new CreatureMesh.Point(side * radius, 0, 13 * chord),
                    new CreatureMesh.Point(side * 7, 0, 16 * chord),
                    new CreatureMesh.Point(0, 0, 9 * chord));

            // The tip bone sits exactly at the end of the inner arm rod, so the outer wing hinges
            // there.
            ModelPart tipBone = bone(shoulder, "wingtip_" + side, side * radius, -2, -3);
            // With the default span, a baby gets 29 × 1.12 = 32.48.
            float tip = 29.0F * spanScale * tipScale;
            CreatureMesh.Point[] outline = new CreatureMesh.Point[] {
                    new CreatureMesh.Point(side * tip, 0, -9),
                    new CreatureMesh.Point(side * tip * 0.83F, 0, 12 * chord),
                    new CreatureMesh.Point(side * tip * 0.62F, 0, 12 * chord),
                    new CreatureMesh.Point(side * tip * 0.55F, 0, 29 * chord),
                    new CreatureMesh.Point(side * tip * 0.30F, 0, 19 * chord),
                    new CreatureMesh.Point(side * tip * 0.12F, 0, 31 * chord),
                    new CreatureMesh.Point(0, 0, 16 * chord)
            };
            mesh.membrane(tipBone, 3, new CreatureMesh.Point(0, 0, 0), outline);
            rod(tipBone, 1, 0, 0, 0, side * tip, 0, -9, 1.0F, 0.2F);
            // Finger rods run to the outline's odd points, the trailing-edge points at chord 12,
            // 29 and 31. The 0.05 lift in y places them just above the membrane plane.
            for (int finger : new int[]{1, 3, 5}) {
                CreatureMesh.Point point = outline[finger];
                rod(tipBone, 1, 0, -0.05F, 0, point.x(), point.y() - 0.05F, point.z(), 0.58F, 0.15F);
            }
            spike(tipBone, 6, 0, 0, 0, side * 2, -4, -3, 1.0F);
        }
    }

    private void featherWings(ModelPart trunk) {
        float span = shape("wingSpan", 1.0F);
        float girth = shape("girth", 8.0F);
        for (int side : new int[]{-1, 1}) {
            ModelPart shoulder = bone(trunk, "wing_" + side, side * girth * 0.58F, -girth * 0.45F, -5);
            rod(shoulder, 0, 0, 0, 0, side * 18 * span, -2, -3, 1.5F, 0.8F);
            ModelPart extended = bone(shoulder, "wingtip_" + side, side * 18 * span, -2, -3);
            rod(extended, 0, 0, 0, 0, side * 25 * span, 0, -5, 0.85F, 0.18F);
            // Feathers 0–5 hang on the shoulder, spaced 2.8 apart; feathers 6–15 hang on the outer
            // bone, spaced 2.25 apart.
            for (int feather = 0; feather < 16; feather++) {
                boolean primary = feather >= 6;
                float x = (primary ? (feather - 6) * 2.25F : feather * 2.8F) * span;
                ModelPart base = bone(primary ? extended : shoulder, "feather_" + side + "_" + feather,
                        side * x, 0.1F, 0);
                // Outer feathers peak at feather 9 with length 23 and drop 1.35 per step away from
                // it, so feather 15 gets 14.9. Inner feathers grow from 16 to 20.5. All lengths
                // are then scaled by wingChord, which defaults to 0.75.
                float length = (primary ? 23 - Math.abs(feather - 9) * 1.35F : 16 + feather * 0.9F)
                        * shape("wingChord", 0.75F);
                // Every fourth feather (0, 4, 8, 12) uses role 1 and the rest use role 3.
                loft(base, feather % 4 == 0 ? 1 : 3, -1, length, 1.8F, 0.38F, 0.13F, 0.12F, 0.0F, 1.4F);
            }
        }
    }
}
