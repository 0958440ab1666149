// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

public abstract class EntityRenderer<T extends Entity, S extends EntityRenderState> {
    protected EntityRenderer(EntityRendererProvider.Context context) { }

    public abstract S createRenderState();

    public final S createRenderState(T entity, float partial) {
        S state = createRenderState();
        extractRenderState(entity, state, partial);
        return state;
    }

    /**
     * Fills only position, age and invisibility; the real method also sets further fields such as
     * light and name tag.
     */
    public void extractRenderState(T entity, S state, float partial) {
        state.x = entity.getX();
        state.y = entity.getY();
        state.z = entity.getZ();
        state.ageInTicks = entity.tickCount + partial;
        state.isInvisible = entity.isInvisible();
    }

    /** Draws nothing. */
    public void submit(S state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) { }

    protected AABB getBoundingBoxForCulling(T entity) { return entity.getBoundingBox(); }
}
