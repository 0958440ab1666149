// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.client.renderer.rendertype;

import com.mojang.blaze3d.pipeline.RenderPipeline;

public record RenderSetup(RenderPipeline pipeline, boolean sortOnUpload) {
    public static Builder builder(RenderPipeline pipeline) { return new Builder(pipeline); }

    public static final class Builder {
        private final RenderPipeline pipeline;
        private boolean sort;

        Builder(RenderPipeline pipeline) { this.pipeline = pipeline; }

        public Builder sortOnUpload() { sort = true; return this; }

        public RenderSetup createRenderSetup() { return new RenderSetup(pipeline, sort); }
    }
}
