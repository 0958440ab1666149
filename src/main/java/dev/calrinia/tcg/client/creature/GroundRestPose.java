/*
 * Poses a creature rig into a resting posture on the ground in two passes that blend bone
 * rotations and offsets toward fixed targets. apply picks a humanoid style (lying, ledge,
 * side-seated, kneeling, or the default seat) or a four-legged lying or sitting pose, and moves
 * the limb chains, tails and head. finish then lays robes, skirt, capes and staff along the posed
 * limbs and folds the wings of one kind. Except on a ledge, it also shifts the body so the lowest
 * contact vertex meets the floor. Both passes share pronePitch and turn, and most steps scale with
 * a weight in 0..1 so the pose can fade in and out.
 */
package dev.calrinia.tcg.client.creature;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.calrinia.tcg.entity.CreatureKind;
import dev.calrinia.tcg.entity.CreatureRestStyle;

import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

import org.joml.Vector3f;

final class GroundRestPose {
    /**
     * Derives how far the body tips forward when lying from the rest positions of the chest,
     * limb_0 and lower_0 bones. The ratio of elbow drop to torso length is clamped to 0.25..0.72,
     * so the result stays between about 0.77 and 1.32 radians. For example, chest y -10, shoulder
     * y 2 and elbow y 5 give torso 8.6, drop 4.65, ratio 0.54 and a pitch of about 1.0.
     */
    private static float pronePitch(CreatureRig rig) {
        ModelPart chest = rig.mesh.bones.get("chest");
        ModelPart shoulder = rig.mesh.bones.get("limb_0");
        ModelPart elbow = rig.mesh.bones.get("lower_0");
        // If any of the three bones is missing, a fixed pitch of 1.08 radians is used instead.
        if (chest == null || shoulder == null || elbow == null) return 1.08F;
        // The floor of 1.0 keeps the divisor positive even when the shoulder sits level with or
        // above the chest.
        float torso = Math.max(1.0F,
                -chest.getInitialPose().y() + 0.6F - shoulder.getInitialPose().y());
        float drop = elbow.getInitialPose().y() * Mth.cos(0.2F) - 0.25F;
        return (float) Math.acos(Mth.clamp(drop / torso, 0.25F, 0.72F));
    }

    /**
     * Moves a bone's three rotations part of the way toward a target: weight 0 leaves them
     * unchanged and weight 1 sets them exactly. A bone the rig lacks is skipped, so one pose works
     * across rigs with fewer bones. Calling it twice on the same bone compounds, because the
     * second blend starts from the first one's result.
     */
    private static void turn(
            CreatureRig rig, String bone, float weight, float pitch, float yaw, float roll
    ) {
        ModelPart part = rig.mesh.bones.get(bone);
        if (part == null) return;
        part.xRot = Mth.lerp(weight, part.xRot, pitch);
        part.yRot = Mth.lerp(weight, part.yRot, yaw);
        part.zRot = Mth.lerp(weight, part.zRot, roll);
    }

    /** Blends the humanoid or four-legged resting pose into the rig by the given weight. */
    static void apply(CreatureRig rig, CreatureRenderState state, float weight) {
        Map<String, ModelPart> b = rig.mesh.bones;
        // The non-lying humanoid styles and the four-legged branch write this bone without a null
        // check, so every rig reaching them must have a "body" bone.
        ModelPart body = b.get("body");
        boolean human = CreatureRestStyle.humanoid(rig.kind);
        if (human) {
            if (state.restStyle == CreatureRestStyle.LYING) {
                float prone = pronePitch(rig);
                turn(rig, "body", weight, prone, 0, 0);
                turn(rig, "chest", weight, 0.1F, 0, 0);
                // The head and limb pitches subtract the prone pitch, so they cancel the body's
                // forward tilt instead of tipping with it.
                turn(rig, "head", weight, 0.04F - prone, 0, 0);
                for (int i = 0; i < 2; i++) {
                    turn(rig, "limb_" + i, weight, 0.1F - prone, 0, 0);
                    turn(rig, "lower_" + i, weight, -1.7707964F, 0, 0);
                    turn(rig, "foot_" + i, weight, 0, 0, 0);
                }
                for (int i = 2; i < 4; i++) {
                    turn(rig, "limb_" + i, weight, Mth.HALF_PI - prone, 0, 0);
                    turn(rig, "lower_" + i, weight, i == 2 ? 0.06F : 0.85F, 0, 0);
                    turn(rig, "foot_" + i, weight, i == 2 ? 1.5107964F : -0.2F, 0, 0);
                }
                // Lying replaces the whole seated layout below, so it returns before the body
                // height is changed.
                return;
            }
            boolean ledge = state.restStyle == CreatureRestStyle.LEDGE;
            boolean side = state.restStyle == CreatureRestStyle.SIDE_SEATED;
            boolean kneel = state.restStyle == CreatureRestStyle.KNEELING;
            // The target body heights are -1.4 on a ledge, -5 kneeling, and -3 for side-seated and
            // the default seat.
            body.y = Mth.lerp(weight, body.y, ledge ? -1.4F : kneel ? -5.0F : -3.0F);
            turn(rig, "body", weight, side ? -0.08F : 0, 0, side ? -0.18F : 0);
            for (int i = 2; i < 4; i++) {
                // mirror is -1 for limb_2 and +1 for limb_3, so yaw and roll spread the pair
                // symmetrically. Side-seated instead gives both the same -0.82 yaw, swinging both
                // legs to one side.
                int mirror = i == 2 ? -1 : 1;
                turn(rig, "limb_" + i, weight,
                        ledge ? -1.2F : kneel ? -1.25F : -Mth.HALF_PI,
                        ledge ? 0 : kneel ? -mirror * 0.07F : side ? -0.82F : -mirror * 0.7F,
                        ledge ? mirror * 0.2F : 0);
                turn(rig, "lower_" + i, weight, ledge ? 1.48F : kneel ? 2.82F : 0, 0,
                        ledge || kneel ? 0 : side ? -2.15F : mirror * 2.25F);
                turn(rig, "foot_" + i, weight, ledge ? -0.22F : kneel ? -0.38F : Mth.HALF_PI, 0, 0);
            }
            // This shift is subtracted in proportion to weight rather than blended, so it adds to
            // whatever height limb_3 already has.
            if (!ledge && !kneel && b.containsKey("limb_3")) {
                b.get("limb_3").y -= weight * 0.55F;
            }
            turn(rig, "limb_0", weight, side ? 0.05F : -0.38F, 0,
                    side ? (rig.kind == CreatureKind.DARK_MAGICIAN ? 0.5F : 0.25F) : 0.24F);
            turn(rig, "lower_0", weight, side ? 0 : -0.25F, 0, 0);
            turn(rig, "foot_0", weight, side ? Mth.HALF_PI : 0.1F, 0, 0);
            turn(rig, "limb_1", weight, -0.38F, 0, -0.2F);
            turn(rig, "lower_1", weight, -0.3F, 0, 0);
            turn(rig, "foot_1", weight, 0.12F, 0, 0);
        } else {
            boolean sit = state.restStyle == CreatureRestStyle.ANIMAL_SIT;
            // The body height is added to, not blended: at full weight it moves by 5 units when
            // sitting and 7 when lying.
            body.y += weight * (sit ? 5 : 7);
            turn(rig, "body", weight, sit ? -0.48F : 0, 0, 0);
            for (int i = 0; i < 4; i++) {
                // side is -1 for limb_0 and limb_2 and +1 for limb_1 and limb_3; front marks the
                // first two.
                int side = i % 2 == 0 ? -1 : 1;
                boolean front = i < 2;
                // When sitting, the front limbs take +0.48 to cancel the body's -0.48 pitch, and
                // the rear limbs add the same 0.48 to their -HALF_PI.
                turn(rig, "limb_" + i, weight,
                        sit && front ? 0.48F : -Mth.HALF_PI + (sit ? 0.48F : 0),
                        0, side * (front ? 0.02F : 0.06F));
                turn(rig, "lower_" + i, weight, front ? 0 : (float) Math.PI, 0, 0);
                turn(rig, "foot_" + i, weight,
                        front ? (sit ? 0 : Mth.HALF_PI) : -Mth.HALF_PI, 0, 0);
                // The remaining steps run only when lying and only when this limb exists.
                if (sit || !b.containsKey("limb_" + i)) continue;
                float belly = rig.mesh.localBottom(body);
                ModelPart upper = b.get("limb_" + i);
                // Keeps the pivot's y at least 1.2 below the body's local bottom value; a pivot
                // already past that point is left alone.
                upper.y = Mth.lerp(weight, upper.y, Math.max(upper.y, belly - 1.2F));
                ModelPart lower = b.get("lower_" + i);
                ModelPart foot = b.get("foot_" + i);
                if (lower == null || foot == null) continue;
                // atan2 of a child's offset measures how far that child leans away from its
                // parent's y axis, and subtracting it lets the segment lie flat despite the lean.
                // With lower at y 6, z 0 the target is exactly -HALF_PI; at y 6, z 1 it is about
                // -1.74. These blends land on top of the ones above, so at a weight below 1 both
                // targets mix.
                float upperTarget = -Mth.HALF_PI - (float) Math.atan2(lower.z, lower.y);
                float lowerTarget = (front ? -Mth.HALF_PI : Mth.HALF_PI)
                        - (float) Math.atan2(foot.z, foot.y);
                turn(rig, "limb_" + i, weight, upperTarget, 0, 0);
                // The lower bone gets the difference and the foot gets the negative of
                // lowerTarget, so the rotations summed down the chain reach lowerTarget at the
                // lower bone and return to 0 at the foot.
                turn(rig, "lower_" + i, weight, lowerTarget - upperTarget, 0, 0);
                turn(rig, "foot_" + i, weight, -lowerTarget, 0, 0);
                // For these three kinds the front limbs drop the flat pose: the pivot goes
                // straight back to its rest height whatever the weight, and the chain bends to
                // fixed angles.
                if (front && (rig.kind == CreatureKind.ZOA || rig.kind == CreatureKind.METALZOA
                        || rig.kind == CreatureKind.NEKOGAL_2)) {
                    upper.y = upper.getInitialPose().y();
                    turn(rig, "limb_" + i, weight, 0.3F, 0, 0);
                    turn(rig, "lower_" + i, weight, -1.2F, 0, 0);
                    turn(rig, "foot_" + i, weight, 0.9F, 0, 0);
                }
            }
            // Every bone whose name starts with tail_ gets a sideways yaw. Only tail_0 also
            // cancels the body's pitch, which by now already includes this call's blend.
            for (Map.Entry<String, ModelPart> entry : b.entrySet()) {
                if (!entry.getKey().startsWith("tail_")) continue;
                turn(rig, entry.getKey(), weight,
                        entry.getKey().equals("tail_0") ? -body.xRot : 0, sit ? 0.16F : 0.24F, 0);
            }
            // The head bone is used without a null check, so four-legged rigs must have one.
            ModelPart head = b.get("head");
            head.xRot = Mth.lerp(weight, head.xRot, sit ? 0.05F : 0.18F);
            // For SCAPEGOAT the head pitch is pulled back toward 0 (fully at weight 1), and its y
            // moves by -1.2 at full weight.
            if (rig.kind == CreatureKind.SCAPEGOAT) {
                head.xRot = Mth.lerp(weight, head.xRot, 0);
                head.y -= weight * 1.2F;
            }
        }
    }

    /** Extra clothing tied to a posed limb must follow before the contact correction. */
    static void finish(CreatureRig rig, CreatureRenderState state, float alive) {
        // The rest amount is clamped to 0..1 and then scaled by alive; for example, a rest amount
        // of 1.4 with alive 0.5 gives 0.5.
        float weight = Mth.clamp(state.restAmount, 0, 1) * alive;
        if (weight <= 0 || state.swimming) return;
        boolean human = CreatureRestStyle.humanoid(rig.kind);
        boolean quad = CreatureRestStyle.quadruped(rig.kind);
        if (!human && !quad) return;
        Map<String, ModelPart> b = rig.mesh.bones;
        boolean ledge = state.restStyle == CreatureRestStyle.LEDGE;
        boolean prone = human && state.restStyle == CreatureRestStyle.LYING;
        if (prone) {
            // thighs equals the pitch apply gives limb_2 and limb_3 when lying, so the robe panels
            // and skirt follow the legs.
            float thighs = Mth.HALF_PI - pronePitch(rig);
            // The side value goes into the names as written, giving names such as robe_-1 and
            // robe_back_1_0.
            for (int side : new int[]{-1, 1}) {
                ModelPart panel = b.get("robe_" + side);
                if (panel != null) {
                    turn(rig, "robe_" + side, weight, thighs + 0.04F, side * 0.08F, 0);
                    // Blending yScale back to 1 undoes any squash, so the panel keeps its full
                    // length while lying.
                    panel.yScale = Mth.lerp(weight, panel.yScale, 1.0F);
                }
                for (int segment = 0; segment < 3; segment++) {
                    ModelPart back = b.get("robe_back_" + side + "_" + segment);
                    if (back == null) continue;
                    // Only the first back segment takes the thigh angle; later segments blend to
                    // 0.
                    turn(rig, "robe_back_" + side + "_" + segment, weight,
                            segment == 0 ? thighs : 0, 0, 0);
                    back.yScale = Mth.lerp(weight, back.yScale, 1.0F);
                }
            }
            ModelPart skirt = b.get("skirt");
            if (skirt != null) {
                turn(rig, "skirt", weight, thighs, 0, 0);
                skirt.yScale = Mth.lerp(weight, skirt.yScale, 1.0F);
            }
            // All eight cape slots are blended, and turn skips any the rig lacks.
            for (int i = 0; i < 8; i++) {
                turn(rig, "cape_" + i, weight, i == 0 ? 0.1F : 0, 0, 0);
            }
            turn(rig, "staff", weight, 0, 0, -Mth.HALF_PI);
        } else if (human) {
            for (int side : new int[]{-1, 1}) {
                ModelPart panel = b.get("robe_" + side);
                if (panel != null) {
                    turn(rig, "robe_" + side, weight, ledge ? -0.7F : 1.62F,
                            side * 0.13F, -side * 0.025F);
                    panel.yScale = Mth.lerp(weight, panel.yScale, 1.0F);
                }
                for (int segment = 0; segment < 3; segment++) {
                    ModelPart back = b.get("robe_back_" + side + "_" + segment);
                    if (back == null) continue;
                    turn(rig, "robe_back_" + side + "_" + segment, weight,
                            segment == 0 ? 1.5F : 0, 0, side * 0.015F);
                    back.yScale = Mth.lerp(weight, back.yScale, 1.0F);
                }
            }
            ModelPart skirt = b.get("skirt");
            if (skirt != null) {
                turn(rig, "skirt", weight, -1.28F, 0, 0);
                // Seated, the skirt is also squashed toward 0.55 of its height.
                skirt.yScale = Mth.lerp(weight, skirt.yScale, 0.55F);
            }
            for (int i = 0; i < 8; i++) {
                if (!b.containsKey("cape_" + i)) continue;
                turn(rig, "cape_" + i, weight, i == 0 ? 0.35F : i == 1 ? 0.35F : 0.25F, 0, 0);
            }
            ModelPart staff = b.get("staff");
            if (staff != null) {
                // armEnd sums the pitches of the limb_1 chain, so subtracting it keeps the staff
                // at a total pitch of -HALF_PI however the arm bends. A rig with a staff must also
                // have limb_1, lower_1 and foot_1.
                float armEnd = b.get("limb_1").xRot + b.get("lower_1").xRot + b.get("foot_1").xRot;
                turn(rig, "staff", weight, -Mth.HALF_PI - armEnd, 0, 0.2F);
            }
        }
        // Each wing's roll is reduced by a side-signed amount, 0.56 when sitting and 0.22
        // otherwise at full weight, so the two wings turn in opposite directions.
        if (rig.kind == CreatureKind.BLUE_EYES) {
            for (int side : new int[]{-1, 1}) {
                b.get("wing_" + side).zRot -= side
                        * (state.restStyle == CreatureRestStyle.ANIMAL_SIT ? 0.56F : 0.22F)
                        * weight;
            }
        }
        // A ledge pose keeps the height set in apply, with no floor correction.
        if (ledge) return;
        // The value is held in a one-element array so the visitor lambda can update it; -MAX_VALUE
        // marks that no contact vertex has been seen yet.
        float[] lowest = {-Float.MAX_VALUE};
        Vector3f point = new Vector3f();
        rig.mesh.root.visit(new PoseStack(), (pose, path, index, cube) -> {
            // Contact cubes are the body's own, and anything under limb_2 or limb_3. Cubes under
            // limb_0 or limb_1 also count for four-legged or lying rigs, and the chest counts when
            // lying.
            boolean contact = path.endsWith("/body")
                    || path.contains("/limb_2/") || path.contains("/limb_3/")
                    || path.endsWith("/limb_2") || path.endsWith("/limb_3")
                    || (quad || prone) && (path.contains("/limb_0/") || path.contains("/limb_1/"))
                    || prone && path.endsWith("/chest");
            if (!contact) return;
            for (ModelPart.Polygon polygon : cube.polygons) {
                for (ModelPart.Vertex vertex : polygon.vertices()) {
                    pose.pose().transformPosition(vertex.worldX(), vertex.worldY(), vertex.worldZ(), point);
                    // Points are scaled by 16 back into model units. The largest y is kept because
                    // y grows downward in these models, so it marks the lowest point.
                    lowest[0] = Math.max(lowest[0], point.y * 16.0F);
                }
            }
        });
        // For lowest 21.5, root yScale 1 and weight 1 the body moves by 2.5. With yScale 2 it
        // moves only 1.25, since the offset is applied inside the root's scale.
        if (lowest[0] > -Float.MAX_VALUE) {
            // Shift the body so the lowest supporting vertex lands on the floor.
            b.get("body").y += (24.0F - lowest[0]) / rig.mesh.root.yScale * weight;
        }
    }

    private GroundRestPose() {}
}
