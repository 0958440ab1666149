/*
 * Draws a round deck-count badge by rendering the number with Java2D into a 160-pixel texture,
 * registering it with the game's texture manager and blitting it scaled to the requested diameter.
 * Textures are created on first use per count and kept in a 64-entry least-recently-used cache, so
 * repeated frames reuse the same texture.
 */
package dev.calrinia.tcg.client.screen;

import com.mojang.blaze3d.platform.NativeImage;

import dev.calrinia.tcg.CalriniaTcg;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.GlyphVector;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.LinkedHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

final class DeckCounter {
    private static final int RESOLUTION = 160;
    /**
     * Access order is on, so each get moves its count to the end and the first entry is always the
     * least recently drawn.
     */
    private static final LinkedHashMap<Integer, Identifier> CACHE = new LinkedHashMap<>(64, .75f, true);

    private DeckCounter() {}

    static void draw(GuiGraphicsExtractor g, int count, int x, int y, int diameter) {
        Identifier texture = CACHE.get(count);
        if (texture == null) {
            texture = create(count);
            CACHE.put(count, texture);
            // The check runs after the put, so a 65th count evicts the oldest entry and releases
            // its GPU texture.
            if (CACHE.size() > 64)
                Minecraft.getInstance().getTextureManager().release(CACHE.pollFirstEntry().getValue());
        }
        // The whole 160x160 source is stretched onto a diameter-sized square.
        g.blit(RenderPipelines.GUI_TEXTURED, texture, x, y, 0, 0, diameter, diameter,
                RESOLUTION, RESOLUTION, RESOLUTION, RESOLUTION);
    }

    private static Identifier create(int count) {
        BufferedImage bitmap = new BufferedImage(RESOLUTION, RESOLUTION, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = bitmap.createGraphics();
        try {
            graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                    RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            graphics.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
                    RenderingHints.VALUE_FRACTIONALMETRICS_ON);
            graphics.setColor(new Color(217, 202, 170, 248));
            // The 3-pixel inset leaves room for the 3-pixel ring stroke so it is not clipped at
            // the texture edge.
            graphics.fillOval(3, 3, RESOLUTION - 6, RESOLUTION - 6);
            graphics.setColor(new Color(122, 106, 79, 210));
            graphics.setStroke(new BasicStroke(3));
            graphics.drawOval(3, 3, RESOLUTION - 6, RESOLUTION - 6);

            String label = Integer.toString(count);
            graphics.setFont(new Font("SansSerif", Font.BOLD, 84));
            FontMetrics metrics = graphics.getFontMetrics();
            // Labels wider than 128 pixels shrink in proportion, e.g. a 200-pixel label becomes 84
            // × 128 / 200 = 53.76 points.
            if (metrics.stringWidth(label) > RESOLUTION * 4 / 5) {
                graphics.setFont(graphics.getFont().deriveFont(
                        84f * (RESOLUTION * 4 / 5) / metrics.stringWidth(label)));
                metrics = graphics.getFontMetrics();
            }
            GlyphVector glyphs = graphics.getFont().createGlyphVector(
                    graphics.getFontRenderContext(), label);
            Rectangle2D bounds = glyphs.getVisualBounds();
            graphics.setColor(new Color(57, 47, 34));
            // Visual bounds centre the drawn ink rather than the advance box: a 100-wide glyph run
            // starting at x 4 is drawn at (160 − 100) / 2 − 4 = 26.
            graphics.drawGlyphVector(glyphs,
                    (float)((RESOLUTION - bounds.getWidth()) / 2 - bounds.getX()),
                    (float)((RESOLUTION - bounds.getHeight()) / 2 - bounds.getY()));
        } finally {
            graphics.dispose();
        }

        NativeImage pixels = new NativeImage(RESOLUTION, RESOLUTION, false);
        for (int y = 0; y < RESOLUTION; y++)
            for (int x = 0; x < RESOLUTION; x++)
                pixels.setPixel(x, y, bitmap.getRGB(x, y));
        // The id depends only on the count, so a count evicted earlier is registered again under
        // the same id.
        Identifier id = CalriniaTcg.id("dynamic/deck_counter_" + count);
        Minecraft.getInstance().getTextureManager().register(
                id, new DynamicTexture(() -> "Deck count " + count, pixels));
        return id;
    }
}
