/*
 * Makes grayscale copies of card art textures on demand and keeps at most 64 of them registered.
 * When a new copy pushes the cache over that limit, the least recently used copy is released.
 */
package dev.calrinia.tcg.client.screen;

import com.mojang.blaze3d.platform.NativeImage;

import dev.calrinia.tcg.CalriniaTcg;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

final class GrayCardArt {
  // Access-ordered, so the least recently used texture is the first to be evicted.
  private static final LinkedHashMap<String, Identifier> CACHE = new LinkedHashMap<>(64, 0.75F, true);

  private GrayCardArt() {}

  static int color(int color) {
    // Luma weights out of 256; alpha is kept.
    int gray = ((color >> 16 & 255) * 54 + (color >> 8 & 255) * 183 + (color & 255) * 19) >> 8;
    return color & 0xFF00_0000 | gray << 16 | gray << 8 | gray;
  }

  static Identifier get(String id) {
    Identifier cached = CACHE.get(id);
    // A hit also moves the entry to the most recent end of the access order.
    if (cached != null) return cached;
    Minecraft client = Minecraft.getInstance();
    Identifier source = CalriniaTcg.id("textures/card/" + id + ".png");
    try (InputStream stream = client.getResourceManager().getResourceOrThrow(source).open()) {
      NativeImage pixels = NativeImage.read(stream);
      for (int y = 0; y < pixels.getHeight(); y++) {
        for (int x = 0; x < pixels.getWidth(); x++) pixels.setPixel(x, y, color(pixels.getPixel(x, y)));
      }
      Identifier texture = CalriniaTcg.id("dynamic/gray_" + id);
      client.getTextureManager().register(texture, new DynamicTexture(() -> "Exhausted card: " + id, pixels));
      CACHE.put(id, texture);
      if (CACHE.size() > 64) {
        Map.Entry<String, Identifier> first = CACHE.pollFirstEntry();
        // The evicted texture is released as well as removed, so dropped copies do not stay
        // registered.
        client.getTextureManager().release(first.getValue());
      }
      return texture;
    } catch (IOException exception) {
      CalriniaTcg.LOGGER.warn("Cannot prepare exhausted card {}", id, exception);
      return source;
    }
  }
}
