/*
 * Lets a player build a deck from the cards they can use, through a paged, filterable six-column
 * grid of catalog cards with minus and plus controls on each tile, and sends the chosen name and
 * card ids to the server on save. `selected` holds one entry per copy. Every edit, search change,
 * filter toggle or source change goes through refresh(), which rebuilds the current page's widgets
 * and re-checks whether saving is allowed. available() merges ownership counts for the chosen
 * source with the cards already in the deck, and both the per-card caps and the save check rely on
 * it. Closing only sends a TAKE request.
 */
package dev.calrinia.tcg.client.screen;

import dev.calrinia.tcg.card.CardCatalog;
import dev.calrinia.tcg.card.CardDefinition;
import dev.calrinia.tcg.card.CardFilter;
import dev.calrinia.tcg.card.CardText;
import dev.calrinia.tcg.duel.DuelRules;
import dev.calrinia.tcg.economy.Starchips;
import dev.calrinia.tcg.network.DuelPackets;

import java.math.BigInteger;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;

public final class DeckEditorScreen extends TableScreen {
	/**
	 * Card ids for the deck being edited, one entry per copy, so duplicates are normal; seeded
	 * from the server's deck and changed by the plus, minus and auto-fill buttons.
	 */
	private final List<String> selected;
	/**
	 * Every widget refresh() created for the current page (each card tile plus its minus and plus
	 * buttons), kept so the next refresh can remove them first.
	 */
	private final List<AlbumButton> tiles = new ArrayList<>();
	private EditBox name;
	private EditBox search;
	private AlbumButton save;
	private AlbumButton previous;
	private AlbumButton next;
	private AlbumButton filter;
	/**
	 * Mirrors the name box so the text survives a re-init and is what SAVE sends.
	 */
	private String nameValue;
	private String query = "";
	/**
	 * Shown over the header when non-empty; every deck or name edit clears it.
	 */
	private String error;
	private int page;
	private int perPage;
	private int columns;
	private int cardWidth;
	private int tileHeight;
	private int pages;
	private boolean onlySelected;
	/**
	 * Cycles 0, 1, 2 through the source button and decides which counts available() combines.
	 */
	private int source;
	private AlbumButton sourceButton;
	private int walletWidth;

	// Cards usable from the chosen source; stored counts are capped at 60 before being added.
	private Map<String, Integer> available() {
		// Source 1 starts from the deck's own counts and the other sources start from the server's
		// available counts; the map is a fresh copy, so the merges below leave `data` untouched.
		Map<String, Integer> result = new HashMap<>(source == 1 ? DuelRules.counts(data.deck()) : data.available());
		// A card already in the deck is usable at least as many times as it appears there, so the
		// larger count wins: 1 available and 2 in the deck gives 2.
		DuelRules.counts(data.deck()).forEach((id, count) -> result.merge(id, count, Math::max));
		// Source 0 ignores stored cards. Stored counts arrive as strings and are parsed as
		// BigInteger, so huge values cannot overflow before the cap.
		if (source != 0) data.stored().forEach((id, count) -> result.merge(
			id,
			new BigInteger(count).min(BigInteger.valueOf(60)).intValue(),
			Integer::sum
		));
		return result;
	}

	/**
	 * Advanced criteria chosen in FiltersScreen; starts out matching every card.
	 */
	private CardFilter advanced = CardFilter.ALL;

	public DeckEditorScreen(DuelPackets.Ui data) {
		super(CardText.tr("ui.yugiohtcg.699ee6dfac"), data);
		selected = new ArrayList<>(data.deck());
		// A blank server deck name falls back to a translated default.
		nameValue = data.deckName().isBlank() ? CardText.tr("ui.yugiohtcg.316abe7c96") : data.deckName();
		error = CardText.tr(data.message());
	}

	@Override
	protected void init() {
		super.init();
		// Content is at most 1000 px wide, keeps 12 px margins on each side and is centred.
		innerWidth = Math.min(1000, width - 24);
		left = (width - innerWidth) / 2;
		columns = 6;
		// Card width is the smaller of a column cell minus 18 px and the width whose card-aspect
		// height is half of the space below 86 px, so the two rows of six (perPage 12) fit.
		cardWidth = Math.min(innerWidth / columns - 18, Math.round((height - 86) * 0.50F * CardRenderer.WIDTH / CardRenderer.HEIGHT));
		tileHeight = Math.round(cardWidth * CardRenderer.HEIGHT / (float) CardRenderer.WIDTH);
		perPage = 12;
		int nameWidth = Math.max(68, innerWidth / 5);
		// Wallet width is the balance text plus 18 px, but at most a sixth of the content width.
		walletWidth = Math.min(innerWidth / 6, font.width(Long.toString(Starchips.of(minecraft.player))) + 18);
		// The source button fills the gap between the wallet and the first third. Each press
		// cycles 0→1→2→0 and returns to the first page.
		sourceButton = button(left + innerWidth / 3 + walletWidth, 3, innerWidth / 3 - walletWidth - 8, "", () -> {
			source = (source + 1) % 3; page = 0; refresh();
		});
		// Content narrower than 360 px gets narrower filter and auto-fill buttons.
		int filterWidth = innerWidth < 360 ? 43 : 78;
		int autoWidth = innerWidth < 360 ? 70 : 80;
		int controlsWidth = filterWidth + autoWidth + 6;
		name = addRenderableWidget(new EditBox(font, left + 44, 26, nameWidth, 18, Component.literal(CardText.tr("ui.yugiohtcg.7f1af92a38"))));
		name.setMaxLength(32);
		name.setValue(nameValue);
		// Editing the name clears the error and re-checks whether saving is allowed.
		name.setResponder(value -> { nameValue = value; error = ""; updateSave(); });
		// The search box takes whatever width is left between the name box and the two right-hand
		// buttons.
		search = addRenderableWidget(new EditBox(font, left + nameWidth + 50, 26, innerWidth - nameWidth - 54 - controlsWidth, 18, Component.literal(CardText.tr("ui.yugiohtcg.00f5042b98"))));
		search.setHint(Component.literal(CardText.tr("ui.yugiohtcg.db42f8befd")));
		search.setValue(query);
		search.setResponder(value -> { query = value; page = 0; refresh(); });
		filter = button(left + innerWidth - controlsWidth, 25, filterWidth, CardText.tr("ui.yugiohtcg.8a3c344036"), () -> { onlySelected = !onlySelected; page = 0; refresh(); });
		// Auto-fill keeps the current picks and adds copies while the deck is below
		// DuelRules.MIN_DECK, walking the catalog in random order; each card stops at min(3,
		// usable count).
		button(left + innerWidth - autoWidth, 25, autoWidth, CardText.tr("ui.yugiohtcg.177cecc372"), () -> {
			error = "";
			List<CardDefinition> shuffled = new ArrayList<>(CardCatalog.ALL);
			Collections.shuffle(shuffled);
			for (CardDefinition card : shuffled) {
				// available() rebuilds its map on every call, so this runs once per catalog card.
				int allowed = Math.min(3, available().getOrDefault(card.id(), 0));
				while (selected.size() < DuelRules.MIN_DECK && Collections.frequency(selected, card.id()) < allowed) selected.add(card.id());
			}
			refresh();
		});
		// Page arrows may step past either end; refresh() clamps the page back into range.
		previous = button(left, height - 26, 22, "<", () -> { page--; refresh(); });
		next = button(left + 26, height - 26, 22, ">", () -> { page++; refresh(); });
		// The filters callback stores the new criteria and resets to the first page.
		button(left + 85, height - 26, 52, CardText.tr("ui.yugiohtcg.dbcf4f737c"), () -> minecraft.gui.setScreen(
			new FiltersScreen(this, advanced, value -> { advanced = value; page = 0; })
		));
		// Three equal bottom-right buttons, each at most 104 px, share the width left after 155 px
		// of paging controls.
		int w = Math.min(104, (innerWidth - 155) / 3);
		// SAVE carries the screen's token and revision, the source, the name and a copy of the
		// selection.
		save = button(left + innerWidth - (w + 5) * 3, height - 26, w, CardText.tr("ui.yugiohtcg.d0d400a0f3"), () -> ClientPlayNetworking.send(new DuelPackets.Request(
			data.token(), data.revision(), DuelPackets.SAVE, 0, 0, source, nameValue, List.copyOf(selected)
		)));
		// Dismantle is enabled only when the server-side deck has cards.
		button(left + innerWidth - (w + 5) * 2, height - 26, w, CardText.tr("ui.yugiohtcg.d2368524f0"), () -> send(DuelPackets.DISMANTLE, 0))
			.active = !data.deck().isEmpty();
		button(left + innerWidth - w, height - 26, w, CardText.tr("ui.yugiohtcg.3ffa2a9e9b"), this::onClose);
		refresh();
	}

	@Override
	public void onClose() {
		// Only asks the server to take the table back; the screen is not closed here.
		send(DuelPackets.TAKE, 0);
	}

	private void updateSave() {
		// `save` is null until init() creates it. Saving requires DuelRules.canSave to accept the
		// selection against available() and a non-blank name.
		if (save != null) save.active = DuelRules.canSave(selected, available()) && !nameValue.isBlank();
	}

	private void refresh() {
		// Removes the previous page's widgets before new ones are added, so tiles never stack.
		tiles.forEach(this::removeWidget);
		tiles.clear();
		Map<String, Integer> counts = DuelRules.counts(selected);
		Map<String, Integer> owned = available();
		String needle = normalize(query);
		// A card is listed if it is usable or already in the deck, so selected copies stay
		// removable. The list is then narrowed by the advanced filter, the selected-only toggle
		// and an accent- and case-insensitive substring search.
		List<CardDefinition> filtered = CardCatalog.ALL.stream()
			.filter(card -> owned.getOrDefault(card.id(), 0) > 0 || counts.containsKey(card.id()))
			.filter(advanced::matches)
			.filter(card -> !onlySelected || counts.containsKey(card.id()))
			.filter(card -> normalize(CardText.searchable(card)).contains(needle))
			.toList();
		// Ceiling division with at least one page: 25 cards at 12 per page gives (25+11)/12 = 3.
		pages = Math.max(1, (filtered.size() + perPage - 1) / perPage);
		// Clamps the page after scrolling, arrows or a shrinking list; an empty list ends on page
		// 0.
		page = Math.max(0, Math.min(page, pages - 1));
		for (int i = page * perPage; i < Math.min(filtered.size(), (page + 1) * perPage); i++) {
			CardDefinition card = filtered.get(i);
			int cell = i % perPage;
			int stride = innerWidth / columns;
			// Centres the card within its column stride; with innerWidth 600 the stride is 100 px.
			int x = left + cell % columns * stride + (stride - cardWidth) / 2;
			int y = 52 + cell / columns * (tileHeight + 5);
			int count = counts.getOrDefault(card.id(), 0);
			// The plus cap is at most 3 copies even when more are usable.
			int available = Math.min(3, owned.getOrDefault(card.id(), 0));
			int artHeight = tileHeight;
			AlbumButton tile = new AlbumButton(x, y, cardWidth, artHeight, Component.translatable(card.translationKey()), ignored -> minecraft.gui.setScreen(
				new CardPreviewScreen(card, this)
			)) {
				@Override
				public boolean isMouseOver(double mx, double my) {
					// Excludes the 14 px band at mid-height within 9 px of either edge, where the
					// minus and plus buttons overlap the tile, so clicks there reach those buttons
					// instead of opening the preview.
					boolean quantity = my >= y + artHeight / 2 - 7 && my < y + artHeight / 2 + 7
						&& (mx < x + 9 || mx >= x + cardWidth - 9);
					return !quantity && super.isMouseOver(mx, my);
				}

				@Override
				protected void extractContents(GuiGraphicsExtractor g, int mx, int my, float delta) {
					CardRenderer.draw(g, font, card, getX(), getY(), cardWidth / (float) CardRenderer.WIDTH, true);
					if (count > 0 || isHoveredOrFocused()) g.outline(getX() - 1, getY() - 1, cardWidth + 2, artHeight + 2, CardRenderer.GOLD);
					// Shows selected copies against the cap, e.g. "2/3".
					String label = count + "/" + available;
					int labelWidth = font.width(label) + 6;
					g.pose().pushMatrix();
					// The label is drawn 76% of the way down the card at 0.75 scale around its
					// centre.
					g.pose().translate(x + cardWidth / 2F, y + artHeight * 0.76F);
					g.pose().scale(0.75F, 0.75F);
					g.fill(-labelWidth / 2, -3, labelWidth / 2, 9, 0xE51A1823);
					g.centeredText(font, label, 0, -1, count > 0 ? CardRenderer.GOLD : 0xFFE8E3EC);
					g.pose().popMatrix();
					this.handleCursor(g);
				}
			};
			// The tooltip shows the uncapped usable count, which can exceed the 3 in the label.
			tile.setTooltip(Tooltip.create(Component.translatable(
				"screen.yugiohtcg.available",
				owned.getOrDefault(card.id(), 0)
			)));
			tiles.add(addRenderableWidget(tile));
			// The minus button straddles the tile's left edge at mid-height.
			tiles.add(addRenderableWidget(new AlbumButton(x - 5, y + artHeight / 2 - 7, 14, 14, Component.literal("−"), ignored -> {
				// List.remove(Object) drops only the first copy of this id.
				error = ""; selected.remove(card.id()); refresh();
			})));
			// Minus is enabled only when at least one copy is selected.
			tiles.getLast().active = count > 0;
			tiles.add(addRenderableWidget(new AlbumButton(x + cardWidth - 9, y + artHeight / 2 - 7, 14, 14, Component.literal("+"), ignored -> {
				error = ""; selected.add(card.id()); refresh();
			})));
			// Plus is enabled while below the per-card cap and while the deck is under
			// DuelRules.MAX_DECK.
			tiles.getLast().active = count < available && selected.size() < DuelRules.MAX_DECK;
		}
		previous.active = page > 0;
		next.active = page + 1 < pages;
		filter.setMessage(Component.literal(onlySelected ? CardText.tr("ui.yugiohtcg.f3703a6b4c") : CardText.tr("ui.yugiohtcg.8a3c344036")));
		updateSave();
		// The label key is built from the source number 0, 1 or 2.
		sourceButton.setMessage(Component.translatable("storage.yugiohtcg.source." + source));
	}

	@Override
	public boolean mouseScrolled(double x, double y, double horizontal, double vertical) {
		// Returns false for purely horizontal scrolls so other handlers may use them.
		if (vertical == 0) return false;
		// Scrolling down moves to the next page; refresh() clamps any overshoot.
		page += vertical < 0 ? 1 : -1;
		refresh();
		return true;
	}

	/**
	 * NFD splits accented letters into a base letter plus combining marks, which are then
	 * stripped, so "É" becomes "e" before lower-casing in the root locale.
	 */
	private static String normalize(String value) {
		return Normalizer.normalize(value, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float delta) {
		// Re-checks save every frame, since available() depends on data that can change.
		updateSave();
		CardRenderer.fitText(g, font, title.getString(), left, 9, innerWidth / 3 - 8, CardRenderer.GOLD);
		CurrencyIcon.star(g, left + innerWidth / 3, 7, 12);
		CardRenderer.fitText(g, font, Long.toString(Starchips.of(minecraft.player)), left + innerWidth / 3 + 14, 9, walletWidth - 16, 0xFFFFDD82);
		String count = selected.size() + CardText.tr("ui.yugiohtcg.c1a7f9a7fd");
		// The card count is right-aligned within the last third and uses a warning colour while
		// below DuelRules.MIN_DECK.
		CardRenderer.fitText(g, font, count, left + innerWidth - Math.min(font.width(count), innerWidth / 3 - 8), 9, innerWidth / 3 - 8, selected.size() < DuelRules.MIN_DECK ? 0xFFFFAB80 : CardRenderer.GOLD);
		g.text(font, "Deck", left, 31, 0xFFE6DDED, false);
		// A message is shown when the chosen source yields no usable cards.
		if (available().isEmpty()) g.centeredText(font, CardText.tr("ui.yugiohtcg.e8bc815df2"), width / 2, 100, 0xFFBEB4CA);
		if (!error.isEmpty()) {
			// An opaque strip covers the title and wallet so the error reads over them, stopping
			// before the count text.
			g.fill(left, 8, left + innerWidth - font.width(count) - 8, 19, 0xFF171522);
			CardRenderer.fitText(g, font, error, left, 9, innerWidth - font.width(count) - 10, 0xFFFFAB80);
		}
		// The page indicator is 1-based.
		g.text(font, (page + 1) + "/" + pages, left + 53, height - 20, CardRenderer.GOLD, false);
		super.extractRenderState(g, mx, my, delta);
	}
}
