/*
 * Bends a creature rig's bones into a resting pose scaled by rest amount and an alive factor, then
 * layers a swimming pose on top. apply derives an anatomy label, classifies it as humanoid or
 * quadruped, and either hands ground-resting kinds to GroundRestPose or lowers the body and folds
 * limbs itself; wing, leg, coil and flame bones are adjusted for every resting kind.
 * finishSwimming, for mage kinds only, locates the chest through the root, body and chest
 * transforms and lifts the body toward the water. Most changes add to the bones' current values,
 * so a second call in one frame doubles them.
 */
package dev.calrinia.tcg.client.creature;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.calrinia.tcg.entity.CreatureKind;
import dev.calrinia.tcg.entity.CreatureRestStyle;

import java.util.Map;
import java.util.Set;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

import org.joml.Vector3f;

final class CreatureRestPose {

    static void apply(CreatureRig rig, CreatureRenderState s, float alive) {
        CreatureKind kind = rig.kind;
        Map<String, ModelPart> bones = rig.mesh.bones;
        ModelPart body = bones.get("body");
        ModelPart head = bones.get("head");
        // Without a profile the label falls back to "dragon" for dragons, "furball" for that
        // family, and "warrior" otherwise.
        String anatomy = kind.profile() == null
                ? (kind.dragon() ? "dragon"
                : kind.family == CreatureKind.Family.FURBALL ? "furball" : "warrior")
                : kind.profile().anatomy();
        boolean humanoid = Set.of("warrior", "woman", "clown", "fairy", "demon", "golem", "guardian").contains(anatomy)
                || kind == CreatureKind.WILMEE || kind == CreatureKind.THUNDER_KID
                || kind == CreatureKind.MECH_MOLE_ZOMBIE;
        // These kinds never use the humanoid pose.
        if (kind == CreatureKind.NEKOGAL_2 || kind == CreatureKind.ZOA || kind == CreatureKind.METALZOA) {
            humanoid = false;
        }
        boolean quadruped = Set.of("dragon", "beast", "turtle", "dinosaur", "centaur", "larva", "insect", "arachnid", "snail").contains(anatomy)
                || kind == CreatureKind.NEKOGAL_2;
        // Clamped to 0..1 then scaled by alive: restAmount 1.4 with alive 0.5 gives 0.5; at zero
        // the whole resting block is skipped.
        float r = Mth.clamp(s.restAmount, 0.0f, 1.0f) * alive;
        float t = s.ageInTicks + s.phase;
        // Ground-resting kinds skip the body drop and limb folding below, but still get the wing,
        // leg and other prefix tweaks.
        boolean groundPose = CreatureRestStyle.humanoid(kind) || CreatureRestStyle.quadruped(kind);
        if (r > 0.0f && groundPose) GroundRestPose.apply(rig, s, r);
        if (r > 0.0f) {
            // `y` points downward from the entity origin in this model space.
            if (!groundPose) {
                // Larva is tested first, so it wins over its quadruped drop; a humanoid at r = 0.5
                // sinks 4 units.
                body.y += r * (anatomy.equals("larva") ? 0.65f
                        : (humanoid ? 8.0f : kind.dragon() ? 6.0f : quadruped ? 4.0f : 1.8f));
                body.xRot += r * (humanoid ? -0.08f : quadruped ? -0.06f : 0.0f);
                head.xRot += r * 0.13f;
            }
            for (Map.Entry<String, ModelPart> entry : bones.entrySet()) {
                String n = entry.getKey();
                ModelPart p = entry.getValue();
                if (n.startsWith("limb_") && !groundPose) {
                    // The suffix must be an integer or parseInt throws; even indices take side -1,
                    // odd +1, and indices 2 and up fold harder.
                    int i = Integer.parseInt(n.substring(5));
                    int side = i % 2 == 0 ? -1 : 1;
                    p.xRot += r * (i >= 2 ? (humanoid ? -1.20f : -1.12f) : (humanoid ? -0.5f : 0.72f));
                    p.zRot += r * side * (i >= 2 ? 0.20f : 0.06f);
                } else if (n.startsWith("lower_") && !groundPose) {
                    int i = Integer.parseInt(n.substring(6));
                    p.xRot += r * (i >= 2 ? 1.48f : (humanoid ? -0.6f : -1.2f));
                } else if (n.startsWith("foot_") && !groundPose) p.xRot -= r * 0.22f;
                else if (n.startsWith("wing_")) {
                    // Lerping toward an offset from the initial pose means at r = 1 the wing sits
                    // at exactly the folded angle, whatever animation ran before; depth shrinks by
                    // up to 35%.
                    int sign = n.endsWith("-1") ? -1 : 1;
                    p.yRot = Mth.lerp(r, p.yRot, p.getInitialPose().yRot() - sign * 1.1f);
                    p.zRot = Mth.lerp(r, p.zRot, p.getInitialPose().zRot() + sign * 0.4f);
                    p.zScale *= 1.0f - r * 0.35f;
                } else if (n.startsWith("wingtip_")) {
                    int sign = n.endsWith("-1") ? -1 : 1;
                    p.yRot = Mth.lerp(r, p.yRot, p.getInitialPose().yRot() - sign * 0.65f);
                    p.zScale *= 1.0f - r * 0.35f;
                } else if (n.startsWith("leg_")) {
                    // Only the last character is read as a digit, so "leg_3" gives 3 and an
                    // outward zRot of +0.48r.
                    int i = n.charAt(n.length() - 1) - '0';
                    p.zRot += (i % 2 == 0 ? -1 : 1) * r * 0.48f;
                } else if (n.startsWith("knee_")) p.xRot += r * 0.6f;
                else if (n.startsWith("coil_")) p.yRot += r * 0.055f;
                else if (n.startsWith("flame_")) p.yScale *= 1.0f - r * 0.25f;
            }
        }
        // Runs regardless of resting and scales by alive rather than r.
        if (s.swimming && alive > 0.0f) {
            // Swimming bodies pitch forward; humanoids lean the furthest.
            float horizontal = humanoid ? 1.30f
                    : anatomy.equals("bird") ? (kind.profile().has("penguin") ? 1.10f : 0.08f) // a penguin swims bolt-horizontal; other birds glide level
                    : anatomy.equals("serpent") ? 0.85f : quadruped ? 0.08f : 0.60f;
            body.xRot += horizontal * alive;
            head.xRot -= humanoid ? 0.80f * alive : 0.18f * alive;
            body.zRot += Mth.sin(t * 0.13f) * 0.07f * alive;
            for (Map.Entry<String, ModelPart> entry : bones.entrySet()) {
                String n = entry.getKey();
                ModelPart p = entry.getValue();
                if (n.startsWith("limb_")) {
                    int i = Integer.parseInt(n.substring(5));
                    int side = i % 2 == 0 ? -1 : 1;
                    // The i * PI phase puts neighbouring limbs half a stroke apart.
                    p.xRot += (humanoid ? (i < 2 ? -2.15f : -0.32f) : -0.40f)
                            + Mth.sin(t * 0.23f + i * Mth.PI) * 0.45f * alive;
                    if (i < 2) p.zRot += side * (0.35f + Mth.sin(t * 0.19f) * 0.35f) * alive;
                } else if (n.startsWith("lower_")) p.xRot += Mth.sin(t * 0.23f + 1.5f) * 0.28f * alive;
                else if (n.startsWith("tail_")) p.yRot += Mth.sin(t * 0.20f + n.hashCode() % 7) * 0.045f * alive;
            }
        }
    }

    static void finishSwimming(CreatureRig rig, CreatureRenderState s, float alive) {
        if (!s.swimming || alive <= 0.0f || rig.kind.family != CreatureKind.Family.MAGE) return;
        ModelPart body = rig.mesh.bones.get("body");
        ModelPart chest = rig.mesh.bones.get("chest");
        PoseStack pose = new PoseStack();
        rig.mesh.root.translateAndRotate(pose);
        body.translateAndRotate(pose);
        chest.translateAndRotate(pose);
        // Converts half the chest's initial y offset from model units (16 per block) and maps that
        // point into root space.
        Vector3f center = pose.last().pose().transformPosition(0.0f, -chest.getInitialPose().y() / 32.0f, 0.0f, new Vector3f());
        float scale = CreatureRenderer.modelScale(rig.kind, s.ageScale);
        // Also guards the division by scale in the lift.
        if (scale <= 0.0f) return;
        float bodyCenterY = (1.5010001f - center.y) * scale;
        // Eye height is capped then lowered: ageScale 1 with water height 0.3 gives 0.14.
        float eyeY = Math.min(s.swimWaterHeight, 0.45f * s.ageScale) - 0.16f * s.ageScale;
        // Lift ramps 0 to 1 over 12 ticks of casting; after release it holds at 1 until tick 5,
        // then falls to 0 by tick 12.
        float castLift = s.magicAge >= 0.0f ? Mth.clamp(s.magicAge / 12.0f, 0.0f, 1.0f)
                : s.magicReleaseAge < 12.0f ? 1.0f - Mth.clamp((s.magicReleaseAge - 5.0f) / 7.0f, 0.0f, 1.0f) : 0.0f;
        // Smoothstep eases the ends: 0.25 becomes about 0.156, while 0.5 stays 0.5.
        castLift = castLift * castLift * (3.0f - 2.0f * castLift);
        // Lift the body toward the water surface; casting fades the lift out.
        body.y += (bodyCenterY - eyeY) * 16.0f / (scale * rig.mesh.root.yScale) * alive * (1.0f - castLift);
    }

    private CreatureRestPose() {}
}
