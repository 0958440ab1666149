/*
 * Layers procedural motion onto the rig's bones for a staff-carrying creature: a leg-solved walk,
 * hair-strand sway, ribbon and seated adjustments, then a melee swing and a casting pose blended
 * on top. Each effect is multiplied or lerped by alive, so at zero the bones keep their incoming
 * pose. Most blends lerp from whatever the bones already hold, so later steps override earlier
 * ones in proportion to their weight. finish is a separate pass for skirt and staff tweaks while
 * resting.
 */
package dev.calrinia.tcg.client.creature;

import dev.calrinia.tcg.entity.CreatureRestStyle;

import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

final class DarkMagicianGirlPose {
	static void apply(final CreatureRig r, final CreatureRenderState s, final float alive) {
		final float t = s.ageInTicks + s.phase;
		final float pace = Mth.clamp(s.walkAnimationSpeed, 0, 1);
		final float rest = Mth.clamp(s.restAmount, 0, 1);
		final boolean lying = rest > 0 && s.restStyle == CreatureRestStyle.LYING;
		if (!s.swimming)
			walk(r, s, alive, pace, rest);
		for (final var e : r.mesh.bones.entrySet()) {
			final String name = e.getKey();
			// While resting, except when lying, ribbon bones drift toward z = -0.15.
			if (name.startsWith("ribbon_") && rest > 0 && !lying)
				e.getValue().z = Mth.lerp(rest, e.getValue().z, -.15f);
			if (!name.startsWith("tress_"))
				continue;
			final ModelPart p = e.getValue();
			final boolean tip = name.endsWith("_tip");
			final boolean front = name.contains("front");
			final boolean bang = name.contains("bang");
			final String root = tip ? name.substring(0, name.length() - 4) : name;
			// A strand and its tip share a phase taken from the root name's hash masked to 0..15,
			// with the tip lagging 0.65 rad. Amplitude is 0.12 for tips and 0.065 for roots, ×0.35
			// for bangs, up to ×1.85 at full pace, and halved at full rest.
			final float phase = (root.hashCode() & 15) * .31f + (tip ? .65f : 0);
			final float amplitude = (tip ? .12f : .065f) * (bang ? .35f : 1)
					* (1 + pace * .85f) * (1 - rest * .5f);
			p.xRot += (Mth.sin(t * .105f - phase) * amplitude + (s.swimming ? -.15f : -pace * .06f)) * alive;
			p.yRot += (Mth.sin(t * .079f - phase) * amplitude * .85f
					- Mth.clamp(s.yRot * Mth.DEG_TO_RAD, -.7f, .7f) * (tip ? .16f : .08f)) * alive;
			p.zRot += Mth.sin(t * .087f - phase) * amplitude * .55f * alive;
			if (lying && front)
				p.xRot -= rest * (tip ? .55f : .68f) * alive;
		}
		if (!r.baby && s.restStyle == CreatureRestStyle.SIDE_SEATED) {
			final ModelPart support = r.mesh.bones.get("limb_0");
			// Adults seated sideways swing limb_0 out toward 0.44 rad as rest increases.
			support.zRot = Mth.lerp(rest * alive, support.zRot, .44f);
		}
		melee(r, s, alive);
		magic(r, s, alive);
	}

	private static void melee(final CreatureRig r, final CreatureRenderState s, final float alive) {
		// The melee pose applies only for the first 24 ticks of an attack, and never while
		// casting.
		if (s.attackAge < 0 || s.attackAge >= 24 || s.magicAge >= 0)
			return;
		final float age = s.attackAge;
		// The swing smoothsteps from tick 7 to 10, and the weight fades in over 3 ticks and out
		// from 14 to 24. At age 8.5, swing is 0.5, so the chest's y target is lerp(0.5, -0.34,
		// 0.28) = -0.03.
		float swing = Mth.clamp((age - 7) / 3, 0, 1);
		swing = swing * swing * (3 - 2 * swing);
		final float weight = Mth.clamp(age / 3, 0, 1)
				* (1 - Mth.clamp((age - 14) / 10, 0, 1)) * alive;
		angles(r, "chest", weight, .08f, Mth.lerp(swing, -.34f, .28f), 0);
		angles(r, "limb_1", weight, Mth.lerp(swing, -1.65f, -1.0f), Mth.lerp(swing, -.4f, .16f), -.32f);
		angles(r, "lower_1", weight, Mth.lerp(swing, -1.0f, -.58f), 0, 0);
		angles(r, "foot_1", weight, -.24f, 0, 0);
		angles(r, "staff", weight, Mth.lerp(swing, 1.6f, 3.48f), 0, .12f);
		angles(r, "limb_0", weight, -.75f, 0, .4f);
		angles(r, "lower_0", weight, -1.0f, 0, 0);
		r.mesh.bones.get("limb_2").xRot -= weight * .13f;
		r.mesh.bones.get("lower_2").xRot += weight * .22f;
	}

	private static void angles(final CreatureRig r, final String name, final float weight, final float x,
			final float y, final float z) {
		final ModelPart p = r.mesh.bones.get(name);
		p.xRot = Mth.lerp(weight, p.xRot, x);
		p.yRot = Mth.lerp(weight, p.yRot, y);
		p.zRot = Mth.lerp(weight, p.zRot, z);
	}

	private static void magic(final CreatureRig r, final CreatureRenderState s, final float alive) {
		// While casting, the weight ramps up over 12 ticks of magicAge. After release it holds
		// until tick 5, then falls to zero by tick 12, and is smoothstepped. Release ages of 12 or
		// more give zero.
		float w = s.magicAge >= 0 ? Mth.clamp(s.magicAge / 12, 0, 1)
				: s.magicReleaseAge < 12 ? 1 - Mth.clamp((s.magicReleaseAge - 5) / 7, 0, 1) : 0;
		w = w * w * (3 - 2 * w) * alive;
		if (w <= 0)
			return;
		final Map<String, ModelPart> b = r.mesh.bones;
		final ModelPart body = b.get("body");
		final ModelPart chest = b.get("chest");
		// Resets the torso's height, rotation and chest scale toward neutral, so the casting pose
		// does not inherit walk bob or rest squash.
		body.y = Mth.lerp(w, body.y, body.getInitialPose().y());
		angles(r, "body", w, 0, 0, 0);
		angles(r, "chest", w, 0, 0, 0);
		chest.xScale = Mth.lerp(w, chest.xScale, 1);
		chest.yScale = Mth.lerp(w, chest.yScale, 1);
		chest.zScale = Mth.lerp(w, chest.zScale, 1);
		angles(r, "limb_1", w, -1.05f, 0, -.32f);
		angles(r, "lower_1", w, -.55f, 0, 0);
		angles(r, "foot_1", w, -.25f, 0, 0);
		angles(r, "staff", w, 3.42f, 0, .12f);
		angles(r, "limb_0", w, -.9f, -.18f, .48f);
		angles(r, "lower_0", w, -.65f, 0, 0);
		angles(r, "foot_0", w, -.2f, 0, .18f);
		for (int i = 0; i < 4; i++)
			b.get("finger_0_" + i).xRot -= w * .32f;
	}

	private static void walk(final CreatureRig r, final CreatureRenderState s, final float alive, final float pace,
			final float rest) {
		// The walk is at full weight from pace 0.5 upward and is cancelled by rest.
		final float weight = Mth.clamp(pace * 2, 0, 1) * (1 - rest) * alive;
		if (weight <= 0)
			return;
		final float step = s.walkAnimationPos * .8f;
		final float travel = Mth.clamp(pace * 1.6f, 0, 1);
		final float compression = r.baby ? .36f : .65f;
		final ModelPart body = r.mesh.bones.get("body");
		// The body sinks by compression and bobs back up by |sin step| in proportion to pace.
		body.y += weight * (compression - Math.abs(Mth.sin(step)) * pace * .45f * alive);
		for (int i = 2; i < 4; i++) {
			final ModelPart thigh = r.mesh.bones.get("limb_" + i);
			final ModelPart shin = r.mesh.bones.get("lower_" + i);
			final ModelPart foot = r.mesh.bones.get("foot_" + i);
			// Legs 2 and 3 move half a cycle apart. swing is positive only in the lifting half of
			// the step.
			final float phase = step + (i == 2 ? 0 : Mth.PI);
			final float swing = Math.max(0, -Mth.sin(phase));
			final float upper = shin.getInitialPose().y();
			final float lower = foot.getInitialPose().y();
			// The foot target moves up to 4 units forward and back (2.2 for a baby), scaled by
			// travel. Its height is the leg length, taken from the shin and foot rest offsets,
			// minus the crouch and the lift.
			final float z = -Mth.cos(phase) * (r.baby ? 2.2f : 4.0f) * travel;
			final float y = upper + lower - compression - (float) Math.pow(swing, 1.25) * (r.baby ? 1.7f : 3.1f)
					* travel;
			// two-bone leg solve: knee from the law of cosines, hip aims the chain at the foot target
			final float knee = (float) Math.acos(Mth.clamp((y * y + z * z - upper * upper - lower * lower)
					/ (2 * upper * lower), -.99f, .999f));
			final float hip = (float) Math.atan2(z, y)
					- (float) Math.atan2(lower * Mth.sin(knee), upper + lower * Mth.cos(knee));
			thigh.xRot = Mth.lerp(weight, thigh.xRot, hip);
			shin.xRot = Mth.lerp(weight, shin.xRot, knee);
			// The foot counter-rotates hip plus knee to stay level, tipping a little while lifted.
			foot.xRot = Mth.lerp(weight, foot.xRot, -hip - knee - swing * .12f);
		}
	}

	static void finish(final CreatureRig r, final CreatureRenderState s, final float alive) {
		final float rest = Mth.clamp(s.restAmount, 0, 1) * alive;
		if (r.baby && s.restStyle == CreatureRestStyle.LYING && !s.swimming)
			r.mesh.bones.get("skirt").xRot += rest * .12f;
		if (!r.baby && s.restStyle == CreatureRestStyle.CROSS_LEGGED && !s.swimming)
			r.mesh.bones.get("skirt").y -= rest * .35f;
		final ModelPart staff = r.mesh.bones.get("staff");
		// In every rest style except lying, the staff is tilted toward fixed angles as rest
		// increases.
		if (rest > 0 && s.restStyle != CreatureRestStyle.LYING && !s.swimming) {
			staff.xRot = Mth.lerp(rest, staff.xRot, .12f);
			staff.zRot = Mth.lerp(rest, staff.zRot, -1.43079644f);
		}
	}

	private DarkMagicianGirlPose() {
	}
}
