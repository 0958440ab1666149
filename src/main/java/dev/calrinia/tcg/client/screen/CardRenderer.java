/*
 * Draws one card face into a GUI at any position and scale. It pushes a translate-and-scale pose,
 * so all drawing below happens in an unscaled WIDTH by HEIGHT card space. Owned cards get a frame
 * color picked from the card's frame string and a name bar. Equipment and spell cards then get a
 * variable-size art square and a text box, while the rest get level stars, fixed 144-pixel art, a
 * type line and ATK/DEF. Unowned cards get a placeholder with nested outlines, a large question
 * mark and the card number. The gray flag swaps in desaturated colors and art from GrayCardArt,
 * and every helper pops the matrix it pushes.
 */
package dev.calrinia.tcg.client.screen;

import dev.calrinia.tcg.CalriniaTcg;
import dev.calrinia.tcg.card.CardDefinition;
import dev.calrinia.tcg.card.CardText;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

final class CardRenderer {
    /**
     * Unscaled card size in pixels; callers draw smaller cards by passing scale = targetWidth /
     * WIDTH, as CollectionScreen's tiles do.
     */
    static final int WIDTH = 168;
    static final int HEIGHT = 236;
    static final int GOLD = 0xFFE3BC72;
    static final int INK = 0xFF221C20;

    private CardRenderer() {
    }

    /**
     * Draws a 27 by 13 red tag reading NEW with its top-left at (x, y), then scales it; the text
     * is centered at 14, the tag's midpoint.
     */
    static void newBadge(GuiGraphicsExtractor graphics, Font font, int x, int y, float scale) {
        graphics.pose().pushMatrix();
        graphics.pose().translate(x, y);
        graphics.pose().scale(scale, scale);
        graphics.fill(0, 0, 27, 13, 0xFFE33138);
        graphics.centeredText(font, "NEW", 14, 3, 0xFFFFFFFF);
        graphics.pose().popMatrix();
    }

    /**
     * Full-color overload that shows the card's own attack and defense.
     */
    static void draw(GuiGraphicsExtractor graphics, Font font, CardDefinition card, int x, int y, float scale, boolean owned) {
        draw(graphics, font, card, x, y, scale, owned, false, card.attack(), card.defense());
    }

    /**
     * Attack and defense are passed separately so a caller can show values other than the card's
     * base stats; they are drawn only on the creature layout.
     */
    static void draw(GuiGraphicsExtractor graphics, Font font, CardDefinition card, int x, int y, float scale, boolean owned, boolean gray, int attack, int defense) {
        graphics.pose().pushMatrix();
        graphics.pose().translate(x, y);
        graphics.pose().scale(scale, scale);
        // A frame string not listed here falls back to the default color instead of failing.
        int frame = switch (card.frame()) {
            case "normal" -> 0xFFD5B674;
            case "ritual" -> 0xFF779FC2;
            case "fusion" -> 0xFF9674B7;
            case "token" -> 0xFFB5B8B5;
            case "spell" -> 0xFF329A83;
            default -> 0xFFC88A54;
        };
        if (gray) {
            frame = GrayCardArt.color(frame);
        }
        // Half-transparent shadow offset 2 right and 3 down, drawn first so the card body covers
        // all but its edges.
        graphics.fill(2, 3, CardRenderer.WIDTH + 2, CardRenderer.HEIGHT + 3, 0x88000000);
        graphics.fill(0, 0, CardRenderer.WIDTH, CardRenderer.HEIGHT, gray ? 0xFF292929 : 0xFF34251E);
        graphics.fill(3, 3, CardRenderer.WIDTH - 3, CardRenderer.HEIGHT - 3, owned ? frame : 0xFF303242);
        graphics.outline(5, 5, CardRenderer.WIDTH - 10, CardRenderer.HEIGHT - 10, owned ? (gray ? GrayCardArt.color(GOLD) : GOLD) : 0xFF50536A);
        if (owned) {
            int box = gray ? 0xFFDADADA : 0xFFEAD9B4;
            int textColor = gray ? 0xFF222222 : INK;
            graphics.fill(10, 10, CardRenderer.WIDTH - 10, 27, box);
            // Width 140 (154 - 14) leaves a 14-pixel margin on each side of the 168-wide card;
            // longer names are shrunk by fitText.
            fitText(graphics, font, Component.translatable(card.translationKey()).getString(), 14, 15, 154 - 14, textColor);
            if (card.isEquipment() || card.isSpell()) {
                // The first body line goes on the subtitle row and lines from index 1 go in the
                // bottom box; getFirst throws NoSuchElementException if the list is empty.
                List<String> body = card.isEquipment() ? CardText.equipment(card.equipment()) : CardText.spell(card);
                fitText(graphics, font, body.getFirst(), 14, 33, 154 - 14, 0xFFE5FFF3);
                // The text box is 10 pixels per extra line plus 10, but never under 32: a 5-line
                // body gives 50, so textTop = 236 - 10 - 50 = 176, and 1 to 3 lines give textTop
                // 194.
                int textTop = CardRenderer.HEIGHT - 10 - Math.max(32, 10 + (body.size() - 1) * 10);
                // The art square fills the space between y 47 and the text box, capped at 144:
                // textTop 176 gives min(144, 122) = 122, and textTop 194 gives 140.
                int art = Math.min(CardRenderer.WIDTH - 24, textTop - 54);
                // Centers the art horizontally, for example (168 - 122) / 2 = 23.
                int ax = (CardRenderer.WIDTH - art) / 2;
                graphics.fill(ax - 2, 45, ax + art + 2, 49 + art, 0xFF233B32);
                // Tokens take their texture from artSource and other cards from their own id; the
                // same rule picks the art in the creature layout below.
                graphics.blit(RenderPipelines.GUI_TEXTURED, CalriniaTcg.id("textures/card/" + (card.frame().equals("token") ? card.artSource() : card.id()) + ".png"), ax, 47, 0, 0, art, art, 256, 256, 256, 256);
                graphics.fill(10, textTop, CardRenderer.WIDTH - 10, CardRenderer.HEIGHT - 10, box);
                for (int line = 1; line < body.size(); line++) {
                    fitText(graphics, font, body.get(line), 14, textTop + 4 + (line - 1) * 10, 154 - 14, line == 1 ? 0xFF176542 : textColor);
                }
                // This early return must pop the matrix pushed at the start, or the pose stack
                // would stay unbalanced for everything drawn after the card.
                graphics.pose().popMatrix();
                return;
            }
            // One star per level, placed right to left 11 pixels apart from near the right edge.
            for (int i = 0; i < card.level(); i++) {
                if (gray) {
                    graphics.fill(CardRenderer.WIDTH - 24 - i * 11, 30, CardRenderer.WIDTH - 15 - i * 11, 39, 0xFF777777);
                    graphics.text(font, "★", CardRenderer.WIDTH - 24 - i * 11, 30, 0xFFE0E0E0, false);
                } else {
                    star(graphics, font, CardRenderer.WIDTH - 20 - i * 11, 34);
                }
            }
            graphics.fill(10, 43, CardRenderer.WIDTH - 10, 43 + 148, gray ? 0xFF393939 : 0xFF483930);
            graphics.blit(RenderPipelines.GUI_TEXTURED, gray ? GrayCardArt.get(card.frame().equals("token") ? card.artSource() : card.id()) : CalriniaTcg.id("textures/card/" + (card.frame().equals("token") ? card.artSource() : card.id()) + ".png"), 12, 45, 0, 0, 144, 144, 256, 256, 256, 256);
            graphics.fill(10, 196, CardRenderer.WIDTH - 10, 223, box);
            // Builds the type line from the attribute and race translation keys, joined with a
            // slash.
            String kind = Component.translatable("attribute.yugiohtcg." + card.attribute()).getString()
                    + " / " + Component.translatable("race.yugiohtcg." + card.race()).getString();
            fitText(graphics, font, kind, 14, 200, 154 - 14, textColor);
            graphics.horizontalLine(14, CardRenderer.WIDTH - 14, 210, gray ? 0xFF999999 : 0xFFAA8854);
            fitText(graphics, font, "ATK " + attack + "   /   DEF " + defense, 14, 214, 154 - 14, textColor);
        } else {
            // Insets 15, 24, 33, 42, 51 and 60 draw six nested outlines, each 9 pixels further in,
            // offset 25 down from the inset.
            for (int line = 15; line < 64; line += 9) {
                graphics.outline(line, line + 25, CardRenderer.WIDTH - line * 2, CardRenderer.HEIGHT - line * 2 - 40, 0xFF5C5067);
            }
            graphics.pose().pushMatrix();
            // The question mark is drawn at 4x scale in its own pushed matrix near the card's
            // center.
            graphics.pose().translate(69, 94);
            graphics.pose().scale(4f, 4f);
            graphics.text(font, "?", 0, 0, GOLD, false);
            graphics.pose().popMatrix();
            // Zero-pads the card number to three digits, so 7 becomes #007.
            graphics.centeredText(font, String.format("#%03d", card.number()), CardRenderer.WIDTH / 2, 173, GOLD);
            fitText(graphics, font, Component.translatable("screen.yugiohtcg.missing").getString(), 13, 215, 142, 0xFF9790AA);
        }
        graphics.pose().popMatrix();
    }

    /**
     * Scale is min(1, maxWidth / textWidth): a 280-pixel string in 140 pixels is drawn at 0.5, and
     * short text is never enlarged. Math.max(1, ...) avoids dividing by zero for zero-width text.
     */
    static void fitText(GuiGraphicsExtractor graphics, Font font, String text, int x, int y, int maxWidth, int color) {
        FormattedCharSequence visual = Component.literal(text).getVisualOrderText();
        float scale = Math.min(1f, maxWidth / (float) Math.max(1, font.width(visual)));
        graphics.pose().pushMatrix();
        graphics.pose().translate(x, y);
        graphics.pose().scale(scale, scale);
        graphics.text(font, visual, 0, 0, color, false);
        graphics.pose().popMatrix();
    }

    /**
     * Draws a 9 by 9 red box centered on (x, y) with a pale star glyph over it.
     */
    private static void star(GuiGraphicsExtractor graphics, Font font, int x, int y) {
        graphics.fill(x - 4, y - 4, x + 5, y + 5, 0xFFB64923);
        graphics.text(font, "★", x - 4, y - 4, 0xFFFFE19A, false);
    }
}
