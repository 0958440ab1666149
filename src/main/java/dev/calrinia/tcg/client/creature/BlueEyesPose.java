/*
 * Adjusts an already-posed Blue-Eyes rig. Wings and tips blend from their current rotation toward
 * a folded pose by the larger of ground fold and rest. While charging, and in the firing window
 * below beam age 12, the head, jaw, neck, chest and body are aimed by a ramp.
 */
package dev.calrinia.tcg.client.creature;

import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

final class BlueEyesPose {
    /** Folds the wings when grounded or resting, and aims head, jaw and neck while charging or firing. */
    static void apply(CreatureRig rig, CreatureRenderState s, float alive) {
        float relax = Math.max(s.groundFold, s.restAmount);
        Map<String, ModelPart> b = rig.mesh.bones;
        for (int side : new int[]{-1, 1}) {
            ModelPart wing = b.get("wing_" + side), tip = b.get("wingtip_" + side);
            wing.xRot = Mth.lerp(relax, wing.xRot, -0.55f);
            wing.yRot = Mth.lerp(relax, wing.yRot, -side * 1.18f);
            wing.zRot = Mth.lerp(relax, wing.zRot, -side * 0.07f);
            // Scales blend from 1, not from the current value, so any earlier scale is
            // overwritten.
            wing.xScale = Mth.lerp(relax, 1f, 0.75f);
            wing.zScale = Mth.lerp(relax, 1f, 0.65f);
            tip.xRot = Mth.lerp(relax, tip.xRot, -0.5f);
            tip.yRot = Mth.lerp(relax, tip.yRot, -side * 0.2f);
            tip.zRot = Mth.lerp(relax, tip.zRot, -side * 0.04f);
            tip.xScale = Mth.lerp(relax, 1f, 0.88f);
            tip.zScale = Mth.lerp(relax, 1f, 0.8f);
        }
        // Ground fold 1 with rest 0 shifts the body by 2.5; full rest cancels the shift.
        b.get("body").y += relax * (1f - s.restAmount) * 2.5f;
        if (s.chargeAge >= 0 || s.beamAge < 12f) {
            // The ramp reaches 1 over 25 charge ticks (10 gives 0.4) and holds at 1 while firing.
            float ramp = s.chargeAge >= 0 ? Mth.clamp(s.chargeAge / 25f, 0f, 1f) : 1f;
            ModelPart head = b.get("head");
            // Yaw and roll fade out as the ramp nears 1, leaving only pitch.
            head.yRot *= 1f - ramp;
            head.zRot *= 1f - ramp;
            // Breath pitch is clamped to the range -0.75 to 0.65, negated, then tilted a further
            // 0.12.
            head.xRot = Mth.lerp(ramp, head.xRot,
                    -Mth.clamp(s.breathPitch, -0.75f, 0.65f) - 0.12f);
            // The jaw opens to 0.75 during the beam and to 0.6 while charging.
            b.get("jaw").xRot = Mth.lerp(ramp, b.get("jaw").xRot, 0.6f + (s.beamAge < 12f ? 0.15f : 0));
            for (int i = 0; i < 4; i++)
                b.get("neck_" + i).xRot = Mth.lerp(ramp, b.get("neck_" + i).xRot, 0.035f);
            b.get("chest").xRot -= ramp * 0.06f;
            b.get("body").xRot -= ramp * 0.045f;
        }
    }

    private BlueEyesPose() {}
}
