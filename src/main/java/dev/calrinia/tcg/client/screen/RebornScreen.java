/*
 * Lists the graveyard cards that pass a test, six per page, and reports the one clicked by its
 * index in the full graveyard list. Each init recomputes the matching indices, clamps the page and
 * rebuilds the card buttons. Paging by button or by scrolling therefore only changes the page and
 * calls rebuildWidgets. Choosing a card calls the callback and then returns to the parent screen.
 */
package dev.calrinia.tcg.client.screen;

import dev.calrinia.tcg.card.CardCatalog;
import dev.calrinia.tcg.card.CardDefinition;

import java.util.List;
import java.util.function.IntConsumer;
import java.util.function.Predicate;
import java.util.stream.IntStream;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class RebornScreen extends Screen {
  private final Screen parent;
  private final List<String> grave;
  private final IntConsumer choose;
  private int page;
  private final Predicate<CardDefinition> accepted;

  public Screen parent() {
    return parent;
  }

  RebornScreen(Screen parent, List<String> grave, IntConsumer choose) {
    // Without a test, only monsters are offered.
    this(parent, grave, choose, CardDefinition::isMonster);
  }

  RebornScreen(Screen parent, List<String> grave, IntConsumer choose, Predicate<CardDefinition> accepted) {
    super(Component.translatable("spell.yugiohtcg.choose_reborn"));
    this.parent = parent;
    this.grave = grave;
    this.choose = choose;
    this.accepted = accepted;
  }

  @Override
  protected void init() {
    List<Integer> indices = IntStream.range(0, grave.size())
        .filter(i -> accepted.test(CardCatalog.BY_ID.get(grave.get(i)))).boxed().toList();
    // Clamping here corrects pages pushed past either end by scrolling; with 13 matches the pages
    // run 0 to 2, and with none the page is 0.
    page = Math.clamp(page, 0, Math.max(0, (indices.size() - 1) / 6));
    int cw = Math.min((width - 50) / 6, Math.round((height - 70) * CardRenderer.WIDTH / (float) CardRenderer.HEIGHT));
    int ch = Math.round(cw * CardRenderer.HEIGHT / (float) CardRenderer.WIDTH);
    // With no matches this is 0 and no card buttons are made.
    int count = Math.min(6, indices.size() - page * 6);
    // Centers only the cards on this page, each cw wide plus a 6 pixel gap.
    int left = (width - count * (cw + 6)) / 2;
    for (int i = 0; i < count; i++) {
      // The index points into grave, not into the filtered list, so the callback gets the
      // graveyard position.
      int index = indices.get(page * 6 + i);
      int x = left + i * (cw + 6);
      CardDefinition card = CardCatalog.BY_ID.get(grave.get(index));
      addRenderableWidget(new AlbumButton(x, 35, cw, ch, Component.translatable(card.translationKey()), b -> {
        choose.accept(index);
        onClose();
      }) {
        @Override
        protected void extractContents(GuiGraphicsExtractor g, int mx, int my, float delta) {
          // Draws the card art in place of the usual button contents.
          CardRenderer.draw(g, RebornScreen.this.font, card, getX(), getY(), cw / (float) CardRenderer.WIDTH, true);
          handleCursor(g);
        }
      });
    }
    ((AlbumButton) addRenderableWidget(new AlbumButton(10, height - 26, 25, 20, Component.literal("\u2039"), b -> {
      page--;
      rebuildWidgets();
    }))).active = page > 0;
    ((AlbumButton) addRenderableWidget(new AlbumButton(40, height - 26, 25, 20, Component.literal("\u203A"), b -> {
      page++;
      rebuildWidgets();
    }))).active = (page + 1) * 6 < indices.size();
    addRenderableWidget(new AlbumButton(width - 95, height - 26, 85, 20, Component.translatable("gui.cancel"), b -> onClose()));
  }

  @Override
  public void onClose() {
    minecraft.gui.setScreen(parent);
  }

  @Override
  public boolean mouseScrolled(double x, double y, double horizontal, double vertical) {
    if (vertical == 0) return false;
    // Scrolling down moves to the next page.
    page += vertical < 0 ? 1 : -1;
    rebuildWidgets();
    return true;
  }

  @Override
  public boolean isPauseScreen() {
    return false;
  }

  @Override
  public void extractBackground(GuiGraphicsExtractor g, int mx, int my, float delta) {
    g.fillGradient(0, 0, width, height, 0xFF101420, 0xFF251B30);
  }

  @Override
  public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float delta) {
    g.centeredText(font, title, width / 2, 12, CardRenderer.GOLD);
    super.extractRenderState(g, mx, my, delta);
  }
}
