// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.EntityRenderState;

public abstract class EntityModel<S extends EntityRenderState> {
    protected final ModelPart root;

    protected EntityModel(ModelPart root) { this.root = root; }

    /** Puts every part back to its initial pose; subclasses animate from there. */
    public void setupAnim(S state) { root.getAllParts().forEach(ModelPart::resetPose); }
}
