// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.client.renderer.feature;

public class ModelFeatureRenderer {
    public record CrumblingOverlay(int progress) { }
}
