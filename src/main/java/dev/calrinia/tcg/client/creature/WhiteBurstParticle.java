/*
 * A client particle that drifts with its spawn velocity and does not collide. Over 16 to 23 ticks
 * it fades from opaque to clear while growing to seven times its starting size. register installs
 * a provider that picks a random sprite for each particle, and also registers the charge sound.
 */
package dev.calrinia.tcg.client.creature;

import dev.calrinia.tcg.entity.BlueEyesParticles;

import net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

/**
 * Soft white motes that swell and fade out over their short life.
 */
public final class WhiteBurstParticle extends SingleQuadParticle {
    private final float initialSize;

    private WhiteBurstParticle(ClientLevel level, double x, double y, double z,
                               double dx, double dy, double dz, TextureAtlasSprite sprite) {
        super(level, x, y, z, sprite);
        this.xd = dx;
        this.yd = dy;
        this.zd = dz;
        this.hasPhysics = false;
        // nextInt(8) yields 0 to 7, so lifetime is 16 to 23 ticks.
        this.lifetime = 16 + this.random.nextInt(8);
        // Kept apart from quadSize because tick rescales from this base every tick. It ranges from
        // 0.3 to 0.55.
        this.initialSize = 0.3F + this.random.nextFloat() * 0.25F;
        this.quadSize = this.initialSize;
        this.friction = 0.9F;
        this.rCol = 0.85F;
        this.gCol = 0.96F;
        this.bCol = 1.0F;
    }

    @Override
    public void tick() {
        super.tick();
        float progress = (float) this.age / (float) this.lifetime;
        this.alpha = 1.0F - progress;
        // Growth is linear: halfway through, the size is 4 times initialSize, and at the end it is
        // 7 times.
        this.quadSize = this.initialSize * (1.0F + progress * 6.0F);
    }

    // Full brightness regardless of surrounding light.
    @Override
    protected int getLightCoords(float tickProgress) {
        return 15728880;
    }

    @Override
    protected Layer getLayer() {
        // The translucent layer lets the falling alpha blend instead of cutting off.
        return Layer.TRANSLUCENT;
    }

    /** Registers the mote - and the charge sound - with the running client. */
    public static void register() {
        BlueEyesChargeSound.register();
        ParticleProviderRegistry.getInstance().register(BlueEyesParticles.WHITE_BURST,
                sprites -> (opts, level, x, y, z, dx, dy, dz, random) ->
                        new WhiteBurstParticle(level, x, y, z, dx, dy, dz, sprites.get(random)));
    }
}
