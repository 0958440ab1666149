/*
 * Layers extra posing onto an already posed rig each frame: it rescales the staff and head, sways
 * or uprights the staff, moves robe panels with leg pitch and rest, then blends in a melee swing
 * and a spell-cast stance. Blends go through angles, so each layer pulls rotations toward its
 * targets by a weight, and the cast layer, applied last, can override the rest. The alive factor
 * scales the sways, the swing and the cast alike.
 */
package dev.calrinia.tcg.client.creature;

import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

/** Dark Magician's authored stance, combat cast and idle righting. */
public final class DarkMagicianPose {
    /**
     * Every bone read here must be present; bones.get returns null for a missing name and the next
     * field access then throws.
     */
    public static void apply(CreatureRig rig, CreatureRenderState state, float alive) {
        Map<String, ModelPart> bones = rig.mesh.bones;
        float time = state.ageInTicks + state.phase;

        ModelPart staff = bones.get("staff");
        float staffScale = rig.baby ? 0.76F : 1.0F;
        staff.zScale = staffScale;
        staff.yScale = staffScale;
        staff.xScale = staffScale;

        if (!rig.baby) {
            bones.get("head").xScale = 0.88F;
            bones.get("head").yScale = 0.9F;
            bones.get("head").zScale = 0.9F;
        }

        // A swimming creature with no rest matches neither branch and keeps its incoming staff
        // rotation.
        if (state.restAmount < 0.01F && !state.swimming) {
            staff.xRot = 0.20F + Mth.sin(time * 0.09F) * 0.025F;
            staff.zRot = 0.17F;
        } else if (state.restAmount > 0.0F) {
            // Subtracting the arm chain's x rotations makes their pitch and the staff's sum to
            // 0.12, however the arm is bent.
            float upright = 0.12F - bones.get("limb_1").xRot - bones.get("lower_1").xRot - bones.get("foot_1").xRot;
            staff.xRot = Mth.lerp(state.restAmount, staff.xRot, upright);
            staff.zRot = Mth.lerp(state.restAmount, staff.zRot, 0.30F);
        }

        // Side -1 moves robe_-1 with limb_2 and side 1 moves robe_1 with limb_3; at full rest each
        // robe shrinks to 0.62 height and each back panel to 0.72.
        for (int side : new int[]{-1, 1}) {
            ModelPart robe = bones.get("robe_" + side);
            int leg = side < 0 ? 2 : 3;
            robe.xRot += bones.get("limb_" + leg).xRot * 0.62F;
            robe.zRot += side * state.restAmount * 0.48F + Mth.sin(time * 0.075F + side) * 0.025F * alive;
            robe.yScale = 1.0F - state.restAmount * 0.38F;
            for (int i = 0; i < 3; i++) {
                ModelPart back = bones.get("robe_back_" + side + "_" + i);
                back.xRot = 0.07F + Mth.sin(time * 0.10F - i * 0.6F) * 0.025F * alive + state.restAmount * 0.38F;
                back.zRot = side * (0.04F + state.restAmount * 0.28F);
                back.yScale = 1.0F - state.restAmount * 0.28F;
            }
        }

        // The swing plays only while no spell is charging and attackAge is in [0, 24).
        if (state.magicAge < 0.0F && state.attackAge >= 0.0F && state.attackAge < 24.0F) {
            float age = state.attackAge;
            // swing smoothsteps from 0 at age 7 to 1 at age 10; at age 8.5 the raw 0.5 stays 0.5,
            // so the staff target is lerp(0.5, 1.6, 3.48) = 2.54.
            float swing = Mth.clamp((age - 7.0F) / 3.0F, 0.0F, 1.0F);
            swing = swing * swing * (3.0F - 2.0F * swing);
            // weight rises over ages 0 to 3, holds 1 until 14 and falls to 0 at 24; at age 19 it
            // is 0.5 before alive is applied.
            float weight = Mth.clamp(age / 3.0F, 0.0F, 1.0F)
                    * (1.0F - Mth.clamp((age - 14.0F) / 10.0F, 0.0F, 1.0F)) * alive;
            angles(bones.get("chest"), weight, 0.08F, Mth.lerp(swing, -0.34F, 0.28F), 0.0F);
            angles(bones.get("limb_1"), weight, Mth.lerp(swing, -1.65F, -1.00F), Mth.lerp(swing, -0.40F, 0.16F), -0.32F);
            angles(bones.get("lower_1"), weight, Mth.lerp(swing, -1.00F, -0.58F), 0.0F, 0.0F);
            angles(bones.get("foot_1"), weight, -0.24F, 0.0F, 0.0F);
            angles(staff, weight, Mth.lerp(swing, 1.6F, 3.48F), 0.0F, 0.12F);
            angles(bones.get("limb_0"), weight, -0.75F, 0.0F, 0.4F);
            angles(bones.get("lower_0"), weight, -1.00F, 0.0F, 0.0F);
            bones.get("limb_2").xRot -= weight * 0.13F;
            bones.get("lower_2").xRot += weight * 0.22F;
            bones.get("robe_-1").xRot -= weight * 0.08F;
            bones.get("robe_1").xRot += weight * 0.08F;
        }

        // Cast weight ramps in while the spell charges and fades out shortly after release.
        float cast = state.magicAge >= 0.0F ? Mth.clamp(state.magicAge / 12.0F, 0.0F, 1.0F) : (state.magicReleaseAge < 12.0F ? 1.0F - Mth.clamp((state.magicReleaseAge - 5.0F) / 7.0F, 0.0F, 1.0F) : 0.0F);
        // After release the weight holds 1 until release age 5 and falls to 0 at 12; at 8.5 the
        // linear 0.5 stays 0.5 after smoothstep.
        cast = cast * cast * (3.0F - 2.0F * cast) * alive;
        if (cast <= 0.0F) return;

        // Body height, body and chest rotation and chest scale are pulled back toward neutral so
        // earlier layers don't skew the cast stance.
        ModelPart body = bones.get("body");
        body.y = Mth.lerp(cast, body.y, body.getInitialPose().y());
        angles(body, cast, 0.0F, 0.0F, 0.0F);
        angles(bones.get("chest"), cast, 0.0F, 0.0F, 0.0F);
        ModelPart chest = bones.get("chest");
        chest.xScale = Mth.lerp(cast, chest.xScale, 1.0F);
        chest.yScale = Mth.lerp(cast, chest.yScale, 1.0F);
        chest.zScale = Mth.lerp(cast, chest.zScale, 1.0F);
        angles(bones.get("limb_1"), cast, -1.05F, 0.0F, -0.32F);
        angles(bones.get("lower_1"), cast, -0.55F, 0.0F, 0.0F);
        angles(bones.get("foot_1"), cast, -0.25F, 0.0F, 0.0F);
        angles(staff, cast, 3.42F, 0.0F, 0.12F);
        angles(bones.get("limb_0"), cast, -0.80F, -0.15F, 0.48F);
        angles(bones.get("lower_0"), cast, -0.86F, 0.0F, 0.0F);
        angles(bones.get("foot_0"), cast, -0.20F, 0.0F, 0.18F);
        for (int i = 0; i < 4; i++) bones.get("finger_0_" + i).xRot -= cast * 0.32F;
        bones.get("head").xRot -= cast * 0.05F;
    }

    /**
     * Weight 0 leaves the part unchanged and 1 snaps it to the target; only rotations change,
     * never position or scale.
     */
    private static void angles(ModelPart part, float weight, float x, float y, float z) {
        part.xRot = Mth.lerp(weight, part.xRot, x);
        part.yRot = Mth.lerp(weight, part.yRot, y);
        part.zRot = Mth.lerp(weight, part.zRot, z);
    }

    private DarkMagicianPose() {
    }
}
