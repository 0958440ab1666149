/*
 * Per-frame snapshot filled by CreatureRenderer.extractRenderState and read by the model and
 * effects. Timers default to 1000 or -1 as inactive values: the renderer draws effects only when
 * magicAge or chargeAge is at least 0, or beamAge is below 12.
 */
package dev.calrinia.tcg.client.creature;

import dev.calrinia.tcg.entity.CreatureRestStyle;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.phys.Vec3;

public final class CreatureRenderState extends LivingEntityRenderState {
    public float attackAge = 1000.0f;
    public float roarAge = 1000.0f;
    public float hurtAge = 1000.0f;
    public float flightSpeed;
    public float bank;
    public float phase;
    public int colorVariant;
    public float restAmount;
    public CreatureRestStyle restStyle = CreatureRestStyle.SETTLED;
    public boolean swimming;
    public boolean fleeing;
    /**
     * Default used until extractRenderState copies the entity's water fluid height.
     */
    public float swimWaterHeight = 0.35f;
    public float groundFold;
    public float chargeAge = -1.0f;
    public float beamAge = 1000.0f;
    public float breathPitch;
    public float magicAge = -1.0f;
    /** Release timer; stays large when no release is active. */
    public float magicReleaseAge = 1000.0f;
    /** Beam end point, relative to this creature's render origin. */
    public Vec3 beamEnd = Vec3.ZERO;
}
