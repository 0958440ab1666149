/*
 * Shows the three cards of an opened pack face down and lets the player reveal each one by asking
 * the server. Clicking a hidden slot sends a reveal request with the view's token and revision.
 * Reveal clicks are then blocked until update delivers the next view, which also starts that
 * slot's flip. Revealed cards open a preview, and closing sends a close request before leaving.
 */
package dev.calrinia.tcg.client.screen;

import dev.calrinia.tcg.card.CardCatalog;
import dev.calrinia.tcg.network.CommercePackets;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public final class PackScreen extends Screen {
  private CommercePackets.View view;
  private int cw, ch;
  private boolean waiting;
  private final long started = now();
  /**
   * Time in milliseconds when each slot was revealed; zero means there is no flip to animate, so a
   * card already face up is drawn at once.
   */
  private final long[] flipped = {0, 0, 0};

  private static long now() {
    return System.nanoTime() / 1_000_000L;
  }

  public PackScreen(CommercePackets.View view) {
    super(Component.translatable("item.yugiohtcg.card_pack"));
    this.view = view;
  }

  public String token() {
    return view.token();
  }

  public void update(CommercePackets.View next) {
    // Only a slot that goes from empty to filled starts a flip, and any reply lifts the waiting
    // lock.
    for (int i = 0; i < 3; i++) if (view.cards().get(i).isEmpty() && !next.cards().get(i).isEmpty()) flipped[i] = now();
    this.view = next;
    waiting = false;
  }

  private void request(int action, int index) {
    ClientPlayNetworking.send(new CommercePackets.Request(view.token(), view.revision(), action, index));
  }

  protected void init() {
    // The card width fits three columns in the width less 48 and a card height in the height less
    // 87, keeping the card's aspect ratio.
    cw = Math.min((width - 48) / 3, Math.round((height - 87) * CardRenderer.WIDTH / (float) CardRenderer.HEIGHT));
    ch = Math.round(cw * CardRenderer.HEIGHT / (float) CardRenderer.WIDTH);
    addRenderableWidget(new AlbumButton(width / 2 - 50, height - 27, 100, 20,
        Component.translatable("gui.done"), b -> onClose()));
  }

  private int x(int i) {
    // Centers three cards with 10 pixel gaps, a total width of 3 * cw + 20.
    return (width - cw * 3 - 20) / 2 + i * (cw + 10);
  }

  private int y() {
    return (height - ch) / 2;
  }

  @Override
  public void onClose() {
    request(CommercePackets.CLOSE, 0);
    super.onClose();
  }

  @Override
  public boolean isPauseScreen() {
    return false;
  }

  @Override
  public void extractBackground(GuiGraphicsExtractor g, int mx, int my, float delta) {
    g.fillGradient(0, 0, width, height, 0xFF111426, 0xFF32213D);
  }

  @Override
  public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float delta) {
    long time = now();
    // Over 900 ms the cards slide from a stack at the center, 30 pixels lower and tilted by (i -
    // 1) * .25, into their slots.
    float entrance = DuelVisuals.ease(Math.clamp((time - started) / 900f, 0f, 1f));
    g.centeredText(font, title, width / 2, 12, CardRenderer.GOLD);
    for (int i = 0; i < 3; i++) {
      float t = flipped[i] == 0 ? 1 : Math.clamp((time - flipped[i]) / 650f, 0f, 1f);
      int x = Math.round(width / 2f - cw / 2f + (x(i) - width / 2f + cw / 2f) * entrance);
      int y = Math.round(height / 2f - ch / 2f + 30f * (1 - entrance));
      boolean back = view.cards().get(i).isEmpty() || t < .5f;
      g.pose().pushMatrix();
      g.pose().translate(x + cw / 2f, y + ch / 2f);
      g.pose().rotate((i - 1) * (1 - entrance) * .25f);
      // The horizontal scale |t - .5| * 2 shrinks to zero and grows back over 650 ms, with the
      // back drawn for the first half. At t = .25 the card is half width showing its back, and at
      // t = .75 half width showing its face. The .015 floor keeps the scale above zero.
      g.pose().scale(Math.max(.015f, Math.abs(t - .5f) * 2), 1);
      if (back) DuelVisuals.back(g, -cw / 2, -ch / 2, cw, ch);
      else CardRenderer.draw(g, font, CardCatalog.BY_ID.get(view.cards().get(i)), -cw / 2, -ch / 2, cw / (float) CardRenderer.WIDTH, true);
      g.pose().popMatrix();
      if (!back && t > .75f && view.fresh().contains(view.cards().get(i))) CardRenderer.newBadge(g, font, x + cw - 30, y - 4, 1.1f);
      if (entrance == 1 && mx >= x && mx < x + cw && my >= y && my < y + ch) g.outline(x - 2, y - 2, cw + 4, ch + 4, CardRenderer.GOLD);
    }
    if (view.pending() > 0) g.centeredText(font, Component.translatable("screen.yugiohtcg.pending_rewards", view.pending()), width / 2, height - 40, CardRenderer.GOLD);
    super.extractRenderState(g, mx, my, delta);
  }

  @Override
  public boolean mouseClicked(MouseButtonEvent e, boolean twice) {
    if (super.mouseClicked(e, twice)) return true;
    // Clicks are ignored until the entrance ends, so hit testing can use the final positions from
    // x and y.
    if (waiting || now() - started < 900 || e.button() != 0) return false;
    for (int i = 0; i < 3; i++) if (e.x() >= x(i) && e.x() < x(i) + cw && e.y() >= y() && e.y() < y() + ch) {
      if (view.cards().get(i).isEmpty()) {
        waiting = true;
        request(CommercePackets.REVEAL, i);
      } else if (flipped[i] == 0 || now() - flipped[i] > 650) minecraft.gui.setScreen(new CardPreviewScreen(CardCatalog.BY_ID.get(view.cards().get(i)), this));
      return true;
    }
    return false;
  }
}
