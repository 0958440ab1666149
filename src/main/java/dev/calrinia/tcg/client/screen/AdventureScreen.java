/*
 * Shows the adventure map as a snaking grid of stage nodes that scrolls vertically, with a detail
 * pane beside it for the selected stage. init sets the layout from the screen size and points the
 * scroll at the selected stage. nodeX and nodeY turn a stage index into a position, and both
 * drawing and hit-testing use them. The render pass also stores the ace card's bounds, which
 * mouseClicked reads on the next click. The selection starts at the first uncleared stage, and the
 * duel button is enabled only while the selected stage is unlocked.
 */
package dev.calrinia.tcg.client.screen;

import dev.calrinia.tcg.adventure.StageCatalog;
import dev.calrinia.tcg.card.CardCatalog;
import dev.calrinia.tcg.card.CardDefinition;
import dev.calrinia.tcg.card.CardText;
import dev.calrinia.tcg.network.DuelPackets;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;

public final class AdventureScreen extends TableScreen {
   private int selected;
   private int mapWidth;
   private int detailX;
   private int detailWidth;
   private int top = 48;
   private int bottom;
   private int columns;
   private float scroll;
   private int aceX;
   private int aceY;
   private int aceWidth;
   private int aceHeight;
   private AlbumButton duel;

   public AdventureScreen(DuelPackets.Ui data) {
      super(CardText.tr("ui.yugiohtcg.a4f3dbcffb"), data);
      // If cleared equals or passes the last index, the selection is clamped to the final stage.
      this.selected = Math.min(StageCatalog.SIZE - 1, data.cleared());
   }

   protected void init() {
      super.init();
      this.innerWidth = Math.min(1000, this.width - 24);
      this.left = (this.width - this.innerWidth) / 2;
      // The detail pane takes a third of the width, but never less than 112; the map gets the rest
      // minus a 12px gap.
      this.detailWidth = Math.max(112, this.innerWidth / 3);
      this.mapWidth = this.innerWidth - this.detailWidth - 12;
      this.detailX = this.left + this.mapWidth + 12;
      this.bottom = this.height - 36;
      // With fewer than three columns the map would be too narrow to read, so narrow maps use 3
      // columns and wider ones use 5.
      this.columns = this.mapWidth < 215 ? 3 : 5;
      // Centres the selected stage's row in the viewport. For example, with selected 7, 5 columns
      // and a 216px viewport: row 1 gives 90, minus 108, plus 42, which is 24, then clamped to the
      // valid range.
      this.scroll = Math.clamp((float)(this.selected / this.columns * 90) - (float)(this.bottom - this.top) / 2.0F + 42.0F, 0.0F, this.maxScroll());
      this.duel = this.button(this.detailX, this.height - 27, this.detailWidth - 50, CardText.tr("ui.yugiohtcg.0a524ffc11"), () -> {
         // Sends the selected index at press time, so the stage chosen after init is the one
         // requested.
         this.send(DuelPackets.ADVENTURE, this.selected);
      });
      this.button(this.detailX + this.detailWidth - 45, this.height - 27, 45, CardText.tr("ui.yugiohtcg.3ffa2a9e9b"), this::onClose);
      this.duel.active = this.unlocked(this.selected);
   }

   /**
    * A stage counts as won when its name is in the wonStages set, whatever its index.
    */
   private boolean won(int i) {
      return this.data.wonStages().contains(StageCatalog.ALL.get(i).name());
   }

   private boolean unlocked(int i) {
      // Every stage up to and including the cleared count is playable, and so is any stage already
      // won out of order.
      return i <= this.data.cleared() || this.won(i);
   }

   public void onClose() {
      // Sends a TAKE packet and does not change the screen here.
      this.send(DuelPackets.TAKE, 0);
   }

   private float maxScroll() {
      // Total height of the rows minus the viewport height, never negative. For example, with 20
      // stages and 5 columns there are 4 rows, so 360 - 216 gives 144.
      return Math.max(0, (StageCatalog.SIZE + this.columns - 1) / this.columns * 90 - (this.bottom - this.top));
   }

   private int nodeX(int i) {
      int col = i % this.columns;
      // Every other row runs right to left so the path snakes across the map.
      if (i / this.columns % 2 != 0) {
         col = this.columns - 1 - col;
      }

      // columns is always 3 or 5, so the divisor is never zero. For example, with mapWidth 246 and
      // 5 columns, column 2 sits 2*200/4 = 100px past the 23px margin.
      return this.left + 23 + col * (this.mapWidth - 46) / (this.columns - 1);
   }

   private int nodeY(int i) {
      // Each row is 90px tall, and the node centre sits 35px below the top of its row before
      // scroll is taken off.
      return Math.round(this.top + 35 + i / this.columns * 90 - this.scroll);
   }

   public boolean mouseScrolled(double x, double y, double horizontal, double vertical) {
      // One wheel notch moves 42px, clamped so the view never scrolls past the first or last row.
      this.scroll = Math.clamp(this.scroll - (float)vertical * 42.0F, 0.0F, this.maxScroll());
      return true;
   }

   public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
      // The ace bounds come from the most recent render. Before the first frame they are all zero,
      // so this test cannot match.
      if (event.button() == 0 && event.x() >= this.aceX && event.x() < this.aceX + this.aceWidth && event.y() >= this.aceY && event.y() < this.aceY + this.aceHeight) {
         this.minecraft.gui
            .setScreen(new CardPreviewScreen(CardCatalog.BY_ID.get(StageCatalog.ALL.get(this.selected).ace()), this));
         return true;
      } else {
         if (event.button() == 0 && event.x() < this.left + this.mapWidth && event.y() >= this.top && event.y() < this.bottom) {
            for(int i = 0; i < StageCatalog.SIZE; ++i) {
               // The 19px hit radius matches the selected disc. Where discs overlap, the lowest
               // index wins.
               if (Math.hypot(event.x() - this.nodeX(i), event.y() - this.nodeY(i)) <= 19.0) {
                  this.selected = i;
                  this.duel.active = this.unlocked(i);
                  return true;
               }
            }
         }

         // Clicks that hit no node fall through to the buttons.
         return super.mouseClicked(event, doubleClick);
      }
   }

   public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float delta) {
      this.heading(g);
      CardRenderer.fitText(
         g,
         this.font,
            "Deck " + this.data.deckName() + " · " + this.data.wonStages().size() + "/" + StageCatalog.SIZE + CardText.tr("ui.yugiohtcg.582554d61a"),
         this.left,
         28,
         this.innerWidth,
         -1976598
      );
      g.fill(this.left, this.top, this.left + this.mapWidth, this.bottom, -14144970);
      g.outline(this.left, this.top, this.mapWidth, this.bottom - this.top, -10136726);
      g.enableScissor(this.left + 1, this.top + 1, this.left + this.mapWidth - 1, this.bottom - 1);

      // Path segments are drawn before the nodes so the discs cover the ends of each line. Each
      // segment's dots take the colour of its destination stage.
      for(int i = 1; i < StageCatalog.SIZE; ++i) {
         int x1 = this.nodeX(i - 1);
         int y1 = this.nodeY(i - 1);
         int x2 = this.nodeX(i);
         int y2 = this.nodeY(i);
         DuelVisuals.line(g, x1, y1, x2, y2, 5, -15263193);
         // Uses about one dot per 9px of length, and never fewer than 4.
         int dots = Math.max(4, (int)Math.hypot(x2 - x1, y2 - y1) / 9);

         for(int d = 1; d < dots; ++d) {
            DuelVisuals.disc(g, x1 + (x2 - x1) * d / dots, y1 + (y2 - y1) * d / dots, 1, this.unlocked(i) ? -7284304 : -4942479);
         }
      }

      for(int i = 0; i < StageCatalog.SIZE; ++i) {
         int x = this.nodeX(i);
         int y = this.nodeY(i);
         // Skips nodes wholly outside the viewport. The scissor clips the ones that are partly
         // visible.
         if (y + 30 >= this.top && y - 25 <= this.bottom) {
            boolean unlocked = this.unlocked(i);
            DuelVisuals.disc(g, x, y, i == this.selected ? 19 : 16, i == this.selected ? CardRenderer.GOLD : (this.won(i) ? -8926810 : -10070419));
            DuelVisuals.disc(g, x, y, 14, unlocked ? -13618366 : -15131351);
            DuelVisuals.portrait(g, i + 1, x - 14, y - 14, 28, 28);
            if (!unlocked) {
               // Dims the portrait of a locked stage.
               g.fill(x - 13, y - 13, x + 14, y + 14, -1156113623);
            }

            g.fill(x - 8, y + 9, x + 9, y + 20, unlocked ? -12108722 : -14277322);
            g.centeredText(this.font, "" + (i + 1), x, y + 11, unlocked ? CardRenderer.GOLD : -8094576);
            // Puts an extra label on the node whose index equals the cleared count.
            if (i == this.data.cleared()) {
               g.centeredText(this.font, CardText.tr("ui.yugiohtcg.9c85dd10b8"), x, y + 24, -6560576);
            }
         }
      }

      g.disableScissor();
      int track = this.bottom - this.top - 8;
      // The thumb is the viewport's share of the full content height, scaled to the track, and
      // never smaller than 15px.
      int thumb = Math.max(15, Math.round((float)(track * (this.bottom - this.top)) / (StageCatalog.SIZE / (float)this.columns * 90.0F)));
      // If nothing can scroll, the thumb is pinned to the top, which also avoids dividing by zero.
      int sy = this.top + 4 + (this.maxScroll() == 0.0F ? 0 : Math.round(this.scroll / this.maxScroll() * (float)(track - thumb)));
      g.fill(this.left + this.mapWidth - 4, sy, this.left + this.mapWidth - 2, sy + thumb, CardRenderer.GOLD);
      StageCatalog.Stage stage = StageCatalog.ALL.get(this.selected);
      g.fillGradient(this.detailX, this.top, this.detailX + this.detailWidth, this.bottom, -13356985, -15524565);
      CardRenderer.fitText(
         g, this.font, CardText.tr("ui.yugiohtcg.fa2d263cdc") + stage.number() + " · " + stage.series(), this.detailX + 6, this.top + 7, this.detailWidth - 12, CardRenderer.GOLD
      );
      // The art takes 58% of the pane height, less the header, and at least 40px.
      int artHeight = Math.max(40, Math.round((float)(this.bottom - this.top - 30) * 0.58F));
      DuelVisuals.portrait(g, this.selected + 1, this.detailX + 4, this.top + 23, this.detailWidth - 8, artHeight);
      CardRenderer.fitText(g, this.font, stage.name(), this.detailX + 6, this.top + artHeight + 28, this.detailWidth - 12, -1);
      // The ace card fills the height left under the name. Its width follows the card's aspect
      // ratio, and these fields feed the click test in mouseClicked.
      this.aceHeight = Math.max(40, this.bottom - this.top - artHeight - 46);
      this.aceWidth = Math.round((float)this.aceHeight * CardRenderer.WIDTH / CardRenderer.HEIGHT);
      this.aceX = this.detailX + this.detailWidth - this.aceWidth - 6;
      this.aceY = this.bottom - this.aceHeight - 5;
      // Won takes priority over unlocked, and unlocked takes priority over locked.
      String status = this.won(this.selected)
         ? CardText.tr("ui.yugiohtcg.80c7bf4545")
         : (this.unlocked(this.selected) ? CardText.tr("ui.yugiohtcg.e071d61081") : CardText.tr("ui.yugiohtcg.773cb3cea1"));
      CardRenderer.fitText(
         g, this.font, status, this.detailX + 6, this.aceY + this.aceHeight / 2 - 8, this.detailWidth - this.aceWidth - 18, this.unlocked(this.selected) ? -6560576 : -5662281
      );
      CardDefinition ace = CardCatalog.BY_ID.get(stage.ace());
      CardRenderer.draw(g, this.font, ace, this.aceX, this.aceY, (float)this.aceWidth / CardRenderer.WIDTH, true);
      CardRenderer.fitText(
         g,
         this.font,
         this.won(this.selected) ? CardText.tr("ui.yugiohtcg.ebf62fcc35") : CardText.tr("ui.yugiohtcg.9ede892152"),
         this.detailX + 6,
         this.aceY + this.aceHeight / 2 + 6,
         this.detailWidth - this.aceWidth - 18,
         -4609078
      );
      CardRenderer.fitText(g, this.font, CardText.tr("ui.yugiohtcg.02d91ab4c8"), this.left, this.height - 20, this.mapWidth, -4609078);
      // Drawn last so the buttons appear over the pane.
      super.extractRenderState(g, mx, my, delta);
   }
}
