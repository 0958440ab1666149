/*
 * Holds separate adult and baby rigs for one kind, whose mesh roots are named children of an empty
 * root given to EntityModel. Each frame setupAnim shows only the rig matching the baby flag and
 * animates only that rig.
 */
package dev.calrinia.tcg.client.creature;

import dev.calrinia.tcg.entity.CreatureKind;

import java.util.List;
import java.util.Map;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;

/** Separate adult and baby rigs for one creature kind; only the one matching the state is shown. */
public final class CreatureModel extends EntityModel<CreatureRenderState> {
    public final CreatureRig adult;
    public final CreatureRig baby;

    public CreatureModel(CreatureKind kind) {
        this(new CreatureRig(kind, false), new CreatureRig(kind, true));
    }

    private CreatureModel(CreatureRig adult, CreatureRig baby) {
        super(new ModelPart(List.of(), Map.of("adult", adult.mesh.root, "baby", baby.mesh.root)));
        this.adult = adult;
        this.baby = baby;
    }

    @Override
    public void setupAnim(CreatureRenderState state) {
        super.setupAnim(state);
        // Both rigs hang under the same root, so hiding one prevents both from drawing at once.
        adult.mesh.root.visible = !state.isBaby;
        baby.mesh.root.visible = state.isBaby;
        CreatureAnimator.animate(state.isBaby ? baby : adult, state);
    }
}
