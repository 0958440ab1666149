/*
 * Shows a list of received cards three at a time, and each page replays the entrance and flip
 * animation from RewardAnimation. The started time drives that animation and is reset whenever the
 * page changes. Clicks are held back while the screen grows in and while the cards turn over.
 * After that, clicking a card opens its preview.
 */
package dev.calrinia.tcg.client.screen;

import dev.calrinia.tcg.card.CardCatalog;
import dev.calrinia.tcg.card.CardText;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public final class RewardsScreen extends Screen {
  private final Screen parent;
  private final List<String> cards;
  private final List<String> fresh;
  private final int pending;
  private int page, cw, ch;
  /**
   * Milliseconds from an arbitrary origin, not wall time; only differences are used.
   */
  private long started = System.nanoTime() / 1_000_000L;

  public RewardsScreen(Screen parent, List<String> cards, List<String> fresh, int pending) {
    super(Component.literal(CardText.tr("ui.yugiohtcg.e030790723")));
    this.parent = parent;
    this.cards = cards;
    this.fresh = fresh;
    this.pending = pending;
  }

  @Override
  protected void init() {
    // The card width fits three across the width less 50 and a card height in the height less 100.
    cw = Math.min((width - 50) / 3, Math.round((height - 100) * CardRenderer.WIDTH / (float) CardRenderer.HEIGHT));
    ch = Math.round(cw * CardRenderer.HEIGHT / (float) CardRenderer.WIDTH);
    addRenderableWidget(new AlbumButton(width / 2 - 60, height - 26, 120, 20, Component.literal(CardText.tr("ui.yugiohtcg.76a111b223")), b -> onClose()));
    // Paging buttons appear only when there is more than one page.
    if (cards.size() > 3) {
      addRenderableWidget(new AlbumButton(10, height - 26, 25, 20, Component.literal("‹"), b -> changePage(-1)));
      addRenderableWidget(new AlbumButton(40, height - 26, 25, 20, Component.literal("›"), b -> changePage(1)));
    }
  }

  private int count() {
    return Math.min(3, cards.size() - page * 3);
  }

  private void changePage(int delta) {
    // The last page is (size - 1) / 3, so seven cards give pages 0 to 2, with one card on the
    // last. An unchanged page keeps the running animation.
    int next = Math.clamp(page + delta, 0, Math.max(0, (cards.size() - 1) / 3));
    if (next != page) {
      page = next;
      started = System.nanoTime() / 1_000_000L;
    }
  }

  @Override
  public boolean mouseScrolled(double x, double y, double horizontal, double vertical) {
    if (vertical != 0 && cards.size() > 3) {
      changePage(vertical < 0 ? 1 : -1);
      return true;
    }
    return false;
  }

  private int x(int i) {
    // Centers the cards on the current page with 10 pixel gaps; a single card lands at (width -
    // cw) / 2.
    return (width - (cw * count() + 10 * (count() - 1))) / 2 + i * (cw + 10);
  }

  @Override
  public void onClose() {
    minecraft.gui.setScreen(parent);
  }

  @Override
  public boolean isPauseScreen() {
    return false;
  }

  @Override
  public void extractBackground(GuiGraphicsExtractor g, int mx, int my, float delta) {
    g.fillGradient(0, 0, width, height, 0xFA101420, 0xFA251B30);
  }

  @Override
  public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float delta) {
    float age = System.nanoTime() / 1_000_000L - started;
    // The whole screen, widgets included, scales up about its center over 600 ms; the .01 floor
    // keeps the scale above zero.
    float grow = Math.max(.01f, DuelVisuals.ease(Math.clamp(age / 600f, 0f, 1f)));
    g.pose().pushMatrix();
    g.pose().translate(width / 2f, height / 2f);
    g.pose().scale(grow, grow);
    g.pose().translate(-width / 2f, -height / 2f);
    g.pose().pushMatrix();
    g.pose().translate(width / 2f, 10f);
    g.pose().scale(2, 2);
    g.centeredText(font, title, 0, 0, CardRenderer.GOLD);
    g.pose().popMatrix();
    for (int i = 0; i < count(); i++) {
      String id = cards.get(page * 3 + i);
      RewardAnimation.card(g, font, id, fresh.contains(id), x(i), 43, cw, width / 2, i, age);
    }
    if (pending > 0) g.centeredText(font, Component.translatable("screen.yugiohtcg.pending_rewards", pending), width / 2, height - 40, CardRenderer.GOLD);
    super.extractRenderState(g, mx, my, delta);
    g.pose().popMatrix();
  }

  @Override
  public boolean mouseClicked(MouseButtonEvent e, boolean twice) {
    // During the first 600 ms every click is consumed, including clicks on the buttons.
    if (System.nanoTime() / 1_000_000L - started < 600) return true;
    if (super.mouseClicked(e, twice)) return true;
    // Until 2100 ms, clicks that miss the buttons are consumed without opening a preview.
    if (System.nanoTime() / 1_000_000L - started < 2_100) return true;
    // Only the card row from y 43 to 43 + ch is hit tested, which is where the cards end up after
    // their entrance.
    if (e.button() != 0 || e.y() < 43 || e.y() >= 43 + ch) return false;
    for (int i = 0; i < count(); i++) if (e.x() >= x(i) && e.x() < x(i) + cw) {
      minecraft.gui.setScreen(new CardPreviewScreen(CardCatalog.BY_ID.get(cards.get(page * 3 + i)), this));
      return true;
    }
    return false;
  }
}
