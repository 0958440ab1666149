/*
 * Holds the cast timing constants and rebuilds each caster model's right arm and staff pose as a
 * matrix chain to find the staff tip. Each muzzle method rotates by body yaw and applies the model
 * flip and scale. It then walks down through leg and body height, shoulder, arm, elbow, hand and
 * staff rotations, and transforms a fixed point in staff space. Baby variants use shorter part
 * lengths and a 0.58 shrink. The result is an offset from the entity's feet, which the caller adds
 * to its position.
 */
package dev.calrinia.tcg.entity;

import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class DarkMagicCasting {

    /**
     * Ticks from the start of a charge until castAge allows the bolt to fire.
     */
    public static final int CHARGE_TICKS = 36;
    /**
     * Ticks after a release during which the caster neither turns, melees nor walks.
     */
    public static final int RECOVERY_TICKS = 12;
    /**
     * Ticks after a release before a new charge may begin.
     */
    public static final int COOLDOWN_TICKS = 55;

    // Right arm and staff pose angles (radians) used to locate the projectile muzzle.
    public static final float ARM_X = -1.05F;
    public static final float ARM_Z = -0.32F;
    public static final float ELBOW_X = -0.55F;
    public static final float HAND_X = -0.25F;
    public static final float STAFF_X = 3.42F;
    public static final float STAFF_Z = 0.12F;

    /**
     * Part lengths are in model pixels and are divided by 16 to convert them to blocks.
     */
    public static Vec3 muzzle(boolean baby, float bodyYaw, float entityScale) {
        float legHeight = baby ? 6.2F : 10.2F;
        float bodyHeight = baby ? 9.4F : 13.2F;
        float armLength = baby ? 4.7F : 6.5F;
        float forearmLength = baby ? 4.0F : 6.0F;
        float shrink = baby ? 0.58F : 1.0F;
        // Example: an adult at entity scale 1 gives 0.74, and a baby gives 0.74 × 0.58 = 0.4292.
        float modelScale = 0.74F * shrink * entityScale;

        // Each call post-multiplies, so the operations listed last act on the point first; the
        // negative x and y scale mirrors the flip applied when entity models are rendered.
        Matrix4f matrix = new Matrix4f()
            .rotateY((float) Math.toRadians(180.0F - bodyYaw))
            .scale(-modelScale, -modelScale, modelScale)
            .translate(0.0F, -1.501F, 0.0F)
            .translate(0.0F, 1.5F, 0.0F)
            .translate(0.0F, (-2.0F * legHeight - 0.6F) / 16.0F, 0.0F)
            .translate(0.0F, -bodyHeight / 16.0F, 0.0F)
            .translate(0.3F, 1.35F / 16.0F, 0.0F)
            .rotateZYX(ARM_Z, 0.0F, ARM_X)
            .translate(0.0F, (armLength - 0.12F) / 16.0F, 0.0F)
            .rotateX(ELBOW_X)
            .translate(0.0F, forearmLength / 16.0F, 0.0F)
            .rotateX(HAND_X)
            .translate(0.0F, 0.95F / 16.0F, -1.5F / 16.0F)
            .rotateZYX(STAFF_Z, 0.0F, STAFF_X)
            .scale(baby ? 0.76F : 1.0F);
        // The orb's position in staff space, carried back through the whole pose into
        // world-aligned blocks.
        Vector3f orb = matrix.transformPosition(-0.03125F, -23.65F / 16.0F, -0.37F / 16.0F, new Vector3f());
        return new Vec3(orb.x, orb.y, orb.z);
    }

    /**
     * Uses the same joint angles as muzzle, but with the second model's dimensions and shoulder
     * offset; the baby size is applied to the tip distance (0.72) rather than as a final scale.
     */
    public static Vec3 girlMuzzle(boolean baby, float bodyYaw, float entityScale) {
        float legHeight = baby ? 5.4F : 10.0F;
        float bodyHeight = baby ? 8.5F : 10.0F;
        float armLength = baby ? 4.25F : 5.65F;
        float forearmLength = baby ? 3.5F : 5.05F;
        float shrink = baby ? 0.58F : 1.0F;
        // Example: 0.7 for an adult at scale 1, and 0.7 × 0.58 = 0.406 for a baby.
        float modelScale = 0.7F * shrink * entityScale;

        Matrix4f matrix = new Matrix4f()
            .rotateY((float) Math.toRadians(180.0F - bodyYaw))
            .scale(-modelScale, -modelScale, modelScale)
            .translate(0.0F, -1.501F, 0.0F)
            .translate(0.0F, 1.5F, 0.0F)
            .translate(0.0F, (-2.0F * legHeight - 0.9F) / 16.0F, 0.0F)
            .translate(0.0F, -bodyHeight / 16.0F, 0.0F)
            .translate((baby ? 4.55F : 4.05F) / 16.0F, 1.3F / 16.0F, 0.0F)
            .rotateZYX(ARM_Z, 0.0F, ARM_X)
            .translate(0.02F, (armLength - 0.15F) / 16.0F, 0.0F)
            .rotateX(ELBOW_X)
            .translate(0.0F, (forearmLength - 0.05F) / 16.0F, 0.0F)
            .rotateX(HAND_X)
            .translate(0.0F, 0.92F / 16.0F, -0.82F / 16.0F)
            .rotateZYX(STAFF_Z, 0.0F, STAFF_X);
        // Staff tip in the staff's local space.
        Vector3f orb = matrix.transformPosition(0.12F / 16.0F, -12.2F * (baby ? 0.72F : 1.0F) / 16.0F, 0.0F, new Vector3f());
        return new Vec3(orb.x, orb.y, orb.z);
    }

    /**
     * Only static members, so it is never instantiated.
     */
    private DarkMagicCasting() {}
}
