// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package com.mojang.blaze3d.pipeline;

public record RenderPipeline(String name) { }
