/*
 * Builds translucent magic orbs from raw quads: three nested spheres, nine wobbling lightning arcs
 * and, for a moving orb before impact, a fading tail. Orbs are drawn either for a projectile or
 * for the charge gathering at a creature's staff tip. muzzle finds that tip by replaying the
 * model's transform chain on a fresh pose stack. Colours come in a purple set drawn with the
 * lightning render type or a pink set with its own type.
 */
package dev.calrinia.tcg.client.creature;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.calrinia.tcg.entity.CreatureKind;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class DarkMagicEffects {
	/**
	 * Uses the debug-quad pipeline, sorted on upload so the overlapping translucent shells blend
	 * in order.
	 */
	private static final RenderType PINK_MAGIC = RenderType.create("yugiohtcg_pink_magic",
			RenderSetup.builder(RenderPipelines.DEBUG_QUADS).sortOnUpload().createRenderSetup());

	/**
	 * Applies entity scale, yaw, the mirrored model scale and the -1.501 vertical offset, then
	 * each bone from root down the arm to staff_tip. It returns where the tip's origin lands,
	 * relative to the entity. Every listed bone must exist in the mesh.
	 */
	public static Vec3 muzzle(final CreatureRenderState s, final CreatureRig rig) {
		final PoseStack p = new PoseStack();
		p.scale(s.scale, s.scale, s.scale);
		p.mulPose(Axis.YP.rotationDegrees(180 - s.bodyRot));
		final float scale = CreatureRenderer.modelScale(rig.kind, s.ageScale);
		p.scale(-scale, -scale, scale);
		p.translate(0, -1.501, 0);
		for (final String name : new String[] { "root", "body", "chest", "limb_1", "lower_1", "foot_1",
				"staff", "staff_tip" })
			rig.mesh.bones.get(name).translateAndRotate(p);
		return new Vec3(p.last().pose().transformPosition(0, 0, 0, new Vector3f()));
	}

	public static void charge(
			final CreatureRenderState s,
			final CreatureRig rig,
			final PoseStack p,
			final SubmitNodeCollector c) {
		// The charge grows linearly to full over 36 ticks; at 18 ticks amount is 0.5, giving
		// radius (0.06 + 0.115) × ageScale. Impact -1 keeps the orb un-burst, and zero velocity
		// means no tail.
		final float amount = Math.min(1, s.magicAge / 36f);
		final Vec3 origin = muzzle(s, rig);
		submit(p, c, origin, Vec3.ZERO, s.ageInTicks, (.06 + amount * .23) * s.ageScale, -1,
				rig.kind == CreatureKind.DARK_MAGICIAN_GIRL);
	}

	public static void submit(final PoseStack p, final SubmitNodeCollector c, final Vec3 origin,
			final Vec3 velocity, final float time, final double radius, final float impact) {
		submit(p, c, origin, velocity, time, radius, impact, false);
	}

	public static void submit(final PoseStack p, final SubmitNodeCollector c, final Vec3 origin,
			final Vec3 velocity, final float time, final double radius, final float impact, final boolean pink) {
		c.submitCustomGeometry(p, pink ? PINK_MAGIC : RenderTypes.lightning(), (matrix, b) -> {
			// Once impact is zero or more, the orb swells 32% per unit and fades linearly to
			// nothing at 10. For example, impact 5 gives size 1.6 × radius and fade 0.5, so the
			// outer shell's alpha is (int)(65 × 0.5) = 32.
			final double size = impact >= 0 ? radius * (1 + impact * .32) : radius;
			final float fade = impact >= 0 ? Math.max(0, 1 - impact / 10) : 1;
			sphere(matrix, b, origin, size * 1.2, (int) (65 * fade) << 24
					| (pink ? 0xff369e : 0xa928ef), time * .03);
			sphere(matrix, b, origin, size * .73, (int) (245 * fade) << 24
					| (pink ? 0xff95cf : 0x160428), -time * .025);
			sphere(matrix, b, origin, size * .30, (int) (250 * fade) << 24
					| (pink ? 0xffedf9 : 0xd6eaff), time * .07);
			// Nine arcs are spread 2.399 radians apart and turn slowly with time. Each arc has
			// five segments, starting at 0.45 × size and stepping out 0.24 × size.
			for (int i = 0; i < 9; i++) {
				final double angle = i * 2.399 + time * .025;
				final double elevation = Math.sin(i * 4.19) * .8;
				Vec3 direction = new Vec3(Math.cos(angle), elevation, Math.sin(angle)).normalize();
				Vec3 prev = origin.add(direction.scale(size * .45));
				for (int j = 1; j <= 5; j++) {
					final double length = size * (.45 + j * .24);
					final double wobble = Math.sin(time * .65 + i * 7 + j * 2.3) * size * .24;
					// (-dz, dx) is horizontal and perpendicular to the arc's direction, so the
					// wobble bends the arc sideways rather than lengthening it.
					final Vec3 next = origin.add(direction.scale(length)).add(-direction.z * wobble,
							Math.cos(i + j + time) * size * .09, direction.x * wobble);
					// Width follows the base radius, not the swollen size, so arcs do not thicken
					// during impact. Even and odd arcs alternate colour.
					line(matrix, b, prev, next, .009 + .012 * radius, (int) (230 * fade) << 24
							| (pink ? (i % 2 == 0 ? 0xff71ba : 0xffe9f8) : (i % 2 == 0 ? 0xc35dff : 0x78cfff)));
					prev = next;
				}
			}
			// The tail is drawn only before impact and when speed exceeds 0.1. It is six spheres
			// spread over 1.8 blocks behind the orb, each 13% smaller and dimmer than the last;
			// the sixth has radius 0.22 × radius.
			if (impact < 0 && velocity.lengthSqr() > 1e-2) {
				final Vec3 tail = velocity.normalize().scale(-1.8);
				for (int i = 1; i <= 6; i++)
					sphere(matrix, b, origin.add(tail.scale(i / 6.0)), radius * (1 - i * .13),
							(int) (85 * (1 - i / 7.0)) << 24
									| (pink ? 0xff4bae : 0x8d26cf),
							time * .06 + i);
			}
		});
	}

	private static void vertex(final PoseStack.Pose p, final VertexConsumer b, final Vec3 v, final int color) {
		b.addVertex(p, (float) v.x, (float) v.y, (float) v.z).setColor(color);
	}

	/**
	 * Draws two quads at right angles along the segment, each reaching width on both sides, so the
	 * line shows from any angle. The helper axis switches to x when the segment is nearly
	 * vertical, because crossing with a parallel axis would give zero.
	 */
	private static void line(final PoseStack.Pose p, final VertexConsumer b, final Vec3 a, final Vec3 z,
			final double width, final int color) {
		final Vec3 d = z.subtract(a).normalize();
		final Vec3 u = d.cross(Math.abs(d.y) < .9 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0)).normalize().scale(width);
		final Vec3 v = d.cross(u);
		for (final Vec3 q : new Vec3[] { u, v }) {
			vertex(p, b, a.add(q), color);
			vertex(p, b, a.subtract(q), color);
			vertex(p, b, z.subtract(q), color);
			vertex(p, b, z.add(q), color);
		}
	}

	/**
	 * Builds 6 rows × 12 columns of quads in π/6 steps, covering the polar angle 0..π and a full
	 * turn around. That is 72 quads and 288 vertices; rotation spins the grid about the vertical
	 * axis.
	 */
	private static void sphere(final PoseStack.Pose p, final VertexConsumer b, final Vec3 origin,
			final double radius, final int color, final double rotation) {
		for (int row = 0; row < 6; row++)
			for (int col = 0; col < 12; col++)
				for (final int[] k : new int[][] { { col, row }, { col + 1, row }, { col + 1, row + 1 },
						{ col, row + 1 } }) {
					final double a = k[0] * Math.PI / 6 + rotation;
					final double e = k[1] * Math.PI / 6;
					vertex(p, b, origin.add(Math.cos(a) * Math.sin(e) * radius, Math.cos(e) * radius,
							Math.sin(a) * Math.sin(e) * radius), color);
				}
	}

	private DarkMagicEffects() {
	}
}
