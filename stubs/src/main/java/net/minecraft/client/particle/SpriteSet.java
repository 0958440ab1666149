// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.client.particle;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.RandomSource;

@FunctionalInterface
public interface SpriteSet {
    TextureAtlasSprite get(RandomSource random);
}
