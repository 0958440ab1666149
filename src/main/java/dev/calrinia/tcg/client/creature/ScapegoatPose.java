/*
 * Applies per-frame changes for the scapegoat variants to an already posed rig. It switches parts
 * on and off by name prefix, flattens and lifts limbs and bobs the body for ghosts, and for the
 * king it calls the cape rebuild. The alive factor scales the bobbing, the wisp swing and the
 * cape's time input.
 */
package dev.calrinia.tcg.client.creature;

import dev.calrinia.tcg.entity.ScapegoatVariant;

import net.minecraft.client.model.geom.ModelPart;

final class ScapegoatPose {
    static void apply(CreatureRig rig, CreatureRenderState state, float alive) {
        ScapegoatVariant variant = ScapegoatVariant.byId(state.colorVariant);
        boolean ghost = variant.ghost(), king = variant == ScapegoatVariant.KING;
        rig.mesh.bones.forEach((name, part) -> {
            // The first matching prefix wins, and parts matching none keep whatever visibility
            // they already have.
            if (name.startsWith("king_")) part.visible = king;
            else if (name.startsWith("lamb_horn_")) part.visible = variant.lamb();
            else if (name.startsWith("sheep_horn_")) part.visible = !king && !variant.lamb();
            else if (name.startsWith("ghost_")) part.visible = ghost;
            else if (name.startsWith("eye_s") || name.startsWith("eyelid_s")) part.visible = !ghost;
            // These edits act on the current values, so they build up from frame to frame unless
            // the parts are reset before each call.
            if (ghost && name.startsWith("limb_")) {
                part.xRot *= .3f;
                part.y -= .7f;
            }
        });
        if (ghost && !state.swimming) {
            // The bob ranges from 0.47 to 0.83 units, times alive, so there is no offset when
            // alive is 0.
            rig.mesh.bones.get("body").y -= (.65f + (float) Math.sin(state.ageInTicks * .09f) * .18f) * alive;
            rig.mesh.bones.get("ghost_wisp").zRot = (float) Math.sin(state.ageInTicks * .13f) * .13f * alive;
        }
        // Multiplying age by alive pins the cape's wind phase when alive is 0, and the speed is
        // capped at 1 before it reaches the cape's wind term.
        if (king) ScapegoatCape.update(rig.mesh, state.ageInTicks * alive, Math.min(1f, state.walkAnimationSpeed));
    }
}
