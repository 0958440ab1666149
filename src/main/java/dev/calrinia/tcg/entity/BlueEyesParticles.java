/*
 * Registers the white burst particle type once, when the class initializes; spawning code refers
 * to it through WHITE_BURST.
 */
package dev.calrinia.tcg.entity;

import dev.calrinia.tcg.CalriniaTcg;

import net.fabricmc.fabric.api.particle.v1.FabricParticleTypes;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;

public final class BlueEyesParticles {
    public static final SimpleParticleType WHITE_BURST = Registry.register(BuiltInRegistries.PARTICLE_TYPE,
            CalriniaTcg.id("blue_eyes_white_burst"), FabricParticleTypes.simple(true));

    /**
     * Calling this loads the class, which runs the static registration.
     */
    public static void register() {
    }

    private BlueEyesParticles() {
    }
}
