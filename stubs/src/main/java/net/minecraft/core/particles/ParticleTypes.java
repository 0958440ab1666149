// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final SimpleParticleType END_ROD = new SimpleParticleType(false);
    public static final SimpleParticleType HEART = new SimpleParticleType(false);
    public static final SimpleParticleType SMOKE = new SimpleParticleType(false);

    private ParticleTypes() {
    }
}
