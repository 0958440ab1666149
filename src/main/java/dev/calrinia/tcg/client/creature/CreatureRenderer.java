/*
 * Renders each creature kind with a CreatureModel. extractRenderState copies timers, motion and
 * kind-specific data from the entity into a CreatureRenderState. submit draws the model, then for
 * the magician and Blue-Eyes kinds poses the visible rig again and adds charge or beam effects.
 * Culling bounds and scale depend on the kind, and register() binds renderers to every creature
 * type.
 */
package dev.calrinia.tcg.client.creature;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.calrinia.tcg.CalriniaTcg;
import dev.calrinia.tcg.entity.BlueEyesDragon;
import dev.calrinia.tcg.entity.CreatureKind;
import dev.calrinia.tcg.entity.DuelCreature;
import dev.calrinia.tcg.entity.ModCreatures;
import dev.calrinia.tcg.entity.ScapegoatEntity;
import dev.calrinia.tcg.entity.StaffMagicCaster;

import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class CreatureRenderer<T extends DuelCreature> extends MobRenderer<T, CreatureRenderState, CreatureModel> {
    private final CreatureKind kind;

    public CreatureRenderer(EntityRendererProvider.Context context, CreatureKind kind) {
        // The shadow radius is 40% of the kind's width.
        super(context, new CreatureModel(kind), kind.width * 0.40f);
        this.kind = kind;
        // Scapegoat materials are registered when the renderer is built, before getTextureLocation
        // asks for a variant texture.
        if (kind == CreatureKind.SCAPEGOAT) ScapegoatMaterials.register();
    }

    @Override
    public Identifier getTextureLocation(CreatureRenderState state) {
        return kind == CreatureKind.SCAPEGOAT
            ? ScapegoatMaterials.texture(state.colorVariant)
            : CalriniaTcg.id("textures/entity/creatures/" + kind.id + ".png");
    }

    @Override public CreatureRenderState createRenderState() { return new CreatureRenderState(); }

    @Override
    public void extractRenderState(T entity, CreatureRenderState state, float partial) {
        super.extractRenderState(entity, state, partial);
        state.attackAge = entity.attackAge(partial);
        state.roarAge = entity.roarAge(partial);
        // Counts up from 0 as hurtTime falls; for example, hurtDuration 10, hurtTime 10 and
        // partial 0.5 give 0.5, and not being hurt gives the inactive 1000.
        state.hurtAge = entity.hurtTime > 0 ? entity.hurtDuration - entity.hurtTime + partial : 1000.0f;
        // Three times the speed, capped at 1, so 0.2 blocks per tick gives 0.6.
        state.flightSpeed = (float) Math.min(1.0, entity.getDeltaMovement().length() * 3.0);
        // Wrapping keeps a turn across ±180° small, so a 10° yaw change this tick gives a bank of
        // 0.3.
        state.bank = Mth.wrapDegrees(entity.getYRot() - entity.yRotO) * 0.03f;
        // The mask makes the hash non-negative, so every entity gets a fixed phase from 0 to 99.
        state.phase = (entity.getUUID().hashCode() & 0x7fff) % 100;
        state.colorVariant = entity.colorVariant();
        state.fleeing = entity instanceof ScapegoatEntity goat && goat.fleeing();
        state.restAmount = entity.restAmount(partial);
        state.restStyle = entity.restStyle();
        state.swimming = entity.isInWater() && !entity.onGround();
        state.swimWaterHeight = (float) entity.getFluidHeight(FluidTags.WATER);
        // Only casters overwrite the magic timers; other entities keep whatever values the state
        // already holds.
        if (entity instanceof StaffMagicCaster mage) {
            state.magicAge = mage.castAge(partial);
            state.magicReleaseAge = mage.releaseAge(partial);
        }
        if (entity instanceof BlueEyesDragon dragon) {
            state.groundFold = dragon.groundFold(partial);
            state.chargeAge = dragon.chargeAge(partial);
            state.beamAge = dragon.beamAge(partial);
            state.beamEnd = dragon.beamEnd().subtract(state.x, state.y, state.z);
            Vec3 aim = dragon.breathAim().subtract(dragon.mouthPosition());
            // Pitch in radians from the mouth toward the aim point, as rise over horizontal
            // distance.
            state.breathPitch = (float) Math.atan2(aim.y, aim.horizontalDistance());
        }
    }

    @Override
    public void submit(CreatureRenderState state, PoseStack pose, SubmitNodeCollector collector,
                       CameraRenderState camera) {
        super.submit(state, pose, collector, camera);
        if ((kind == CreatureKind.DARK_MAGICIAN || kind == CreatureKind.DARK_MAGICIAN_GIRL)
            && !state.isInvisible && state.deathTime <= 0f && state.magicAge >= 0f) {
            // Posing again leaves the visible rig's bones matching this state when the effect code
            // reads them.
            model.setupAnim(state);
            DarkMagicEffects.charge(state, state.isBaby
                ? model.baby : model.adult, pose, collector);
        }
        if (kind == CreatureKind.BLUE_EYES && !state.isInvisible && state.deathTime <= 0f
            && (state.chargeAge >= 0f || state.beamAge < 12f)) {
            model.setupAnim(state);
            BlueEyesEffects.submit(state, state.isBaby
                ? model.baby : model.adult, pose, collector);
        }
    }

    @Override
    protected AABB getBoundingBoxForCulling(T entity) {
        AABB hitbox = super.getBoundingBoxForCulling(entity);
        // While the beam is active, the culling box grows to cover the mouth-to-end segment plus 2
        // blocks, so the beam is not culled with the body.
        if (entity instanceof BlueEyesDragon dragon && dragon.beamAge(0f) < 12f) {
            return hitbox.minmax(new AABB(dragon.mouthPosition(), dragon.beamEnd())).inflate(2.0);
        }
        return hitbox.inflate(kind == CreatureKind.BLUE_EYES ? 3.0 : 0.0);
    }

    @Override
    protected void scale(CreatureRenderState state, PoseStack pose) {
        float scale = modelScale(kind, state.ageScale);
        pose.scale(scale, scale, scale);
    }

    /**
     * For example, an adult DARK_MAGICIAN with ageScale 1 gets 0.74, and an ageScale of 0.5 would
     * give 0.37.
     */
    public static float modelScale(CreatureKind kind, float ageScale) {
        float creatureScale = switch (kind) {
            case DARK_MAGICIAN -> .74f;
            case DARK_MAGICIAN_GIRL -> .70f;
            case AVIAN -> .80f;
            case RED_EYES, THOUSAND_DRAGON -> .90f;
            case BABY_DRAGON -> .62f;
            default -> 1f;
        };
        return ageScale * creatureScale;
    }

    /**
     * Returning 0 keeps the death animation from tipping the model over.
     */
    protected float getFlipDegrees() { return 0f; }

    public static void register() {
        // The scapeghost type reuses the SCAPEGOAT kind's renderer and is registered before the
        // per-kind loop.
        register(CreatureKind.SCAPEGOAT, ModCreatures.SCAPEGHOST);
        for (CreatureKind kind : CreatureKind.values()) register(kind, ModCreatures.type(kind));
        EntityRendererRegistry.register(ModCreatures.DARK_MAGIC_BOLT, DarkMagicBoltRenderer::new);
        DarkMagicianChargeSound.register();
    }

    private static <T extends DuelCreature> void register(CreatureKind kind, EntityType<T> type) {
        EntityRendererRegistry.register(type, context -> new CreatureRenderer<>(context, kind));
    }
}
