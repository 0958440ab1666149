/*
 * Draws a flat button in the album style instead of the default sprite. The fill and the gold
 * outline change only when the button is hovered or focused and also active. The label is centred,
 * indented at least 5px, clipped to the width minus 10, and greyed out while the button is
 * inactive.
 */
package dev.calrinia.tcg.client.screen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

class AlbumButton extends Button {
   AlbumButton(int x, int y, int width, int height, Component label, Button.OnPress press) {
      super(x, y, width, height, label, press, DEFAULT_NARRATION);
   }

   protected void extractContents(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
      boolean hover = this.isHoveredOrFocused() && this.active;
      g.fill(this.getX(), this.getY(), this.getRight(), this.getBottom(), hover ? -12897466 : -14539985);
      g.outline(this.getX(), this.getY(), this.getWidth(), this.getHeight(), hover ? CardRenderer.GOLD : -11910572);
      Font font = Minecraft.getInstance().font;
      String text = this.getMessage().getString();
      CardRenderer.fitText(
         g,
         font,
         text,
         this.getX() + Math.max(5, (this.getWidth() - font.width(this.getMessage().getVisualOrderText())) / 2),
         this.getY() + (this.getHeight() - 8) / 2,
         this.getWidth() - 10,
         this.active ? CardRenderer.GOLD : -9869708
      );
      this.handleCursor(g);
   }
}
