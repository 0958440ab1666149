// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.rendertype.RenderType;

/** Where renderers hand their geometry; the host's collector draws it, a test's may read it. */
@FunctionalInterface
public interface SubmitNodeCollector {
    void submitCustomGeometry(PoseStack pose, RenderType type, CustomGeometryRenderer renderer);

    @FunctionalInterface
    interface CustomGeometryRenderer { void render(PoseStack.Pose pose, VertexConsumer buffer); }
}
