/*
 * Runs the client screen for trading cards and coins with a partner through a trade machine, drawn
 * from the latest server snapshot in data. The three tab buttons pick which card map is listed,
 * and the search box filters it; refresh rebuilds the 12-card page of tiles plus their -/+
 * buttons. Each click sends a Request carrying the snapshot's token and revision. update swaps in
 * a new snapshot and rebuilds every widget, while the tab, page and query fields carry over.
 */
package dev.calrinia.tcg.client.screen;

import dev.calrinia.tcg.card.CardCatalog;
import dev.calrinia.tcg.card.CardText;
import dev.calrinia.tcg.network.TradePackets;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class TradeScreen extends Screen {
    /**
     * Latest snapshot from the server; every count, label and request reads from it.
     */
    private TradePackets.View data;
    private int page;
    private int pages;
    private int tab;
    /**
     * Left edge and width of the centred content column, set in init and used for all layout.
     */
    private int left;
    private int inner;
    private String query = "";
    /**
     * Widgets created by refresh (the tiles and their -/+ buttons), removed again at the start of
     * each refresh.
     */
    private final List<AlbumButton> tiles = new ArrayList<>();
    private AlbumButton previous;
    private AlbumButton next;
    private AlbumButton confirm;

    public TradeScreen(TradePackets.View data) {
        super(Component.translatable("block.yugiohtcg.trade_machine"));
        this.data = data;
    }

    public String token() {
        return data.token();
    }

    public void update(TradePackets.View data) {
        this.data = data;
        // Rebuilding re-runs init, so the coin field, the confirm label and the tiles pick up the
        // new values.
        rebuildWidgets();
    }

    private AlbumButton button(int x, int y, int w, String key, Runnable run) {
        return addRenderableWidget(new AlbumButton(x, y, w, 20, Component.translatable(key), b -> run.run()));
    }

    private void send(int operation, int card, int delta, long coins) {
        ClientPlayNetworking.send(new TradePackets.Request(data.token(), data.revision(), operation, card, delta, coins));
    }

    @Override
    protected void init() {
        // The column is at most 1050 pixels wide, with at least 12 pixels of margin on each side.
        inner = Math.min(1050, width - 24);
        left = (width - inner) / 2;
        int third = inner / 3;
        for (int i = 0; i < 3; i++) {
            int selected = i;
            // Each tab takes a third of the column, and choosing one goes back to the first page.
            button(left + i * third, 28, third - 5, "trade.yugiohtcg.tab." + i, () -> {
                tab = selected;
                page = 0;
                refresh();
            });
        }
        EditBox search = addRenderableWidget(new EditBox(font, left, 53, inner / 2 - 6, 18, Component.translatable("ui.yugiohtcg.00f5042b98")));
        search.setValue(query);
        search.setHint(Component.translatable("ui.yugiohtcg.db42f8befd"));
        search.setResponder(value -> {
            query = value;
            page = 0;
            refresh();
        });
        EditBox amount = addRenderableWidget(new EditBox(font, left + inner / 2, 53, inner / 4 - 6, 18, Component.translatable("trade.yugiohtcg.coins")));
        // Nineteen characters is the number of digits in Long.MAX_VALUE.
        amount.setMaxLength(19);
        amount.setValue(Long.toString(data.coins()));
        button(left + inner * 3 / 4, 52, inner / 4 - 5, "trade.yugiohtcg.coins", () -> {
            try {
                // Text that does not parse as a long sends nothing.
                send(TradePackets.COINS, 0, 0, Long.parseLong(amount.getValue()));
            } catch (NumberFormatException ignored) {
            }
        });
        previous = button(left, height - 27, 24, "<", () -> {
            page--;
            refresh();
        });
        next = button(left + 29, height - 27, 24, ">", () -> {
            page++;
            refresh();
        });
        // The label follows the snapshot's confirmed flag, and the same button is used to confirm
        // or withdraw.
        confirm = button(left + inner - 222, height - 27, 142, data.confirmed() ? "trade.yugiohtcg.unconfirm" : "trade.yugiohtcg.confirm", () -> send(TradePackets.CONFIRM, 0, 0, 0));
        button(left + inner - 75, height - 27, 75, "ui.yugiohtcg.3ffa2a9e9b", this::onClose);
        refresh();
    }

    private void refresh() {
        tiles.forEach(this::removeWidget);
        tiles.clear();
        // Tab 0 lists available cards, tab 1 the player's own offer, and tab 2 the partner's
        // offer; only cards with a count above zero appear.
        Map<String, Integer> source = tab == 0 ? data.available() : tab == 1 ? data.own() : data.other();
        // NFD splits accented letters and the \p{M} removal drops the marks, so the query and the
        // card text compare without accents or case. An empty query matches every card.
        String needle = Normalizer.normalize(query, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
        var cards = CardCatalog.ALL.stream()
                .filter(c -> source.getOrDefault(c.id(), 0) > 0)
                .filter(c -> Normalizer.normalize(CardText.searchable(c), Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).contains(needle))
                .toList();
        // This is ceiling division by 12 with a minimum of one page: 25 cards gives (25+11)/12 = 3
        // pages, and 0 cards still gives 1.
        pages = Math.max(1, (cards.size() + 11) / 12);
        // Clamping here undoes scrolling or paging past either end and a page left out of range
        // after the filter shrinks.
        page = Math.clamp(page, 0, pages - 1);
        int stride = inner / 6;
        // Card width comes from half the height left below the header, scaled by the card aspect
        // ratio, capped at the column width minus 12 and never under 22. With inner = 1050, stride
        // is 175 and the cap is 163.
        int cw = Math.max(22, Math.min(stride - 12, Math.round((height - 145) * 0.50f * CardRenderer.WIDTH / CardRenderer.HEIGHT)));
        int ch = Math.round(cw * CardRenderer.HEIGHT / (float) CardRenderer.WIDTH);
        for (int i = page * 12; i < Math.min(cards.size(), page * 12 + 12); i++) {
            var card = cards.get(i);
            int n = i % 12;
            // n % 6 is the column and n / 6 the row, so each page shows six cards in two rows,
            // each card centred in its slot.
            int x = left + n % 6 * stride + (stride - cw) / 2;
            int y = 90 + n / 6 * (ch + 6);
            var tile = new AlbumButton(x, y, cw, ch, Component.translatable(card.translationKey()), b -> minecraft.gui.setScreen(new CardPreviewScreen(card, this))) {
                // On editable tabs the -/+ buttons at mid-height take the clicks instead of the tile
                @Override
                public boolean isMouseOver(double mx, double my) {
                    // On tab 0, a point 3 pixels right of x at mid-height meets mx < x + 14, so
                    // the tile reports no hover there.
                    return (tab >= 2 || !(my >= y + ch / 2 - 7) || !(my < y + ch / 2 + 7) || !(mx < x + 14) && !(mx >= x + cw - 14)) && super.isMouseOver(mx, my);
                }
                @Override
                protected void extractContents(GuiGraphicsExtractor graphics, int mx, int my, float delta) {
                    CardRenderer.draw(graphics, font, card, x, y, cw / (float) CardRenderer.WIDTH, true);
                    // On tab 2 the filter has already required a positive count in other, so get
                    // finds an entry.
                    String count = TradeScreen.this.tab == 2 ? "×" + data.other().get(card.id())
                            : data.own().getOrDefault(card.id(), 0) + " / " + data.available().getOrDefault(card.id(), 0);
                    int w = font.width(count) + 6;
                    // The backdrop is 12 pixels tall at three quarters of the card height and 3
                    // pixels wider than the text on each side.
                    graphics.fill(x + (cw - w) / 2, y + ch * 3 / 4 - 2, x + (cw + w) / 2, y + ch * 3 / 4 + 10, 0xee171b28);
                    graphics.centeredText(font, count, x + cw / 2, y + ch * 3 / 4, CardRenderer.GOLD);
                    handleCursor(graphics);
                }
            };
            tiles.add(addRenderableWidget(tile));
            if (tab < 2) {
                var minus = addRenderableWidget(new AlbumButton(x, y + ch / 2 - 7, 14, 14, Component.literal("−"), b -> send(TradePackets.CARD, card.number(), -1, 0)));
                // Removing is possible only while the player offers at least one copy, and adding
                // only while the offer is below the number available.
                minus.active = data.own().getOrDefault(card.id(), 0) > 0;
                tiles.add(minus);
                var plus = addRenderableWidget(new AlbumButton(x + cw - 14, y + ch / 2 - 7, 14, 14, Component.literal("+"), b -> send(TradePackets.CARD, card.number(), 1, 0)));
                plus.active = data.own().getOrDefault(card.id(), 0) < data.available().getOrDefault(card.id(), 0);
                tiles.add(plus);
            }
        }
        if (previous != null) {
            previous.active = page > 0;
            next.active = page + 1 < pages;
        }
        // Confirming needs a partner and something on the table from either side, cards or coins.
        if (confirm != null) confirm.active = !data.partner().isEmpty() && (!data.own().isEmpty() || !data.other().isEmpty() || data.coins() > 0 || data.otherCoins() > 0);
    }

    @Override
    public boolean mouseScrolled(double x, double y, double horizontal, double vertical) {
        // Returning false for a purely horizontal scroll lets the event go on; scrolling down
        // moves to the next page, and refresh clamps the result.
        if (vertical == 0) return false;
        page += vertical < 0 ? 1 : -1;
        refresh();
        return true;
    }

    @Override
    public void onClose() {
        // The server is told the trade is cancelled before the screen closes; the close button
        // also ends up here.
        send(TradePackets.CANCEL, 0, 0, 0);
        minecraft.gui.setScreen(null);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mx, int my, float delta) {
        graphics.fillGradient(0, 0, width, height, 0xff101923, 0xff251c31);
        graphics.text(font, title, left, 10, CardRenderer.GOLD, false);
        String balance = Long.toString(data.balance());
        // The balance is right-aligned to the column edge, with the star icon drawn 14 pixels to
        // its left.
        int bx = left + inner - font.width(balance);
        CurrencyIcon.star(graphics, bx - 14, 8, 11);
        graphics.text(font, balance, bx, 10, CardRenderer.GOLD, false);
        String partner = data.partner().isEmpty() ? CardText.tr("trade.yugiohtcg.waiting")
                : data.partner() + " · " + (data.otherConfirmed() ? CardText.tr("trade.yugiohtcg.ready") : CardText.tr("trade.yugiohtcg.editing"));
        CardRenderer.fitText(graphics, font, partner, left + inner / 3, 10, inner / 3, 0xff9fe1cb);
        String values = Component.translatable("trade.yugiohtcg.summary", data.coins(), data.otherCoins()).getString();
        CardRenderer.fitText(graphics, font, values, left, 77, inner, CardRenderer.GOLD);
        graphics.text(font, page + 1 + "/" + pages, left + 60, height - 21, CardRenderer.GOLD, false);
        // When the server sends no message, a fixed key is shown; either one goes through
        // translation.
        String status = data.message().isEmpty() ? "trade.yugiohtcg.destination" : data.message();
        CardRenderer.fitText(graphics, font, CardText.tr(status), left + 110, height - 20, Math.max(30, inner - 345), 0xffbeb8cc);
        super.extractRenderState(graphics, mx, my, delta);
    }
}
