// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderPipeline;

public final class RenderPipelines {
    public static final RenderPipeline DEBUG_QUADS = new RenderPipeline("debug_quads");
    public static final RenderPipeline GUI_TEXTURED = new RenderPipeline("gui_textured");
}
