/*
 * Client screen for a vendor, with a scrolling list of offers on the left, a preview of the
 * selected offer on the right, and a buy button that sends the selected index to the server. Each
 * server View arrives through update, which swaps the state and calls rebuildWidgets, so init lays
 * out the list again from view.offers(). Selection, scroll position and the message marker live in
 * fields so they survive every rebuild, and init clamps them against the current offer count.
 * Every request carries the view's token and revision along with an action code.
 */
package dev.calrinia.tcg.client.screen;

import dev.calrinia.tcg.CalriniaTcg;
import dev.calrinia.tcg.card.CardCatalog;
import dev.calrinia.tcg.network.CommercePackets;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class ShopScreen extends Screen {
    /**
     * Latest server snapshot. It is only replaced as a whole, in the constructor and in update.
     */
    private CommercePackets.View view;
    /**
     * Starts on the third offer. init clamps it to the list, so a shorter list falls back to its
     * last entry.
     */
    private int selected = 2;
    /**
     * Index of the first visible offer row, kept within 0..size-rows by init.
     */
    private int scroll;
    private AlbumButton buy;
    /**
     * Offer index that the current view.message() belongs to, or -1 for none.
     */
    private int messageOffer = -1;

    public ShopScreen(CommercePackets.View view) {
        super(Component.translatable("entity.minecraft.villager.yugiohtcg.card_vendor"));
        this.view = view;
    }

    public String token() {
        return view.token();
    }

    public void update(CommercePackets.View next) {
        view = next;
        // A non-empty message is pinned to whichever offer is selected when the reply arrives.
        messageOffer = next.message().isEmpty() ? -1 : selected;
        rebuildWidgets();
    }

    private void request(int action, int index) {
        // Each action names the snapshot revision it was made against.
        ClientPlayNetworking.send(new CommercePackets.Request(view.token(), view.revision(), action, index));
    }

    @Override
    protected void init() {
        // The list takes about the left half of the screen, never narrower than 150 pixels.
        int listWidth = Math.max(150, width / 2 - 25);
        // Rows are 34 pixels apart from y=42. For example, height 240 gives (240-80)/34 = 4 rows,
        // and at least one row always fits.
        int rows = Math.max(1, (height - 80) / 34);
        // Keeps the last view full: with 10 offers and 4 rows, scroll stays within 0..6.
        scroll = Math.clamp(scroll, 0, Math.max(0, view.offers().size() - rows));
        for (int i = scroll; i < Math.min(view.offers().size(), scroll + rows); i++) {
            int index = i;
            int y = 42 + (i - scroll) * 34;
            var offer = view.offers().get(i);
            String label = offer.kind().equals("card")
                    ? Component.translatable(CardCatalog.BY_ID.get(offer.card()).translationKey()).getString()
                    : Component.translatable("shop.yugiohtcg." + offer.kind()).getString();
            // Clicking selects the row, drops any pinned message and rebuilds so the highlight and
            // buy state follow.
            addRenderableWidget(new AlbumButton(12, y, listWidth - 4, 30, Component.literal(label), button -> {
                selected = index;
                messageOffer = -1;
                rebuildWidgets();
            }) {
                @Override
                protected void extractContents(GuiGraphicsExtractor g, int mx, int my, float delta) {
                    // The selected row gets a lighter fill, and a gold outline marks it as well as
                    // any hovered or focused row.
                    g.fill(getX(), getY(), getX() + getWidth(), getY() + getHeight(),
                            selected == index ? 0xFF36394A : 0xFF202434);
                    if (selected == index || isHoveredOrFocused()) {
                        g.outline(getX(), getY(), getWidth(), getHeight(), CardRenderer.GOLD);
                    }
                    CardRenderer.fitText(g, font, label, getX() + 5, getY() + 4, getWidth() - 10, 0xFFE7DCCB);
                    // The first offer's price is labelled with the emerald item name, and every
                    // other price as Starchips.
                    String price = offer.price() + " " + (index == 0
                            ? Component.translatable("item.minecraft.emerald").getString() : "Starchips");
                    g.text(font, price, getX() + 5, getY() + 18, CardRenderer.GOLD, false);
                    // Stock shows as remaining/max, right-aligned 5 pixels in from the row edge.
                    String stock = offer.remaining() + "/" + offer.max();
                    g.text(font, stock, getX() + getWidth() - font.width(stock) - 5, getY() + 18, 0xFFB1B5C5, false);
                    handleCursor(g);
                }
            });
        }
        // Needs at least one offer: with an empty list the bounds become 0..-1 and Math.clamp
        // throws.
        selected = Math.clamp(selected, 0, view.offers().size() - 1);
        buy = addRenderableWidget(new AlbumButton(width * 3 / 4 - 50, height - 27, 100, 20,
                Component.translatable("shop.yugiohtcg.buy"), button -> request(CommercePackets.BUY, selected)));
        // Runs after the button is added, because updateBuy writes to buy.
        updateBuy();
        addRenderableWidget(new AlbumButton(12, height - 27, 75, 20, Component.translatable("gui.done"),
                button -> onClose()));
    }

    @Override
    public void onClose() {
        // Tells the server the shop is closing before the screen goes away.
        request(CommercePackets.CLOSE, 0);
        super.onClose();
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    private void updateBuy() {
        var offer = view.offers().get(selected);
        // Buying needs stock left and enough funds: exchange offers are checked against emeralds,
        // all others against the Starchip balance.
        buy.active = offer.remaining() > 0 && (offer.kind().equals("exchange")
                ? view.emeralds() >= offer.price() : view.balance() >= offer.price());
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Wheel down moves one row down. The rebuild's init clamps the result, so scrolling past
        // either end stays at the limit.
        scroll += scrollY < 0.0 ? 1 : -1;
        rebuildWidgets();
        return true;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mx, int my, float delta) {
        g.fillGradient(0, 0, width, height, 0xFF0E1822, 0xFF242238);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float delta) {
        // Re-evaluated every frame, so the button follows balance changes without a rebuild.
        updateBuy();
        g.text(font, title, 12, 10, CardRenderer.GOLD, false);
        String balance = view.balance() + " Starchips";
        g.text(font, balance, width - font.width(balance) - 12, 10, 0xFFFFDD82, false);
        // The star icon sits 14 pixels left of the right-aligned balance text.
        CurrencyIcon.star(g, width - font.width(balance) - 26, 8, 12);
        String emeralds = Component.translatable("shop.yugiohtcg.emeralds", view.emeralds()).getString();
        int emeraldX = width - font.width(emeralds) - 12;
        g.text(font, emeralds, emeraldX, 26, 0xFF8DECA3, false);
        g.item(new ItemStack(Items.EMERALD), emeraldX - 18, 22);
        String level = Component.translatable("merchant.level." + view.level()).getString();
        g.text(font, level, 12, 26, 0xFFADBFBA, false);
        var offer = view.offers().get(selected);
        int areaWidth = width / 2 - 24;
        // The card width fits both the right column and the height left below the header, keeping
        // the card's aspect ratio.
        int cw = Math.min(areaWidth, Math.round((height - 103) * CardRenderer.WIDTH / (float) CardRenderer.HEIGHT));
        int x = width * 3 / 4 - cw / 2;
        if (offer.kind().equals("card")) {
            CardRenderer.draw(g, font, CardCatalog.BY_ID.get(offer.card()), x, 38, cw / (float) CardRenderer.WIDTH, true);
        } else {
            int center = width * 3 / 4;
            // Non-card previews use a 2:3 box whose height is height-125, bounded to 50..210.
            int previewH = Math.max(50, Math.min(height - 125, 210));
            int previewW = previewH * 2 / 3;
            int previewY = 46;
            if (offer.kind().equals("pack")) {
                // Draws the whole 1024x1536 booster texture scaled into the 2:3 preview box.
                g.blit(RenderPipelines.GUI_TEXTURED,
                        CalriniaTcg.id("textures/block/booster_front.png"),
                        center - previewW / 2, previewY, 0f, 0f, previewW, previewH, 1024, 1536, 1024, 1536);
            } else {
                int starSize = Math.min(previewW, 90);
                CurrencyIcon.star(g, center - starSize / 2, previewY + 8, starSize);
                // The amount is drawn at double size around its anchor point, and the pose is
                // restored afterwards.
                g.pose().pushMatrix();
                g.pose().translate(center, previewY + starSize + 16);
                g.pose().scale(2.0f, 2.0f);
                g.centeredText(font, "100", 0, 0, CardRenderer.GOLD);
                g.pose().popMatrix();
            }
            g.centeredText(font, Component.translatable("shop.yugiohtcg." + offer.kind()), center,
                    previewY + previewH + 10, CardRenderer.GOLD);
        }
        // The message is a translation key and shows only while its offer is still selected.
        if (selected == messageOffer && !view.message().isEmpty()) {
            CardRenderer.fitText(g, font, Component.translatable(view.message()).getString(), width / 2 + 8,
                    height - 41, width / 2 - 20, 0xFFFFAE85);
        }
        // Widgets are drawn after the preview and header text.
        super.extractRenderState(g, mx, my, delta);
        int rows = Math.max(1, (height - 80) / 34);
        if (view.offers().size() > rows) {
            int sx = 12 + Math.max(150, width / 2 - 25);
            int track = rows * 34 - 4;
            // The thumb's length is proportional to the visible share and it moves linearly along
            // the free track. With 4 rows and 10 offers the track is 132 and the thumb 52; scroll
            // 6 puts its top at 42+80, so its bottom meets the track end at 174.
            int thumb = Math.max(12, track * rows / view.offers().size());
            int sy = 42 + (track - thumb) * scroll / (view.offers().size() - rows);
            g.fill(sx, 42, sx + 3, 42 + track, 0xFF343747);
            g.fill(sx, sy, sx + 3, sy + thumb, 0xFFD5B879);
        }
    }
}
