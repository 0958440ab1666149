// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.world.level.block;

public class SoundType {
    /**
     * These carry no sounds here.
     */
    public static final SoundType STONE = new SoundType(), WOOD = new SoundType(), GRASS = new SoundType(),
            GRAVEL = new SoundType(), SAND = new SoundType(), GLASS = new SoundType(), COPPER = new SoundType(),
            AMETHYST = new SoundType(), AZALEA_LEAVES = new SoundType();
}
