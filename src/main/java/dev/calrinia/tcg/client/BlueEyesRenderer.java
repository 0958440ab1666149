/*
 * Draws BlueEyesDragon entities using a BlueEyesModel baked straight from BlueEyesModel.layer()
 * and a single fixed texture in the mod's namespace. Because the render state is a plain
 * LivingEntityRenderState, the model receives only the generic living-entity fields.
 */
package dev.calrinia.tcg.client;

import dev.calrinia.tcg.CalriniaTcg;
import dev.calrinia.tcg.entity.BlueEyesDragon;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;

/** Renders {@link BlueEyesDragon} with its custom {@link BlueEyesModel} and texture. */
public final class BlueEyesRenderer
        extends MobRenderer<BlueEyesDragon, LivingEntityRenderState, BlueEyesModel> {

    /** @param context the registration context supplying renderer builders. */
    public BlueEyesRenderer(final EntityRendererProvider.Context context) {
        // The last argument is the shadow radius.
        super(context, new BlueEyesModel(BlueEyesModel.layer().bakeRoot()), 1.2f);
    }

    /** {@inheritDoc} */
    @Override
    public Identifier getTextureLocation(final LivingEntityRenderState state) {
        return CalriniaTcg.id("textures/entity/blue_eyes_white_dragon.png");
    }

    /** {@inheritDoc} */
    @Override
    public LivingEntityRenderState createRenderState() {
        return new LivingEntityRenderState();
    }
}
