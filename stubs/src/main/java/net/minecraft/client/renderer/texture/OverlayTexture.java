// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    public static final int NO_OVERLAY = 655360;
}
