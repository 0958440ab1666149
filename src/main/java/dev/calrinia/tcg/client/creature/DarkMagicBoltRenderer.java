/*
 * Draws a dark-magic bolt entity on the client. Each frame it copies the bolt's impact progress,
 * velocity and pink flag into a render state, then passes that state to the shared magic-orb
 * drawing routine. The culling box is widened so the glow and tail stay visible near the edge of
 * view.
 */
package dev.calrinia.tcg.client.creature;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.calrinia.tcg.entity.DarkMagicBolt;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class DarkMagicBoltRenderer extends EntityRenderer<DarkMagicBolt, DarkMagicBoltRenderer.State> {
	public static final class State extends EntityRenderState {
		public float impact;
		public boolean pink;
		public Vec3 velocity = Vec3.ZERO;
	}

	public DarkMagicBoltRenderer(final EntityRendererProvider.Context context) {
		super(context);
	}

	@Override
	public State createRenderState() {
		return new State();
	}

	@Override
	public void extractRenderState(final DarkMagicBolt entity, final State state, final float partialTick) {
		super.extractRenderState(entity, state, partialTick);
		// Read with partialTick so the burst grows smoothly between ticks. DarkMagicEffects treats
		// a negative value as not yet hit, and only then draws the tail along the velocity.
		state.impact = entity.impactAge(partialTick);
		state.velocity = entity.getDeltaMovement();
		state.pink = entity.pinkMagic();
	}

	@Override
	public void submit(final State state, final PoseStack pose, final SubmitNodeCollector collector,
			final CameraRenderState camera) {
		super.submit(state, pose, collector, camera);
		// The origin is zero relative to the pose the renderer was given, and 0.32 is the bolt's
		// fixed orb radius.
		DarkMagicEffects.submit(pose, collector, Vec3.ZERO, state.velocity, state.ageInTicks, 0.32, state.impact,
				state.pink);
	}

	@Override
	protected AABB getBoundingBoxForCulling(final DarkMagicBolt entity) {
		// Two blocks of padding on every side covers the tail, which reaches 1.8 behind the bolt,
		// and the 1.2× outer shell.
		return super.getBoundingBoxForCulling(entity).inflate(2.0);
	}
}
