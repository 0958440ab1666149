/*
 * Defines a four-legged winged dragon model in three stages: layer() builds a 256×256 mesh of
 * textured boxes, the constructor looks up the named parts from the baked root, and setupAnim sets
 * their rotations from the render state each frame. getChild finds parts by name, so the names
 * "neck", "head", "jaw", "wing_l", "wing_r", "tail" and "leg_0" to "leg_3" must match between
 * layer() and the constructor. Child parts such as shins, claws, teeth and tail tips are never
 * stored, because they move with their parents.
 */
package dev.calrinia.tcg.client;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.util.Mth;

/**
 * The Blue-Eyes White Dragon as a dragon — body and long neck, segmented tapering tail,
 * wings with membrane ribs, silver armour with blue trim. Head, jaw, wings, tail and legs
 * are kept as parts so {@link #setupAnim} can animate them directly.
 */
public final class BlueEyesModel extends EntityModel<LivingEntityRenderState> {

    private final ModelPart head;
    private final ModelPart jaw;
    private final ModelPart wingL;
    private final ModelPart wingR;
    private final ModelPart tail;
    /**
     * Index order follows the leg loop in layer(): even indices sit on the negative-x side, odd on
     * the positive, and 2 and 3 are the hind pair.
     */
    private final ModelPart[] legs = new ModelPart[4];

    public BlueEyesModel(final ModelPart root) {
        super(root);
        // The neck is only a path to the head; because the head is its child, head rotations
        // compose with the neck's tilted pose.
        final ModelPart neck = root.getChild("neck");
        this.head = neck.getChild("head");
        this.jaw = this.head.getChild("jaw");
        this.wingL = root.getChild("wing_l");
        this.wingR = root.getChild("wing_r");
        this.tail = root.getChild("tail");
        for (int i = 0; i < 4; i++) {
            this.legs[i] = root.getChild("leg_" + i);
        }
    }

    /**
     * Each helper returns a new builder, so boxes added for one part never end up on another; only
     * the texture offset differs between them.
     */
    private static CubeListBuilder silver() {
        return CubeListBuilder.create().texOffs(0, 0);
    }

    private static CubeListBuilder blue() {
        return CubeListBuilder.create().texOffs(128, 0);
    }

    private static CubeListBuilder eye() {
        return CubeListBuilder.create().texOffs(240, 240);
    }

    /** Builds the dragon 256×256. */
    public static LayerDefinition layer() {
        final MeshDefinition mesh = new MeshDefinition();
        final PartDefinition root = mesh.getRoot();

        // Body — narrow flank, deep chest.
        root.addOrReplaceChild("body", silver().addBox(-9f, -10f, -14f, 18f, 18f, 28f),
                PartPose.offset(0f, 7f, 3f));
        // The five bands are spaced 5 units along z at offsets 14, 9, 4, -1 and -6, each a little
        // wider than the 18-wide body.
        for (int i = 0; i < 5; i++) {
            root.addOrReplaceChild("armor_" + i,
                    blue().addBox(-9.5f, -0.7f, -0.7f, 19f, 1.4f, 1.4f),
                    PartPose.offset(0f, -3f, 14 - i * 5));
        }
        root.addOrReplaceChild("chest", silver().addBox(-7f, -6f, -4f, 14f, 14f, 8f),
                PartPose.offsetAndRotation(0f, 2f, -11f, -0.3f, 0f, 0f));

        // Neck.
        final PartDefinition neck = root.addOrReplaceChild("neck",
                silver().addBox(-4.5f, -15f, -5f, 9f, 17f, 10f),
                PartPose.offsetAndRotation(0f, -1f, -12f, 0.28f, 0f, 0f));
        // The rings climb the neck at y = -3, -7 and -11.
        for (int i = 0; i < 3; i++) {
            neck.addOrReplaceChild("ring_" + i, blue().addBox(-4.7f, -0.5f, -5.2f, 9.4f, 1.0f, 10.4f),
                    PartPose.offset(0f, -3 - i * 4, 0f));
        }

        // Head.
        final PartDefinition head = neck.addOrReplaceChild("head",
                silver().addBox(-6f, -5f, -9f, 12f, 9f, 14f)
                        .addBox(-4.5f, -2.5f, -19f, 9f, 5f, 12f),
                PartPose.offset(0f, -15f, -2f));
        // Jaw — hinged opening mouth.
        head.addOrReplaceChild("jaw", silver().addBox(-4f, -0.2f, -18f, 8f, 2f, 15f),
                PartPose.offset(0f, 3f, 0f));
        // Eyes, brows, horns, cheek plates, teeth.
        for (int side : new int[] {-1, 1}) {
            // side is -1 or 1, so names come out as "eye_-1" and "eye_1" and every x offset is
            // mirrored; at ±6.05 the eyes sit just outside the head box's half-width of 6.
            head.addOrReplaceChild("eye_" + side, eye().addBox(-0.35f, -1.1f, -1.9f, 0.7f, 2.2f, 3.8f),
                    PartPose.offset(side * 6.05f, -1.5f, -6.7f));
            head.addOrReplaceChild("brow_" + side,
                    blue().addBox(-0.7f, -0.8f, -3f, 1.4f, 1.6f, 6f),
                    PartPose.offsetAndRotation(side * 5.8f, -3f, -6f, 0f, 0f, side * 0.15f));
            head.addOrReplaceChild("horn_" + side,
                    silver().addBox(-1.3f, -11f, -1.3f, 2.6f, 12f, 2.6f),
                    PartPose.offsetAndRotation(side * 4.5f, -4f, 3f, -0.75f, 0f, side * 0.3f));
            head.addOrReplaceChild("cheek_" + side,
                    silver().addBox(-1.4f, -1.2f, 0f, 2.8f, 2.4f, 12f),
                    PartPose.offsetAndRotation(side * 5f, -1f, 3f, -0.22f, side * 0.3f, 0f));
            // Teeth land at z = -15, -11 and -7 along each side of the snout.
            for (int t = 0; t < 3; t++) {
                head.addOrReplaceChild("tooth_" + side + "_" + t,
                        silver().addBox(-0.6f, 0f, -0.5f, 1.2f, 2.5f, 1f),
                        PartPose.offset(side * 3.7f, 1.4f, -15 + t * 4));
            }
        }

        // Four limbs — shoulders spread wide of the slender body.
        for (int i = 0; i < 4; i++) {
            // Leg 0 is front on the negative side at z -10, leg 1 front positive, leg 2 hind
            // negative and leg 3 hind positive at z 12.
            final int side = (i % 2 == 0) ? -1 : 1;
            final boolean hind = i >= 2;
            final PartDefinition leg = root.addOrReplaceChild("leg_" + i,
                    silver().addBox(-3f, 0f, -3f, 6f, 10f, 7f),
                    PartPose.offset(side * 9, 7f, hind ? 12f : -10f));
            // Shin, foot and claws are children of the leg, so they swing with the leg's xRot in
            // setupAnim.
            leg.addOrReplaceChild("shin", blue().addBox(-2.2f, 0f, -2f, 4.4f, 7f, 4f),
                    PartPose.offset(0f, 9f, 1f));
            leg.addOrReplaceChild("foot", silver().addBox(-3f, 0f, -6f, 6f, 2f, 9f),
                    PartPose.offset(0f, 15f, -1f));
            // Claws are spread at x = -2, 0 and 2 under the foot.
            for (int c = 0; c < 3; c++) {
                leg.addOrReplaceChild("claw_" + c, blue().addBox(-0.6f, -0.2f, -5f, 1.2f, 1.5f, 5f),
                        PartPose.offset(-2 + c * 2, 16f, -6f));
            }
        }

        // Tapering tail: a base with four chained tip segments.
        final PartDefinition tail = root.addOrReplaceChild("tail",
                silver().addBox(-4f, -3.5f, 0f, 8f, 7f, 14f),
                PartPose.offsetAndRotation(0f, 6f, 16f, -0.18f, 0f, 0f));
        // seg is replaced each pass, so each tip becomes a child of the previous one and the -0.1
        // pitches add up into a downward curve. The width shrinks by 1.2 and the height by 1 per
        // segment while the min corner moves in by half that amount, which keeps every segment
        // centred on its axis: at i = 3 the box spans x -1.2 to 1.2.
        PartDefinition seg = tail;
        for (int i = 0; i < 4; i++) {
            seg = seg.addOrReplaceChild("tip_" + i,
                    silver().addBox(-3f + i * 0.6f, -2.8f + i * 0.5f, 0f,
                            6f - i * 1.2f, 5.6f - i, 12f),
                    PartPose.offsetAndRotation(0f, 0f, i == 0 ? 13f : 11f, -0.1f, 0f, 0f));
        }

        // Wings — each a finger bone with membrane ribs, carried widely off the back.
        for (int side : new int[] {-1, 1}) {
            // The bone grows away from the body: x -26 to 0 on the negative side and 0 to 26 on
            // the positive side.
            final PartDefinition wing = root.addOrReplaceChild(side < 0 ? "wing_l" : "wing_r",
                    silver().addBox(side < 0 ? -26f : 0f, -1.2f, -1.5f, 26f, 2.4f, 3f),
                    PartPose.offsetAndRotation(side * 7, -2f, -2f, 0f, side * 0.15f, side * -0.32f));
            // Membrane ribs along the finger.
            for (int r = 0; r < 13; r++) {
                // Rib length drops from 24 at r = 0 by 1.4 per step to 7.2 at r = 12. The 13 ribs,
                // each 2 wide, tile the bone's 26 units: x runs -2 to -26 on the negative side and
                // 0 to 24 on the positive side.
                final float y = 24f - r * 1.4f;
                final float x = side < 0 ? -2 * (r + 1) : 2 * r;
                wing.addOrReplaceChild("web_" + r, blue().addBox(x, -0.25f, 1.6f, 2f, 0.5f, y),
                        PartPose.ZERO);
            }
            // Three free fingers fanning out.
            for (int f = 0; f < 3; f++) {
                // Fingers are 27, 22 and 17 long, rooted at x ±3, ±11 and ±19, and yawed 0.3, 0.5
                // and 0.7 rad outward.
                wing.addOrReplaceChild("finger_" + f,
                        silver().addBox(-0.6f, -0.6f, 0f, 1.2f, 1.2f, 27 - f * 5f),
                        PartPose.offsetAndRotation(side * (3f + f * 8f), 0f, 0f, 0f,
                                side * (0.3f + f * 0.2f), 0f));
            }
            // The tip sits at the far end of the 26-long bone.
            wing.addOrReplaceChild("tip", silver().addBox(-0.7f, -0.7f, -5f, 1.4f, 1.4f, 8f),
                    PartPose.offsetAndRotation(side * 26f, 0f, 0f, 0f, side * -0.6f, 0f));
        }

        // The 256×256 size must match the texture, since the texOffs values such as 240 are
        // addressed within it.
        return LayerDefinition.create(mesh, 256, 256);
    }

    @Override
    public void setupAnim(final LivingEntityRenderState state) {
        super.setupAnim(state);
        // The state's angles are in degrees; the head uses radians. Pitch is damped to 70 %.
        this.head.yRot = state.yRot * ((float) Math.PI / 180f);
        this.head.xRot = state.xRot * ((float) Math.PI / 180f) * 0.7f;

        // A swing of ±0.1 rad around the resting ±0.32 set in layer(), with a period of about 90
        // ticks (2π / 0.07). The signs are opposite so the two wings stay mirrored.
        final float flap = Mth.sin(state.ageInTicks * 0.07f) * 0.1f;
        this.wingL.zRot = 0.32f + flap;
        this.wingR.zRot = -0.32f - flap;
        // The tail sways ±0.12 rad with a period of about 140 ticks.
        this.tail.yRot = Mth.sin(state.ageInTicks * 0.045f) * 0.12f;
        // Clamping the negative half of the sine keeps the jaw at 0.04 rad for half of each
        // roughly 180-tick cycle, then opens it up to 0.12 rad.
        this.jaw.xRot = 0.04f + Math.max(0f, Mth.sin(state.ageInTicks * 0.035f)) * 0.08f;
        // Legs 0 and 3 share phase 0 and legs 1 and 2 are offset by π, so diagonal pairs step
        // together. The amplitude scales with walkAnimationSpeed, so the legs rest at 0 when the
        // dragon stands still.
        for (int i = 0; i < 4; i++) {
            this.legs[i].xRot = Mth.cos(state.walkAnimationPos * 0.65f
                    + ((i == 0 || i == 3) ? 0f : (float) Math.PI)) * state.walkAnimationSpeed * 0.65f;
        }
    }
}
