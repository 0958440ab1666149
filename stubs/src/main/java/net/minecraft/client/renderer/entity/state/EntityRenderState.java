// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.client.renderer.entity.state;

public class EntityRenderState {
    public double x, y, z;
    public float ageInTicks;
    public boolean isInvisible;
}
