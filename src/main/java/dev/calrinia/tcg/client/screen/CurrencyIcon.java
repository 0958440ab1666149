/*
 * Draws a filled five-pointed gold star inside a size by size box, using only one-pixel-high
 * rectangle fills, one pixel row at a time.
 */
package dev.calrinia.tcg.client.screen;

import java.util.ArrayList;

import net.minecraft.client.gui.GuiGraphicsExtractor;

final class CurrencyIcon {
    private CurrencyIcon() {
    }

    static void star(GuiGraphicsExtractor graphics, int x, int y, int size) {
        // The ten vertices alternate between an outer radius of 0.49 × size and an inner radius of
        // 0.22 × size, 36 degrees apart, starting straight up.
        double[] sx = new double[10];
        double[] sy = new double[10];
        for (int i = 0; i < 10; i++) {
            double angle = -Math.PI / 2 + i * Math.PI / 5.;
            double radius = size * (i % 2 == 0 ? 0.49 : 0.22);
            sx[i] = x + size * 0.5 + Math.cos(angle) * radius;
            sy[i] = y + size * 0.5 + Math.sin(angle) * radius;
        }
        // Scanline fill: on each pixel row, pairs of edge crossings bound the spans inside the star.
        for (int pixelY = y; pixelY < y + size; pixelY++) {
            ArrayList<Double> crossings = new ArrayList<>();
            double scan = pixelY + 0.5;
            for (int i = 0; i < 10; i++) {
                int j = (i + 1) % 10;
                // The half-open test counts an edge only when it straddles the row's center, so a
                // vertex on the scan line is counted once and horizontal edges never.
                if (sy[i] <= scan && sy[j] > scan || sy[j] <= scan && sy[i] > scan) {
                    crossings.add(sx[i] + (scan - sy[i]) / (sy[j] - sy[i]) * (sx[j] - sx[i]));
                }
            }
            crossings.sort(Double::compare);
            for (int i = 0; i + 1 < crossings.size(); i += 2) {
                // floor and ceil widen each span out to whole pixels.
                graphics.fill((int) Math.floor(crossings.get(i)), pixelY, (int) Math.ceil(crossings.get(i + 1)), pixelY + 1, 0xFFFFCF35);
            }
        }
    }
}
