/*
 * Draws one reward card at a given age in milliseconds. It stays hidden for 450 ms, slides and
 * grows from the center over 550 ms, then flips from its back to its face.
 */
package dev.calrinia.tcg.client.screen;

import dev.calrinia.tcg.card.CardCatalog;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

final class RewardAnimation {
  static void card(GuiGraphicsExtractor g, Font font, String id, boolean fresh, int x, int y, int w, int center, int index, float age) {
    int h = Math.round(w * CardRenderer.HEIGHT / (float) CardRenderer.WIDTH);
    float enter = DuelVisuals.ease(Math.clamp((age - 450f) / 550f, 0f, 1f));
    if (enter <= 0) return;
    // Flips are staggered by 200 ms per index and last 650 ms, so card 2 turns between 1500 and
    // 2150 ms.
    float flip = Math.clamp((age - 1_100f - index * 200) / 650f, 0f, 1f);
    float px = center + (x + w / 2f - center) * enter;
    float py = y + h / 2f + 28f * (1 - enter);
    g.pose().pushMatrix();
    g.pose().translate(px, py);
    g.pose().rotate((index - 1) * (1 - enter) * .15f);
    g.pose().scale(Math.max(.015f, Math.abs(flip - .5f) * 2) * enter, enter);
    if (flip < .5f) DuelVisuals.back(g, -w / 2, -h / 2, w, h);
    else CardRenderer.draw(g, font, CardCatalog.BY_ID.get(id), -w / 2, -h / 2, w / (float) CardRenderer.WIDTH, true);
    g.pose().popMatrix();
    // The badge uses the final slot position, not the animated one.
    if (fresh && flip > .8f) CardRenderer.newBadge(g, font, x + w - 30, y - 4, 1.1f);
  }
}
