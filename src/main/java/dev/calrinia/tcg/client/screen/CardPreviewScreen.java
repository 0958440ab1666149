/*
 * Shows one card enlarged and centred, with its attack and defense as passed in. Any equipment
 * cards are drawn as an overlapping row to its right. The equipment layout fields are worked out
 * during rendering, and equipmentAt then uses them for hover and clicks. Clicking an equipment
 * card opens a nested preview whose parent is this screen, and Back returns to the parent. Opening
 * the preview of a card still marked unseen sends a VIEW_CARD request.
 */
package dev.calrinia.tcg.client.screen;

import dev.calrinia.tcg.card.CardCatalog;
import dev.calrinia.tcg.card.CardDefinition;
import dev.calrinia.tcg.collection.CardCollection;
import dev.calrinia.tcg.duel.EquipmentRules;
import dev.calrinia.tcg.network.DuelPackets;

import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public final class CardPreviewScreen extends Screen {
   private final CardDefinition card;
   private final Screen parent;
   private final List<EquipmentRules.Modifier> equipment;
   private final int attack;
   private final int defense;
   private int equipmentX;
   private int equipmentY;
   private int equipmentWidth;
   private int equipmentHeight;
   private float equipmentStep;

   public CardPreviewScreen(CardDefinition card, Screen parent) {
      // With no equipment, the card's own attack and defense are shown.
      this(card, parent, List.of(), card.attack(), card.defense());
   }

   public CardPreviewScreen(CardDefinition card, Screen parent, List<EquipmentRules.Modifier> equipment, int attack, int defense) {
      super(Component.translatable(card.translationKey()));
      this.card = card;
      this.parent = parent;
      // List.copyOf makes an immutable copy, so later changes to the caller's list do not affect
      // this screen.
      this.equipment = List.copyOf(equipment);
      this.attack = attack;
      this.defense = defense;
   }

   protected void init() {
      // Sends the request only when the local collection still lists the card as unseen.
      if (this.minecraft.player != null && CardCollection.of(this.minecraft.player).unseen().contains(this.card.id())) {
         ClientPlayNetworking.send(new DuelPackets.Request("", 0, DuelPackets.VIEW_CARD, this.card.number(), 0, 0, "", List.of()));
      }

      int buttonWidth = Math.min(130, (this.width - 30) / 2);
      this.addRenderableWidget(
         new AlbumButton(
            this.width / 2 - buttonWidth - 4,
            this.height - 28,
            buttonWidth,
            20,
            Component.translatable("screen.yugiohtcg.album"),
            button -> this.minecraft.gui.setScreen(this.parent instanceof CollectionScreen ? this.parent : new CollectionScreen(this.parent))
         )
      );
      this.addRenderableWidget(new AlbumButton(this.width / 2 + 4, this.height - 28, buttonWidth, 20, Component.translatable("gui.back"), button -> this.onClose()));
   }

   public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
      graphics.fillGradient(0, 0, this.width, this.height, -234025191, -232646610);
   }

   @Override
   public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
      g.centeredText(this.font, Component.literal("CALRINIA TCG"), this.width / 2, 10, CardRenderer.GOLD);
      // Scales the card to fit the space left for the title and buttons, capped at 1.6x.
      float scale = Math.min(1.6F, Math.min((float)(this.height - 66) / CardRenderer.HEIGHT, (float)(this.width - 32) / CardRenderer.WIDTH));
      int cardWidth = (int)(CardRenderer.WIDTH * scale);
      int cardHeight = (int)(CardRenderer.HEIGHT * scale);
      int y = 29 + Math.max(0, (this.height - 66 - cardHeight) / 2);
      int x = (this.width - cardWidth) / 2;
      if (!this.equipment.isEmpty()) {
         // The equipment cards are 58% of the card width, limited to the space on the right and
         // never below 32px.
         this.equipmentWidth = Math.max(32, Math.min(Math.round(cardWidth * 0.58F), this.width - cardWidth - 44));
         this.equipmentHeight = Math.round((float)this.equipmentWidth * CardRenderer.HEIGHT / CardRenderer.WIDTH);
         int available = this.width - cardWidth - 44;
         // The step is the horizontal offset between equipment cards. It allows an 8px gap when
         // there is room, and otherwise overlaps the cards so all of them fit. For example, with
         // 200px available, 80px cards and 4 items, (200-80)/3 gives a 40px step.
         this.equipmentStep = this.equipment.size() == 1
            ? 0.0F
            : Math.max(0.0F, Math.min((float)(this.equipmentWidth + 8), (float)(available - this.equipmentWidth) / (float)(this.equipment.size() - 1)));
         int groupWidth = cardWidth + 16 + this.equipmentWidth + Math.round(this.equipmentStep * (float)(this.equipment.size() - 1));
         // Centres the card and the equipment row together as one group.
         x = (this.width - groupWidth) / 2;
         this.equipmentX = x + cardWidth + 16;
         this.equipmentY = y + (cardHeight - this.equipmentHeight) / 2;

         for(int i = 0; i < this.equipment.size(); ++i) {
            this.drawEquipment(g, i);
         }

         int hover = this.equipmentAt(mouseX, mouseY);
         if (hover >= 0) {
            // Draws the hovered card again on a higher layer so it shows over the neighbours that
            // overlap it.
            g.nextStratum();
            this.drawEquipment(g, hover);
         }
      }

      CardRenderer.draw(g, this.font, this.card, x, y, scale, true, false, this.attack, this.defense);
      super.extractRenderState(g, mouseX, mouseY, delta);
   }

   private void drawEquipment(GuiGraphicsExtractor g, int index) {
      CardDefinition definition = CardCatalog.BY_ID.get(this.equipment.get(index).id());
      g.pose().pushMatrix();
      g.pose().translate((float)this.equipmentX + this.equipmentStep * (float)index, (float)this.equipmentY);
      CardRenderer.draw(g, this.font, definition, 0, 0, (float)this.equipmentWidth / CardRenderer.WIDTH, true);
      g.pose().popMatrix();
   }

   private int equipmentAt(double x, double y) {
      if (y < this.equipmentY || y >= this.equipmentY + this.equipmentHeight) {
         return -1;
      }

      // Scans from last to first because later cards are drawn on top, so the card the user sees
      // under the pointer is the one picked.
      for(int i = this.equipment.size() - 1; i >= 0; --i) {
         if (x >= this.equipmentX + this.equipmentStep * i
            && x < this.equipmentX + this.equipmentStep * i + this.equipmentWidth) {
            return i;
         }
      }

      return -1;
   }

   public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
      // The buttons get first chance at the click.
      if (super.mouseClicked(event, doubleClick)) {
         return true;
      } else {
         int index = this.equipmentAt(event.x(), event.y());
         if (index >= 0 && event.button() == 0) {
            this.minecraft.gui
               .setScreen(new CardPreviewScreen(CardCatalog.BY_ID.get(this.equipment.get(index).id()), this));
            return true;
         } else {
            return false;
         }
      }
   }

    public Screen parent() {
       return this.parent;
    }

    public CardDefinition card() {
       return this.card;
    }

   public boolean isPauseScreen() {
      // Keeps the game running while this screen is open.
      return false;
   }

   public void onClose() {
      this.minecraft.gui.setScreen(this.parent);
   }
}
