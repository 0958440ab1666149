/*
 * Card album screen that shows every catalog card in a scrolling grid, filtered by ownership and
 * by a search query. It has smooth wheel scrolling, a draggable scrollbar and page buttons. init
 * works out the layout from the screen size and adds the search, filter, page, done and (when a
 * pack is pending) open-pack widgets. refreshCards rebuilds the filtered list, and
 * buildVisibleCards keeps card widgets only for a window of rows under the scroll offset, moving
 * them every frame. tick polls the player's collection and refreshes when it changes.
 */
package dev.calrinia.tcg.client.screen;

import dev.calrinia.tcg.card.CardCatalog;
import dev.calrinia.tcg.card.CardDefinition;
import dev.calrinia.tcg.card.CardText;
import dev.calrinia.tcg.collection.CardCollection;
import dev.calrinia.tcg.collection.CollectionProgress;
import dev.calrinia.tcg.economy.CardPacks;
import dev.calrinia.tcg.economy.Starchips;
import dev.calrinia.tcg.network.CommercePackets;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public final class CollectionScreen extends Screen {
    private enum Filter {
        ALL,
        OWNED,
        MISSING
    }

    /**
     * Screen restored on close; null when the album was opened without one.
     */
    private final Screen parent;
    private Filter filter = Filter.ALL;
    /**
     * Kept across init calls, so the search text survives a rebuild of the widgets.
     */
    private String query = "";
    /**
     * Layout values below are recomputed by init from the current screen size.
     */
    private int columns;
    private int perPage;
    private int left;
    private int panelWidth;
    private int tileWidth;
    private int tileHeight;
    private int stride;
    private int footerY;
    /**
     * Y of the grid's upper edge; the visible grid runs from here to footerY - 4.
     */
    private int top = 53;
    /**
     * First row whose widgets are currently built; -1 forces buildVisibleCards to rebuild them.
     */
    private int firstRow = -1;
    /**
     * scroll is the pixel offset drawn this frame; targetScroll is the offset it eases toward.
     */
    private float scroll;
    private float targetScroll;
    private long lastFrame;
    private boolean draggingScroll;
    /**
     * These widgets are also registered on the screen, so they must be removed from both places
     * together.
     */
    private final List<AlbumButton> cardButtons = new ArrayList<>();
    private List<CardDefinition> filtered = List.of();
    private CollectionProgress progress = CollectionProgress.EMPTY;
    private AlbumButton previous;
    private AlbumButton next;

    public CollectionScreen() {
        this(null);
    }

    public CollectionScreen(Screen parent) {
        super(Component.translatable("screen.yugiohtcg.collection"));
        this.parent = parent;
    }

    public Screen parent() {
        return parent;
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(parent);
    }

    @Override
    protected void init() {
        // Falls back to empty progress when there is no player.
        progress = minecraft.player == null ? CollectionProgress.EMPTY : CardCollection.of(minecraft.player);
        panelWidth = Math.min(1000, width - 24);
        left = (width - panelWidth) / 2;
        footerY = height - 27;
        // One column per 54 pixels, clamped to 3 to 8: a 976-pixel panel gives 18, clamped to 8. A
        // page is three rows.
        columns = Math.clamp(panelWidth / 54, 3, 8);
        perPage = columns * 3;
        // Starts from a third of the grid height plus some slack, then limits the width by both
        // the column space and the 168:236 card ratio. The height is then recomputed from that
        // width. At height 400 and panel 976: (316 / 3.17) - 5 = 94, width min(114, round(94 × 168
        // / 236) = 67) = 67, and height round(67 × 236 / 168) = 94.
        tileHeight = Math.max(30, (int) ((footerY - top - 4) / 3.17f) - 5);
        tileWidth = Math.min((panelWidth - 14) / columns - 6, Math.round(tileHeight * CardRenderer.WIDTH / (float) CardRenderer.HEIGHT));
        tileHeight = Math.round(tileWidth * CardRenderer.HEIGHT / (float) CardRenderer.WIDTH);
        stride = (panelWidth - 14) / columns;
        // The three filter buttons each take fw plus a 4-pixel gap, and the search box gets the
        // rest of the row.
        int fw = Math.min(84, panelWidth / 6);
        int sw = panelWidth - 3 * (fw + 4);
        EditBox search = new EditBox(font, left, 30, sw - 4, 18, Component.translatable("screen.yugiohtcg.search"));
        search.setMaxLength(64);
        search.setHint(Component.translatable("screen.yugiohtcg.search"));
        search.setValue(query);
        // A new query resets scrolling so results start from the top.
        search.setResponder(text -> {
            query = text;
            targetScroll = 0f;
            scroll = 0f;
            refreshCards();
        });
        addRenderableWidget(search);
        for (int i = 0; i < Filter.values().length; i++) {
            Filter value = Filter.values()[i];
            addRenderableWidget(new AlbumButton(left + sw + i * (fw + 4), 29, fw, 20, Component.translatable("screen.yugiohtcg.filter." + value.name().toLowerCase(Locale.ROOT)), button -> {
                filter = value;
                targetScroll = 0f;
                scroll = 0f;
                refreshCards();
            }));
        }
        previous = addRenderableWidget(new AlbumButton(left, footerY, 26, 20, Component.literal("<"), button -> changePage(-1)));
        next = addRenderableWidget(new AlbumButton(left + 30, footerY, 26, 20, Component.literal(">"), button -> changePage(1)));
        addRenderableWidget(new AlbumButton(left + panelWidth - 64, footerY, 64, 20, Component.translatable("gui.done"), button -> onClose()));
        if (CardPacks.pending(minecraft.player)) {
            // Whether a pack is pending is checked only here, when the widgets are built; the
            // button sends an OPEN_PACK request.
            addRenderableWidget(new AlbumButton(left + panelWidth - 128, footerY, 60, 20, Component.translatable("item.yugiohtcg.card_pack"), b -> ClientPlayNetworking.send(new CommercePackets.Request("", 0, CommercePackets.OPEN_PACK, 0))));
        }
        // Starts the frame clock at init so the first eased frame measures time from now.
        lastFrame = System.nanoTime();
        refreshCards();
    }

    /**
     * NFD splits accented letters into a base letter plus combining marks, and \p{M} strips the
     * marks, so "Épée" becomes "epee".
     */
    private static String normalize(String value) {
        return Normalizer.normalize(value, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    private void refreshCards() {
        String needle = normalize(query.trim());
        filtered = CardCatalog.ALL.stream()
                .filter(card -> switch (filter) {
                    case ALL -> true;
                    case OWNED -> progress.contains(card.id());
                    case MISSING -> !progress.contains(card.id());
                })
                .filter(card -> needle.isEmpty() || (progress.contains(card.id()) ? normalize(CardText.searchable(card)) : "#" + card.number()).contains(needle))
                .toList();
        // The list may have shrunk, so both scroll values are clamped again, and firstRow is reset
        // because the built widgets point into the old list.
        scroll = Math.clamp(scroll, 0f, maxScroll());
        targetScroll = Math.clamp(targetScroll, 0f, maxScroll());
        firstRow = -1;
        buildVisibleCards();
    }

    private float maxScroll() {
        // Content height is ceil(size / columns) rows of tileHeight + 5, minus the viewport: 50
        // cards in 8 columns with tileHeight 94 gives 7 × 99 - 316 = 377.
        return Math.max(0, (filtered.size() + columns - 1) / columns * (tileHeight + 5f) - (footerY - top - 4));
    }

    /**
     * A page is three rows tall. At the bottom it reports the last page so a final short page can
     * be shown; otherwise it is floor(scroll / (3 × row)), so scroll 300 with 99-pixel rows is
     * page 1.
     */
    private int page() {
        return maxScroll() > 0 && scroll >= maxScroll() - 0.1f ? pages() - 1 : (int) (scroll / Math.max(1, (tileHeight + 5) * 3));
    }

    private int pages() {
        return Math.max(1, (filtered.size() + perPage - 1) / perPage);
    }

    private void changePage(int delta) {
        // Jumps straight to the start of the adjacent page with no easing, clamped to the scroll
        // range.
        scroll = targetScroll = Math.clamp((page() + delta) * (tileHeight + 5f) * 3f, 0f, maxScroll());
        firstRow = -1;
        buildVisibleCards();
    }

    private void buildVisibleCards() {
        // Widgets are rebuilt only when the first visible row changes, covering up to five rows,
        // which is enough for a viewport of about three rows plus partial rows at each edge.
        // Otherwise the existing widgets are only moved.
        int row = Math.max(0, (int) (scroll / (tileHeight + 5)));
        if (row != firstRow) {
            cardButtons.forEach(this::removeWidget);
            cardButtons.clear();
            firstRow = row;
            int start = row * columns;
            int end = Math.min(filtered.size(), start + columns * 5);
            for (int index = start; index < end; index++) {
                CardDefinition card = filtered.get(index);
                boolean owned = progress.contains(card.id());
                AlbumButton button = new AlbumButton(0, 0, tileWidth, tileHeight, owned ? Component.translatable(card.translationKey()) : Component.literal("ID #" + card.number()), ignored -> {
                    if (owned) {
                        minecraft.gui.setScreen(new CardPreviewScreen(card, this));
                    }
                }) {
                    @Override
                    public boolean isMouseOver(double x, double y) {
                        // Limits hovering and clicks to the grid viewport, so tiles scrolled under
                        // the header or footer cannot be clicked.
                        return y >= top && y < footerY - 4 && super.isMouseOver(x, y);
                    }

                    @Override
                    protected void extractContents(GuiGraphicsExtractor g, int mx, int my, float delta) {
                        // Clips drawing to the grid area, leaving out the 10-pixel scrollbar strip
                        // at the right.
                        g.enableScissor(left, top, left + panelWidth - 10, footerY - 4);
                        CardRenderer.draw(g, font, card, getX(), getY(), tileWidth / (float) CardRenderer.WIDTH, owned);
                        if (owned && isHoveredOrFocused()) {
                            g.outline(getX(), getY(), getWidth(), getHeight(), CardRenderer.GOLD);
                        }
                        if (progress.unseen().contains(card.id())) {
                            CardRenderer.newBadge(g, font, getX() + getWidth() - 20, getY(), 0.75f);
                        }
                        g.disableScissor();
                        if (owned) {
                            handleCursor(g);
                        }
                    }
                };
                if (owned) {
                    button.setTooltip(Tooltip.create(Component.translatable(card.translationKey())));
                }
                cardButtons.add(addRenderableWidget(button));
            }
        }
        for (int i = 0; i < cardButtons.size(); i++) {
            int index = firstRow * columns + i;
            AlbumButton button = cardButtons.get(i);
            // Column is index % columns, centered within its stride; y is the row position minus
            // scroll, rounded to whole pixels.
            button.setX(left + index % columns * stride + (stride - tileWidth) / 2);
            button.setY(Math.round(top + index / columns * (tileHeight + 5) - scroll));
            // A tile is visible only while it overlaps the viewport.
            button.visible = button.getY() < footerY - 4 && button.getY() + tileHeight > top;
        }
        previous.active = scroll > 0;
        next.active = scroll < maxScroll();
    }

    @Override
    public boolean mouseScrolled(double x, double y, double horizontal, double vertical) {
        if (vertical == 0) {
            return false;
        }
        // Each wheel notch moves the target 0.7 rows, and the drawn offset eases toward it over
        // later frames.
        targetScroll = Math.clamp(targetScroll - (float) vertical * (tileHeight + 5) * 0.7f, 0f, maxScroll());
        return true;
    }

    private void moveThumb(double y) {
        // Maps the mouse's position in the track to the same share of maxScroll, so the middle of
        // the track gives half, with no easing.
        scroll = targetScroll = Math.clamp((float) (y - top) / Math.max(1, footerY - top - 4) * maxScroll(), 0f, maxScroll());
        buildVisibleCards();
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // A left click in the panel's rightmost 9 pixels, within the grid's height, grabs the
        // scrollbar.
        if (event.button() == 0 && event.x() >= left + panelWidth - 9 && event.y() >= top && event.y() < footerY - 4) {
            draggingScroll = true;
            moveThumb(event.y());
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        if (draggingScroll) {
            moveThumb(event.y());
            return true;
        }
        return super.mouseDragged(event, dx, dy);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        draggingScroll = false;
        return super.mouseReleased(event);
    }

    @Override
    public void tick() {
        // Closes the screen if the player is gone.
        if (minecraft.player == null) {
            onClose();
            return;
        }
        // Progress is polled every tick, but cards are rebuilt only when it differs from the last
        // copy.
        CollectionProgress latest = CardCollection.of(minecraft.player);
        if (!latest.equals(progress)) {
            progress = latest;
            refreshCards();
        }
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mx, int my, float delta) {
        g.fillGradient(0, 0, width, height, 0xF70D101A, 0xF71C1628);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float delta) {
        long now = System.nanoTime();
        // dt is capped at 0.1 s so a long stall does not jump the scroll.
        float dt = Math.min(0.1f, (now - lastFrame) / 1_000_000_000f);
        lastFrame = now;
        // Ease the scroll position toward its target independently of the frame rate.
        scroll += (targetScroll - scroll) * (1f - (float) Math.exp(-18f * dt));
        // The exponential approach never lands exactly, so values within 0.1 pixel snap to the
        // target. At 60 fps each frame covers about 26% of the remaining distance.
        if (Math.abs(scroll - targetScroll) < 0.1f) {
            scroll = targetScroll;
        }
        // Runs every frame to move the tiles to the new scroll offset.
        buildVisibleCards();
        int count = progress.cards().size();
        // For example, 45 owned out of 300 reads "15.0% (45 / 300)".
        String counter = String.format(Locale.ROOT, "%.1f%% (%d / %d)", count * 100f / CardCatalog.SIZE, count, CardCatalog.SIZE);
        // The header is split about 36/28/33 percent of the panel width among the title, Starchips
        // and the counter.
        CardRenderer.fitText(g, font, title.getString(), left, 8, panelWidth * 36 / 100 - 6, 0xFFF0EAF5);
        CardRenderer.fitText(g, font, Starchips.of(minecraft.player) + " Starchips", left + panelWidth * 37 / 100, 8, panelWidth * 28 / 100, 0xFFFFDD82);
        CardRenderer.fitText(g, font, counter, left + panelWidth * 67 / 100, 8, panelWidth * 33 / 100, CardRenderer.GOLD);
        g.fill(left, 23, left + panelWidth, 25, 0xFF34303D);
        // The gold bar's length is the owned share of the panel width.
        g.fill(left, 23, left + panelWidth * count / CardCatalog.SIZE, 25, CardRenderer.GOLD);
        int track = footerY - top - 4;
        // Thumb length is track² / (track + maxScroll), at least 12: track 316 and maxScroll 377
        // give 99856 / 693 = 144.
        int total = Math.max(track, Math.round(maxScroll()) + track);
        int thumb = Math.max(12, track * track / Math.max(1, total));
        int thumbY = top + (maxScroll() == 0 ? 0 : Math.round(scroll / maxScroll() * (track - thumb)));
        g.fill(left + panelWidth - 6, top, left + panelWidth - 3, footerY - 4, 0xFF3B3647);
        g.fill(left + panelWidth - 7, thumbY, left + panelWidth - 2, thumbY + thumb, CardRenderer.GOLD);
        // The page label gets less width when the open-pack button also sits in the footer.
        CardRenderer.fitText(g, font, Component.translatable("screen.yugiohtcg.page", page() + 1, pages()).getString(), left + 65, footerY + 6, panelWidth - (CardPacks.pending(minecraft.player) ? 202 : 140), 0xFFC3B9CF);
        if (filtered.isEmpty()) {
            g.centeredText(font, Component.translatable("screen.yugiohtcg.empty"), width / 2, top + 20, 0xFFC3B9CF);
        }
        super.extractRenderState(g, mx, my, delta);
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while the album is open.
        return false;
    }
}
