// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.client.renderer.entity.state;

public class LivingEntityRenderState extends EntityRenderState {
    public float bodyRot, yRot, xRot, deathTime, walkAnimationPos, walkAnimationSpeed;
    public float scale = 1, ageScale = 1;
    public boolean isBaby;
}
