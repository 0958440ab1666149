// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.client.renderer.block;

import net.minecraft.client.resources.model.sprite.Material;

public final class FluidModel {
    /** Still and flowing sprites, an optional overlay and an optional tint (the mod passes none). */
    public record Unbaked(Material stillMaterial, Material flowingMaterial, Material overlayMaterial, Object tint) { }
}
