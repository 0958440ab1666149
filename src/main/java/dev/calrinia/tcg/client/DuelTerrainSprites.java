/*
 * Decorates a sprite loader so chosen terrain textures in the "yugiohtcg" namespace can be
 * resampled to a fixed 64x64 tile. Any other id, any animated texture and any IOException go to
 * the wrapped loader unchanged. For a listed texture the image is read, kept as is when both sides
 * are powers of two, and otherwise sampled into a new image that becomes the SpriteContents. The
 * water path forces partial transparency on every pixel.
 */
package dev.calrinia.tcg.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;
import java.util.Set;

import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.atlas.SpriteResourceLoader;
import net.minecraft.client.resources.metadata.animation.AnimationMetadataSection;
import net.minecraft.client.resources.metadata.animation.FrameSize;
import net.minecraft.client.resources.metadata.texture.TextureMetadataSection;
import net.minecraft.server.packs.metadata.MetadataSectionType;
import net.minecraft.server.packs.resources.ResourceMetadata;

/**
 * Resamples selected terrain block textures to a 64x64 tile before they reach
 * the atlas. Animated textures and power-of-two textures are loaded normally,
 * except water, which is always resampled and given partial transparency.
 */
public final class DuelTerrainSprites {
    /**
     * Matched against the id path only; the namespace is checked separately in the loader.
     */
    private static final java.util.Set<String> TERRAIN = java.util.Set.of(
            "block/magic_log", "block/magic_log_top", "block/magic_planks", "block/magic_leaves",
            "block/silver_leaves", "block/amber_leaves",
            "block/duel_dirt", "block/duel_sand", "block/duel_stone", "block/duel_ore",
            "block/silver_log", "block/silver_log_top", "block/silver_planks",
            "block/amber_log", "block/amber_log_top", "block/amber_planks",
            "block/duel_water", "block/duel_lava", "block/duel_bedrock");

    public static SpriteResourceLoader wrap(final SpriteResourceLoader original,
            final Set<MetadataSectionType<?>> sections) {
        return (id, resource) -> {
            if (!id.getNamespace().equals("yugiohtcg") || !TERRAIN.contains(id.getPath())) {
                return original.loadSprite(id, resource);
            }
            try {
                ResourceMetadata meta = resource.metadata();
                Optional<AnimationMetadataSection> anim = meta.getSection(AnimationMetadataSection.TYPE);
                // The animation check runs before the water check, so an animated duel_water also
                // goes to the default loader.
                if (anim.isPresent()) {
                    // Animated textures are left to the default loader.
                    return original.loadSprite(id, resource);
                }
                try (InputStream in = resource.open(); NativeImage img = NativeImage.read(in)) {
                    boolean water = id.getPath().equals("block/duel_water");
                    // Power-of-two textures load normally, except water.
                    boolean notPowerOfTwo = Integer.bitCount(img.getWidth()) != 1
                            || Integer.bitCount(img.getHeight()) != 1;
                    if (!water && !notPowerOfTwo) {
                        return original.loadSprite(id, resource);
                    }
                    int n = 64;
                    NativeImage out = new NativeImage(n, n, false);
                    for (int y = 0; y < n; y++) {
                        for (int x = 0; x < n; x++) {
                            // Centre sampling picks the nearest source pixel: for a width of 48, x
                            // 0 reads column 0 and x 63 reads 63.5 * 48 / 64 = 47.6, column 47, so
                            // indices stay in range.
                            int sampleX = (int) ((x + 0.5) * img.getWidth() / n);
                            int sampleY = (int) ((y + 0.5) * img.getHeight() / n);
                            // Water gets a fixed alpha of 0x99; other textures
                            // keep their own.
                            int color = img.getPixel(sampleX, sampleY);
                            // The mask keeps the three colour bytes and replaces the top byte, the
                            // alpha.
                            out.setPixel(x, y, water
                                    ? (color & 0x00FFFFFF) | 0x99000000 : color);
                        }
                    }
                    // The new image is handed to SpriteContents rather than closed with the
                    // source; anim is always empty here and the frame covers the whole 64x64 tile.
                    return new SpriteContents(id, new FrameSize(n, n), out,
                            anim, meta.getTypedSections(sections),
                            meta.getSection(TextureMetadataSection.TYPE));
                }
            } catch (IOException e) {
                // Failures reading metadata or the image fall back to the wrapped loader.
                return original.loadSprite(id, resource);
            }
        };
    }

    private DuelTerrainSprites() {
    }
}
