/*
 * Client card storage browser that keeps the catalog cards that are either stored or available to
 * deposit. It matches them against an accent-insensitive search and pages the result twelve at a
 * time in a 6 by 2 grid. Each card gets a tile that opens a preview, plus two side buttons that
 * send withdraw or deposit requests through TableScreen.send. Server snapshots arrive in update,
 * which rebuilds every widget, while typing, paging and scrolling only call refresh. refresh swaps
 * the card widgets and leaves the search box in place, and withdraw buttons are re-enabled every
 * frame from the stored counts and free inventory room.
 */
package dev.calrinia.tcg.client.screen;

import dev.calrinia.tcg.card.CardCatalog;
import dev.calrinia.tcg.card.CardDefinition;
import dev.calrinia.tcg.card.CardItems;
import dev.calrinia.tcg.card.CardText;
import dev.calrinia.tcg.network.DuelPackets;

import java.math.BigInteger;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public final class StorageScreen extends TableScreen {
    /**
     * Current search text, kept across rebuilds so init can restore it into the new box.
     */
    private String query = "";
    private int page;
    /**
     * Page count from the last refresh, at least 1.
     */
    private int pages;
    /**
     * When set, only cards with a stored entry are listed; otherwise cards the player could
     * deposit are listed too.
     */
    private boolean storedOnly;
    /**
     * Every widget that refresh added for the current page, tiles and side buttons alike, so the
     * next refresh can remove them.
     */
    private final List<AlbumButton> tiles = new ArrayList<>();
    /**
     * Maps each withdraw button to its card id so its active state can be recomputed each frame.
     */
    private final Map<AlbumButton, String> withdrawals = new HashMap<>();
    private AlbumButton previous;
    private AlbumButton next;

    public StorageScreen(DuelPackets.Ui data) {
        super(CardText.tr("block.yugiohtcg.card_pc"), data);
    }

    public void update(DuelPackets.Ui data) {
        this.data = data;
        rebuildWidgets();
    }

    @Override
    protected void init() {
        super.init();
        // Replaces the base layout with a wider cap of 1000 pixels for the grid.
        innerWidth = Math.min(1000, width - 24);
        left = (width - innerWidth) / 2;
        int actionW = Math.min(110, innerWidth / 4);
        EditBox search = addRenderableWidget(new EditBox(font, left, 27, innerWidth - actionW * 2 - 12, 18,
                Component.translatable("ui.yugiohtcg.00f5042b98")));
        search.setHint(Component.translatable("ui.yugiohtcg.db42f8befd"));
        // The value is set before any responder is attached, so restoring the query does not
        // trigger a refresh.
        search.setValue(query);
        // Edits restart at page 0 and call refresh rather than a rebuild, so this box stays in
        // place.
        search.setResponder(text -> {
            query = text;
            page = 0;
            refresh();
        });
        button(left + innerWidth - actionW * 2 - 6, 26, actionW, CardText.tr(storedOnly
                ? "storage.yugiohtcg.stored" : "ui.yugiohtcg.8a3c344036"), () -> {
            storedOnly = !storedOnly;
            page = 0;
            // A full rebuild is needed because the toggle's own label depends on storedOnly.
            rebuildWidgets();
        });
        button(left + innerWidth - actionW, 26, actionW, CardText.tr("storage.yugiohtcg.deposit_all"),
                () -> send(DuelPackets.DEPOSIT, 0));
        // previous and next must exist before refresh runs, since refresh sets their active state.
        previous = button(left, height - 26, 22, "<", () -> {
            // Out-of-range pages are pulled back by the clamp in refresh.
            page--;
            refresh();
        });
        next = button(left + 26, height - 26, 22, ">", () -> {
            page++;
            refresh();
        });
        button(left + innerWidth - 72, height - 26, 72, CardText.tr("ui.yugiohtcg.3ffa2a9e9b"), this::onClose);
        refresh();
    }

    private boolean room(String id) {
        // With no player there is no inventory to receive a card, so there is no room.
        if (minecraft.player == null) return false;
        Inventory inventory = minecraft.player.getInventory();
        // Room means an empty slot or a stack of that card's item with space left. CardItems.ALL
        // is indexed by card number minus one.
        return inventory.getFreeSlot() >= 0
                || inventory.getSlotWithRemainingSpace(new ItemStack(
                CardItems.ALL.get(CardCatalog.BY_ID.get(id).number() - 1))) >= 0;
    }

    private void refresh() {
        // Removes the previous page's widgets, because refresh runs without a full rebuild.
        tiles.forEach(this::removeWidget);
        tiles.clear();
        withdrawals.clear();
        String needle = normalize(query);
        // A card is kept if it has a stored entry, or, unless storedOnly is set, at least one
        // available copy.
        List<CardDefinition> cards = CardCatalog.ALL.stream()
                .filter(card -> data.stored().containsKey(card.id())
                        || (!storedOnly && data.available().getOrDefault(card.id(), 0) > 0))
                .filter(card -> normalize(CardText.searchable(card)).contains(needle)).toList();
        // Ceiling division by 12: 25 cards give (25+11)/12 = 3 pages, and no cards still give one
        // page.
        pages = Math.max(1, (cards.size() + 11) / 12);
        page = Math.clamp(page, 0, pages - 1);
        // Six columns and two rows per page. The card width fits the column less 18 pixels and
        // also half the height below the header, at the card's aspect ratio.
        int stride = innerWidth / 6;
        int cw = Math.min(stride - 18, Math.round((height - 91) * 0.5f * CardRenderer.WIDTH / CardRenderer.HEIGHT));
        int ch = Math.round(cw * CardRenderer.HEIGHT / (float) CardRenderer.WIDTH);
        for (int i = page * 12; i < Math.min(cards.size(), (page + 1) * 12); i++) {
            CardDefinition card = cards.get(i);
            int cell = i % 12;
            // cell % 6 picks the column and cell / 6 the row, with 7 pixels between rows.
            int x = left + cell % 6 * stride + (stride - cw) / 2;
            int y = 53 + cell / 6 * (ch + 7);
            AlbumButton tile = new AlbumButton(x, y, cw, ch, Component.translatable(card.translationKey()),
                    button -> minecraft.gui.setScreen(new CardPreviewScreen(card, this))) {
                // The strip holding the withdraw and deposit buttons on the card edges is left to them.
                @Override
                public boolean isMouseOver(double mx, double my) {
                    // The excluded band is 14 pixels tall at the vertical middle and 9 pixels in
                    // from each side, which is where the side buttons overlap the card.
                    return (my < y + ch / 2 - 7 || my >= y + ch / 2 + 7 || mx >= x + 9 && mx < x + cw - 9)
                            && super.isMouseOver(mx, my);
                }

                @Override
                protected void extractContents(GuiGraphicsExtractor g, int mx, int my, float delta) {
                    CardRenderer.draw(g, font, card, x, y, cw / (float) CardRenderer.WIDTH, true);
                    // Stored counts are decimal strings and are shown exactly as received.
                    String amount = data.stored().getOrDefault(card.id(), "0");
                    int labelW = Math.min(cw - 4, font.width(amount) + 8);
                    // The count label sits at 70% of the card height.
                    int labelY = y + Math.round(ch * 0.7f);
                    g.fill(x + (cw - labelW) / 2, labelY - 2, x + (cw + labelW) / 2, labelY + 9, 0xEF171C2B);
                    CardRenderer.fitText(g, font, amount, x + (cw - labelW) / 2 + 3, labelY, labelW - 6, CardRenderer.GOLD);
                    handleCursor(g);
                }
            };
            tile.setTooltip(Tooltip.create(Component.translatable("storage.yugiohtcg.counts",
                    data.stored().getOrDefault(card.id(), "0"), data.available().getOrDefault(card.id(), 0))));
            tiles.add(addRenderableWidget(tile));
            AlbumButton minus = addRenderableWidget(new AlbumButton(x - 5, y + ch / 2 - 7, 14, 14,
                    Component.literal("\u2212"), button -> send(DuelPackets.WITHDRAW, card.number())));
            minus.setTooltip(Tooltip.create(Component.translatable("storage.yugiohtcg.withdraw")));
            tiles.add(minus);
            // Its active state is set each frame in extractRenderState from the stored counts and
            // inventory room.
            withdrawals.put(minus, card.id());
            AlbumButton plus = addRenderableWidget(new AlbumButton(x + cw - 9, y + ch / 2 - 7, 14, 14,
                    Component.literal("+"), button -> send(DuelPackets.DEPOSIT, card.number())));
            // Deposit stays enabled only while copies are available, and this holds until the next
            // refresh.
            plus.active = data.available().getOrDefault(card.id(), 0) > 0;
            plus.setTooltip(Tooltip.create(Component.translatable("storage.yugiohtcg.deposit")));
            tiles.add(plus);
        }
        previous.active = page > 0;
        next.active = page + 1 < pages;
    }

    private static String normalize(String text) {
        // NFD splits accented letters into a base letter plus combining marks, which are then
        // removed, so É and e match. Locale.ROOT keeps lower-casing independent of the user's
        // locale.
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "")
                .toLowerCase(Locale.ROOT);
    }

    @Override
    public void onClose() {
        // Sends TAKE, then closes straight to no screen instead of going through the base close
        // handling.
        send(DuelPackets.TAKE, 0);
        minecraft.gui.setScreen(null);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // A purely horizontal scroll is left unconsumed.
        if (scrollY == 0) return false;
        page += scrollY < 0 ? 1 : -1;
        refresh();
        return true;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float delta) {
        heading(g);
        // The string counts are parsed as BigInteger and summed, so there is no int or long limit;
        // for example "3" and "12" give "15".
        String total = data.stored().values().stream().map(BigInteger::new)
                .reduce(BigInteger.ZERO, BigInteger::add).toString();
        String count = Component.translatable("storage.yugiohtcg.total", total).getString();
        CardRenderer.fitText(g, font, count, left + innerWidth / 2, 9, innerWidth / 2, CardRenderer.GOLD);
        // A withdraw button is enabled only while the card is stored and the inventory has room
        // for it.
        withdrawals.forEach((button, id) -> button.active = data.stored().containsKey(id) && room(id));
        g.text(font, page + 1 + "/" + pages, left + 54, height - 20, CardRenderer.GOLD, false);
        // The empty notice appears only when nothing is stored and nothing is available to
        // deposit.
        if (data.stored().isEmpty() && data.available().isEmpty()) {
            g.centeredText(font, Component.translatable("storage.yugiohtcg.empty"), width / 2, height / 2,
                    0xFFB9B3CA);
        }
        if (!data.message().isEmpty()) {
            CardRenderer.fitText(g, font, CardText.tr(data.message()), left + 100,
                    height - 20, innerWidth - 180, 0xFFFFAB80);
        }
        // Widgets are drawn last, over the heading and the text.
        super.extractRenderState(g, mx, my, delta);
    }
}
