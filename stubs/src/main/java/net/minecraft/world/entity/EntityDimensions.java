// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.world.entity;

public record EntityDimensions(float width, float height, float eyeHeight, boolean fixed) {
    public static EntityDimensions scalable(float width, float height) {
        return new EntityDimensions(width, height, height * 0.85F, false);
    }

    public EntityDimensions scale(float factor) {
        return fixed || factor == 1 ? this : new EntityDimensions(width * factor, height * factor, eyeHeight * factor, false);
    }
}
