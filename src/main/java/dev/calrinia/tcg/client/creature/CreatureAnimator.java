/*
 * Poses a creature model for one frame from its render state. It first derives shared drive
 * values: death progress, attack wind-up and strike, spell cast, hurt, breathing, gait speed and
 * phase. Weighted mixes of these are added to the body, chest and head, then to every other bone,
 * chosen by name prefix. Kind checks add special cases, such as moving head turn onto the body,
 * humanoid idle twist and the scapegoat's own leg cycle. The rig then passes through the rest,
 * per-character and swimming pose steps in a fixed order, and kinds without head motion get the
 * head re-zeroed at the end.
 */
package dev.calrinia.tcg.client.creature;

import dev.calrinia.tcg.entity.CreatureKind;
import dev.calrinia.tcg.entity.CreatureRestStyle;

import java.util.Map;
import java.util.Set;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

public final class CreatureAnimator {
    private CreatureAnimator() {
    }

    private static float sin(float value) {
        return Mth.sin(value);
    }

    /**
     * Returns a single sine hump over the window, and zero outside it or for negative age. For
     * example, age 12 with duration 24 gives sin(0.5π) = 1, while ages 0 and 24 both give 0.
     */
    private static float envelope(float age, float duration) {
        return age < 0 || age >= duration ? 0 : sin(age / duration * Mth.PI);
    }

    /**
     * Expects the mesh to hold "body", "chest" and "head" bones. Most writes add to whatever each
     * bone already holds rather than setting it. Each drive value below scales its own bone
     * offsets.
     */
    public static void animate(CreatureRig rig, CreatureRenderState state) {
        Map<String, ModelPart> bones = rig.mesh.bones;
        // The per-creature phase shifts every time-based sine, so creatures spawned together do
        // not move in lockstep.
        float t = state.ageInTicks + state.phase;
        boolean dragon = rig.kind.dragon();
        // Flight pose needs a flying kind that is fully awake (rest under 0.01) and not swimming.
        // Blue Eyes also needs groundFold under 0.5.
        boolean flight = rig.kind.flies() && state.restAmount < 0.01f && !state.swimming
                && (rig.kind != CreatureKind.BLUE_EYES || state.groundFold < 0.5f);
        boolean humanoid = rig.kind.family == CreatureKind.Family.MAGE || rig.kind.family == CreatureKind.Family.HERO;
        // Death ramps over 40 ticks: deathTime 20 gives death 0.5 and alive 0.5. Multiplying idle
        // motion by alive fades it out as the death offsets fade in.
        float death = Mth.clamp(state.deathTime / 40f, 0, 1);
        float alive = 1f - death;
        float attack = envelope(state.attackAge, 24);
        float cast = envelope(state.roarAge, 60);
        // Wind-up and strike split the attack into halves. Wind-up follows the rising half of a
        // 20-tick envelope during ticks 0 to 9. Strike is a full 10-tick hump during ticks 10 to
        // 19, so attackAge 15 gives strike 1.
        float wind = state.attackAge < 10 ? envelope(state.attackAge, 20) : 0;
        float strike = state.attackAge >= 10 && state.attackAge < 20 ? sin((state.attackAge - 10) / 10f * Mth.PI) : 0;
        float hurt = envelope(state.hurtAge, 10);
        float breath = sin(t * 0.095f) * alive;
        // In flight, speed is at least 0.2 so the gait never stalls, and the phase runs on time
        // instead of walk position.
        float speed = flight ? Math.max(0.2f, state.flightSpeed) : state.walkAnimationSpeed;
        float walk = flight ? t * 0.16f : state.walkAnimationPos * 0.8f;
        // Rest damps the gait: walk speed 0.8 with restAmount 0.5 becomes 0.4.
        speed *= 1f - Mth.clamp(state.restAmount, 0, 1);
        // Idle sway scales with motion. Motion stays at 1 when flying or swimming and otherwise
        // follows clamped speed, so a still walker barely sways.
        float motion = flight || state.swimming ? 1f : Mth.clamp(speed, 0, 1);

        ModelPart body = bones.get("body"), chest = bones.get("chest"), head = bones.get("head");
        // Flight bobs on a slow sine, while walking bounces on |sin(walk)| scaled by speed. Death
        // then lowers the body by 10 units for dragons or 9 otherwise.
        body.y += (flight ? sin(t * 0.13f) * 0.65f : Math.abs(sin(walk)) * speed * 0.45f) * alive + death * (dragon ? 10 : 9);
        body.xRot += (dragon ? 0.09f : 0) + breath * 0.025f * motion - wind * 0.13f + strike * (dragon ? 0.6f : 0.22f) - hurt * 0.15f + death * 0.5f;
        // Bank adds a roll while turning. Death rolls non-dragons much further (1.15 against
        // 0.36), as if toppling sideways.
        body.zRot += sin(t * 0.052f) * 0.018f * alive * motion + state.bank * 0.28f + hurt * sin(state.hurtAge * 1.8f) * 0.09f + death * (dragon ? 0.36f : 1.15f);
        body.yRot += sin(t * 0.031f) * 0.02f * alive * motion;
        chest.xScale = 1f + breath * 0.025f;
        chest.yScale = 1f + breath * 0.014f;
        chest.zScale = 1f + breath * 0.028f;
        chest.xRot += -cast * 0.12f - wind * 0.1f + strike * 0.15f;// 胸は腕とは独立して反応する。
        // Look yaw is clamped to ±0.75 rad before fading with alive, so the head cannot twist past
        // that limit.
        head.yRot += Mth.clamp(state.yRot * Mth.DEG_TO_RAD, -0.75f, 0.75f) * alive + sin(t * 0.041f) * 0.035f;
        head.xRot += (dragon ? -0.14f : 0) + state.xRot * Mth.DEG_TO_RAD * 0.55f * alive - cast * 0.25f + attack * 0.16f + hurt * 0.13f + death * 0.25f;
        head.zRot += sin(t * 0.038f) * 0.025f * alive + hurt * 0.08f;

        if (rig.kind == CreatureKind.TIME_WIZARD) {
            // Time Wizard turns with its whole body: head yaw goes to the body and the head is
            // zeroed.
            body.yRot += head.yRot; head.yRot = head.xRot = head.zRot = 0f;
        }
        // Expansion kinds with these anatomies, or with the tornado trait, get the same transfer
        // of head yaw onto the body.
        if (rig.kind.family == CreatureKind.Family.EXPANSION
                && (Set.of("tree", "crystal", "ram", "guardian").contains(rig.kind.profile().anatomy())
                || rig.kind.profile().has("tornado"))) {
            body.yRot += head.yRot; head.xRot = head.yRot = head.zRot = 0f;
        }
        if (humanoid) {
            if (rig.baby) {
                head.xScale = head.yScale = head.zScale = 1.12f;
            }
            // Idle is 1 when standing still and alive and drops to 0 at full speed, so the twist
            // below only shows at rest.
            float idle = alive * (1f - Mth.clamp(speed, 0, 1));
            // 静止中の人間型にはキャラごとに少しずつ違う体と目線のひねりを加える。
            body.yRot += (rig.kind == CreatureKind.DARK_MAGICIAN_GIRL ? -0.065f : 0.04f) * idle;
            chest.yRot += 0.065f * idle;
            head.yRot -= 0.03f * idle;
            head.zRot += (rig.kind == CreatureKind.DARK_MAGICIAN_GIRL ? 0.04f : 0f) * idle;
        }

        // 101 ティック周期のうち最初の 5 ティックだけ正弦カーブで瞬きする。
        float blinkAge = ((t % 101f) + 101f) % 101f;
        // Example: t = 203.5 leaves blinkAge 1.5, giving blink sin(0.3π) ≈ 0.81. The double modulo
        // keeps blinkAge within 0 to 101 even when t is negative.
        float blink = blinkAge < 5f ? sin(blinkAge / 5f * Mth.PI) : 0f;
        // Each bone takes the first branch whose name test matches. Numeric suffixes are parsed as
        // indices or side signs.
        for (Map.Entry<String, ModelPart> entry : bones.entrySet()) {
            String name = entry.getKey();
            ModelPart p = entry.getValue();
            if (name.startsWith("eyelid_")) {
                // The 0.024 floor keeps an open eyelid from collapsing to zero height, and death
                // adds to blink so lids shut as the creature dies.
                p.yScale = Mth.clamp(blink * 0.99f + death, 0.024f, 1f);
                if (humanoid && !rig.baby && rig.kind != CreatureKind.DARK_MAGICIAN_GIRL) {
                    // 大人の人間型はまぶたを少し下げて薄くする。
                    p.y += 0.25f;
                    p.yScale *= 0.73f;
                }
            } else if (name.startsWith("eye_") && humanoid && !rig.baby && rig.kind != CreatureKind.DARK_MAGICIAN_GIRL) {
                // 大人の人間型は目を縦に細くする。
                p.yScale = 0.66f;
            } else if (name.equals("jaw")) {
                // Only the positive half of breath opens the jaw. Thunder Kid's jaw follows breath
                // almost four times as strongly.
                p.xRot += 0.025f
                        + Math.max(0, breath) * (rig.kind == CreatureKind.THUNDER_KID ? 0.22f : 0.06f)
                        + cast * 0.6f + strike * 0.4f + hurt * 0.12f + death * 0.18f;
            } else if (name.startsWith("spine_")) {
                // Subtracting i times a phase step makes the wave travel along the chain, so each
                // later segment lags the one before it.
                int i = Integer.parseInt(name.substring(6));
                p.xRot += sin(t * 0.065f - i * 0.4f) * 0.018f * alive + strike * 0.025f;
                p.zRot += sin(t * 0.07f - i * 0.5f) * 0.025f * alive;
            } else if (name.startsWith("coil_")) {
                int i = Integer.parseInt(name.substring(5));
                p.yRot += sin(t * 0.07f - i * 0.48f) * 0.045f * alive;
                p.xRot += sin(t * 0.09f - i * 0.4f) * (state.swimming ? 0.065f : 0.008f) * alive;
            } else if (name.startsWith("hound_neck_")) {
                // A hash of the name offsets each neck's phase, so several necks sway apart
                // without needing numbered suffixes.
                p.yRot += sin(t * 0.043f + name.hashCode() % 5) * 0.035f * alive;
                p.xRot += strike * 0.15f - cast * 0.12f;
            } else if (name.equals("tongue")) {
                p.xRot += sin(t * 0.24f) * 0.18f * alive;
                // Tongue length swings between 0.75 and 1.15, because only the positive half of
                // the sine lengthens it.
                p.zScale = 0.75f + Math.max(0, sin(t * 0.18f)) * 0.4f;
            } else if (name.startsWith("neck_")) {
                int i = Integer.parseInt(name.substring(5));
                p.xRot += 0.1f + sin(t * 0.075f - i * 0.45f) * 0.025f - cast * 0.045f + strike * 0.055f + death * 0.09f;
                p.yRot += sin(t * 0.043f - i * 0.5f) * 0.025f * alive;
            } else if (name.startsWith("tail_")) {
                int i = Integer.parseInt(name.substring(5));
                // Sway amplitude grows toward the tip: 0.1 at index 0 and 0.19 at index 10.
                p.yRot += sin(t * 0.085f - i * 0.52f) * (0.1f + i * 0.009f) * alive + strike * 0.07f + death * 0.1f;
                p.xRot += -0.025f + sin(t * 0.055f - i * 0.43f) * 0.026f + death * 0.025f;
            } else if (name.startsWith("wing_")) {
                // The suffix is a side sign, so a suffix of -1 mirrors every offset of a suffix of
                // 1.
                int side = Integer.parseInt(name.substring(5));
                float flap = sin(t * (rig.kind == CreatureKind.WINGED_KURIBOH ? 0.4f : 0.19f));
                p.zRot += side * ((flight ? -0.45f : -0.38f) + (flight ? 0.66f : 0.14f) * flap * alive
                        - cast * 0.12f + attack * 0.17f + death * 0.62f);
                p.yRot += side * (0.12f + sin(t * 0.19f + 0.7f) * 0.07f * alive);
                p.xRot += sin(t * 0.19f + 1.2f) * 0.055f * alive;
                if (rig.kind == CreatureKind.AVIAN) {
                    p.xRot -= 0.55f * alive;// 翼を背中側へ倒す。
                    p.zRot += side * 0.24f * alive;
                }
            } else if (name.startsWith("wingtip_")) {
                int side = Integer.parseInt(name.substring(8));
                float flap = sin(t * (rig.kind == CreatureKind.WINGED_KURIBOH ? 0.4f : 0.19f) - 0.8f);
                p.zRot += side * (flap * 0.25f * alive + death * 0.65f);
                p.yRot += side * (0.16f + sin(t * 0.19f - 0.55f) * 0.13f * alive);
            } else if (name.startsWith("feather_")) {
                // The index is taken after the last underscore, so feather names may carry extra
                // segments before it.
                int i = Integer.parseInt(name.substring(name.lastIndexOf('_') + 1));
                p.xRot += sin(t * 0.19f - i * 0.18f) * 0.065f * alive + death * 0.1f;
            } else if (name.startsWith("limb_")) {
                int i = Integer.parseInt(name.substring(5));
                // Even limbs take side -1 and odd limbs take +1. Indices 0 and 1 are the front or
                // arm pair, and those from 2 up are the rear or leg pair.
                int side = i % 2 == 0 ? -1 : 1;
                // Limbs 0 and 3 share a phase, while 1 and 2 run half a cycle later, giving a
                // diagonal trotting gait.
                float gait = sin(walk + (i == 0 || i == 3 ? 0 : Mth.PI)) * speed;
                // Flying dragons sweep front limbs back by 0.48 and rear limbs by 1.12, and the
                // lower_ branch bends the joint below the other way.
                p.xRot += (dragon && flight ? (i < 2 ? -0.48f : -1.12f) : (flight ? 0.2f : 0)) + gait * (flight ? 0.12f : 0.48f) * alive;
                p.zRot += side * ((i < 2 ? 0.1f : 0.025f) + breath * 0.018f * (flight || CreatureRestStyle.humanoid(rig.kind) && i < 2 ? 1 : 0) + death * 0.25f);
                if (i < 2) {
                    p.xRot += -cast * 0.5f - wind * 0.65f - strike * 1.3f + hurt * 0.3f;
                    p.yRot += side * attack * 0.15f;
                } else {
                    p.xRot += death * 0.45f + hurt * 0.08f;
                }
                if (humanoid) {
                    if (i < 2) {
                        // 人間型の腕は脇から少し離して前へ下ろす。
                        p.zRot -= side * (rig.kind == CreatureKind.AVIAN ? 0.36f : 0.32f) * alive;
                        p.xRot += (i == 0 ? -0.16f : -0.06f) * alive;
                    } else {
                        // 人間型の脚は左右でわずかに前後へずらす。
                        p.xRot += (i == 2 ? -0.045f : 0.055f) * alive;
                    }
                }
            } else if (name.startsWith("lower_")) {
                int i = Integer.parseInt(name.substring(6));
                // In dragon flight, front lower joints bend 1.02 and rear ones 1.7, folding the
                // legs under the body.
                p.xRot += (dragon && flight ? (i < 2 ? 1.02f : 1.7f) : 0f) + sin(walk + i * 0.9f) * speed * 0.16f * alive + death * 0.5f;
                if (i < 2) {
                    p.xRot += -wind * 0.5f + strike * 0.7f - cast * 0.22f;
                }
                if (humanoid && i < 2) {
                    p.xRot -= (i == 0 ? 0.22f : 0.13f) * alive;
                }
            } else if (name.startsWith("foot_")) {
                int i = Integer.parseInt(name.substring(5));
                p.xRot += (dragon && flight ? 0.6f : 0f) + sin(walk + i) * speed * 0.07f * alive + attack * 0.12f + death * 0.25f;
            } else if (name.startsWith("cape_")) {
                int i = Integer.parseInt(name.substring(5));
                p.xRot += 0.07f + sin(t * 0.11f - i * 0.5f) * 0.035f * alive + speed * 0.04f + strike * 0.14f + death * 0.14f;
                p.zRot += sin(t * 0.08f - i * 0.4f) * 0.025f * alive;
            } else if (name.equals("staff")) {
                p.xRot += sin(t * 0.09f) * 0.035f * alive - cast * 0.18f + strike * 0.23f + death * 0.7f;
                p.zRot += sin(t * 0.07f) * 0.03f * alive;
            } else if (name.startsWith("finger_")) {
                p.xRot += (dragon && flight ? 0.38f : 0.1f) + sin(t * 0.08f) * 0.06f * alive + attack * 0.25f + death * 0.3f;
            } else if (name.startsWith("hair_") || name.startsWith("whisker_")) {
                p.xRot += sin(t * 0.1f) * 0.055f * alive + strike * 0.1f + death * 0.25f;
                p.zRot += sin(t * 0.075f) * 0.045f * alive;
            } else if (name.startsWith("fur_")) {
                p.zRot += sin(t * 0.09f + name.hashCode() % 17) * 0.025f * alive + hurt * 0.06f;
                p.yScale = 1f + breath * 0.015f;
            } else if (name.startsWith("clockhand_")) {
                // Hands whose names end in "0" start at -0.75 and turn at 0.005 rad per tick.
                // Other hands start at 1.1 and turn at 0.009, so the angle keeps growing with t.
                p.zRot += (name.endsWith("0") ? -0.75f : 1.1f) + t * (name.endsWith("0") ? 0.005f : 0.009f) * alive + cast * 0.5f;
            } else if (name.startsWith("belly_")) {
                p.y += breath * 0.06f;
            } else if (name.equals("hat")) {
                p.zRot += sin(t * 0.06f) * 0.012f * alive + hurt * 0.05f;
            } else if (name.equals("skirt")) {
                p.xRot += sin(t * 0.075f) * 0.025f * alive + speed * 0.045f + death * 0.1f;
            } else if (name.startsWith("ribbon_")) {
                p.xRot += sin(t * 0.11f) * 0.07f * alive + strike * 0.22f + death * 0.3f;
            } else if (name.startsWith("pectoral_")) {
                p.z += breath * 0.025f;
            } else if (name.startsWith("branch_") || name.startsWith("segment_")) {
                // Masking the hash with 7 gives a phase index from 0 to 7 for names without a
                // usable numeric suffix.
                int i = name.hashCode() & 7;
                p.yRot += sin(t * 0.085f - i * 0.35f) * 0.08f * alive;
                p.xRot += sin(t * 0.06f - i * 0.4f) * 0.04f * alive + strike * 0.1f + death * 0.12f;
            } else if (name.startsWith("dragonhead_") || name.startsWith("beasthead_")) {
                p.xRot -= cast * 0.2f; p.xRot += strike * 0.16f + death * 0.24f;
                p.yRot += sin(t * 0.055f + name.hashCode() % 5) * 0.09f * alive;
            } else if (name.startsWith("jaw_s")) {
                p.xRot += 0.03f + cast * 0.5f + strike * 0.38f + death * 0.18f;
            } else if (name.startsWith("leg_") || name.startsWith("rootleg_")) {
                // The index is the last character of the name read as a digit.
                int i = name.charAt(name.length() - 1) - '0';
                p.zRot += sin(walk + i * 1.7f) * speed * 0.28f * alive;
                p.yRot += sin(walk + i * 1.7f) * speed * 0.17f * alive;
                p.xRot += death * 0.35f;
            } else if (name.startsWith("knee_")) {
                p.xRot += sin(walk + name.hashCode() % 9) * speed * 0.24f * alive + death * 0.55f;
            } else if (name.startsWith("claw_")) {
                p.yRot += sin(t * 0.13f) * 0.08f * alive - strike * 0.6f + death * 0.3f;
            } else if (name.startsWith("ear_") || name.startsWith("antenna_") || name.startsWith("stalk_")) {
                p.zRot += sin(t * 0.11f + name.hashCode() % 5) * 0.08f * alive + hurt * 0.15f;
                p.xRot += cast * 0.12f + death * 0.25f;
            } else if (name.startsWith("flipper_") || name.startsWith("fin_")) {
                // A name ending in "-1" mirrors the paddle; any other name uses +1.
                int sign = name.endsWith("-1") ? -1 : 1;
                p.yRot += sign * sin(t * 0.16f) * 0.17f * alive;
                p.zRot += sign * sin(t * 0.12f) * 0.2f * alive + death * 0.4f;
            } else if (name.startsWith("petal_") || name.startsWith("leaf_") || name.startsWith("vine_")) {
                p.xRot += sin(t * 0.09f + name.hashCode() % 8) * 0.065f * alive + strike * 0.25f + death * 0.38f;
                p.yRot += sin(t * 0.07f) * 0.025f * alive;
            } else if (name.startsWith("flame_")) {
                p.zRot += sin(t * 0.19f + name.hashCode() % 7) * 0.16f * alive;
                p.yScale = 1f + sin(t * 0.16f) * 0.07f * alive;
            } else if (name.startsWith("vortex_") || name.startsWith("blade_")) {
                // Spinning parts turn continuously with time instead of oscillating, and stop when
                // dead.
                p.yRot += t * 0.03f * alive;
            } else if (name.startsWith("cannon_") || name.equals("catapult")) {
                p.z += strike * 0.9f - hurt * 0.3f;
            }
        }
        // Scapegoat legs are set outright here, replacing the values the loop gave to limb_,
        // lower_ and foot_ 0 to 3. All twelve bones must exist.
        if (rig.kind == CreatureKind.SCAPEGOAT && !state.swimming) {
            float step = Mth.clamp(speed, 0, 1) * alive;
            // When fleeing, diagonal pairs swing together; otherwise each leg is a quarter cycle
            // apart.
            float[] offset = state.fleeing ? new float[]{0, Mth.PI, Mth.PI, 0}
                    : new float[]{0, Mth.PI, Mth.PI / 2, Mth.PI * 1.5f};
            for (int i = 0; i < 4; i++) {
                float cycle = walk + offset[i], swing = sin(cycle);
                // 逃走中は二拍子、通常時は四拍子の位相で脚を振る。
                bones.get("limb_" + i).xRot = swing * step * (state.fleeing ? 0.9f : 0.55f) + death * 0.4f;
                // Lower legs bend only on the backward half of the swing, because the negative
                // swing is clamped at zero.
                bones.get("lower_" + i).xRot = Math.max(0, -swing) * step * (state.fleeing ? 0.75f : 0.38f) + death * 0.5f;
                bones.get("foot_" + i).xRot = -swing * step * 0.2f + death * 0.25f;
            }
            // The bounce is subtracted, so the body rises with each step; fleeing lifts it almost
            // four times as much.
            body.y -= Math.abs(sin(walk)) * step * (state.fleeing ? 0.45f : 0.12f);
        }
        // 共通の休息姿勢を適用した後、キャラ別の姿勢を重ねる。
        CreatureRestPose.apply(rig, state, alive);
        if (rig.kind == CreatureKind.BLUE_EYES) {
            BlueEyesPose.apply(rig, state, alive);
        }
        if (rig.kind == CreatureKind.DARK_MAGICIAN) {
            DarkMagicianPose.apply(rig, state, alive);
        }
        if (rig.kind == CreatureKind.DARK_MAGICIAN_GIRL) {
            DarkMagicianGirlPose.apply(rig, state, alive);
        }
        // Ground rest finishing runs after every per-character apply step, and Dark Magician
        // Girl's finish runs after it. Swimming is finished after both.
        GroundRestPose.finish(rig, state, alive);
        if (rig.kind == CreatureKind.DARK_MAGICIAN_GIRL) {
            DarkMagicianGirlPose.finish(rig, state, alive);
        }
        CreatureRestPose.finishSwimming(rig, state, alive);
        if (rig.kind == CreatureKind.SCAPEGOAT) {
            ScapegoatPose.apply(rig, state, alive);
        }
        // Runs after the pose steps so these kinds end with a neutral head whatever those steps
        // wrote. Unlike the check above, this one guards against a null profile.
        if (rig.kind == CreatureKind.TIME_WIZARD
                || rig.kind.profile() != null && (Set.of("tree", "crystal", "ram", "guardian")
                .contains(rig.kind.profile().anatomy()) || rig.kind.profile().has("tornado"))) {
            head.xRot = head.yRot = head.zRot = 0f;
        }
    }
}
