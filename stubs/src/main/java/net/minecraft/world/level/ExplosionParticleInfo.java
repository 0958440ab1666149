// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.world.level;

import net.minecraft.core.particles.ParticleOptions;

public record ExplosionParticleInfo(ParticleOptions particle, float scaling, float speed) {
}
