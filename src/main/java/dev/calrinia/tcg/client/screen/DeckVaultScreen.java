/*
 * Shows the server's vault entries as a paged 4×3 grid of deck tiles, switching between entries
 * flagged stored and the others, narrowed by a case-insensitive name search. A stored tile sends
 * WITHDRAW with the entry index, another tile sends DEPOSIT with index+1, and a separate button
 * sends DEPOSIT with 0. update() swaps in fresh server data and rebuilds every widget; page, query
 * and toggle live in fields so they survive that.
 */
package dev.calrinia.tcg.client.screen;

import dev.calrinia.tcg.card.CardText;
import dev.calrinia.tcg.deck.DeckContents;
import dev.calrinia.tcg.deck.DeckItems;
import dev.calrinia.tcg.duel.DuelRules;
import dev.calrinia.tcg.network.DuelPackets;
import dev.calrinia.tcg.storage.DeckVault;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public final class DeckVaultScreen extends TableScreen {
	private int page;
	private int pages;
	private String query = "";
	/**
	 * True lists entries whose stored() is true, false lists the rest; the toggle button flips it.
	 */
	private boolean stored = true;

	public DeckVaultScreen(DuelPackets.Ui data) {
		super(CardText.tr("block.yugiohtcg.deck_pc"), data);
	}

	/** Keeps withdraw/deposit feedback and vault rows synchronized. */
	public void update(DuelPackets.Ui data) {
		// rebuildWidgets() reruns init(), which restores the search box from `query`.
		this.data = data;
		rebuildWidgets();
	}

	@Override
	protected void init() {
		super.init();
		innerWidth = Math.min(840, width-24);
		left = (width - innerWidth) / 2;
		EditBox search = addRenderableWidget(new EditBox(font, left, 29, innerWidth / 2, 18, Component.translatable("vault.yugiohtcg.search")));
		search.setValue(query);
		search.setHint(Component.translatable("vault.yugiohtcg.search"));
		// Searching rebuilds only the rows, so the search box itself is not recreated while
		// typing.
		search.setResponder(value -> { query = value; page = 0; refreshRows(); });
		button(left + innerWidth / 2 + 6, 28, innerWidth / 4 - 9,
			CardText.tr(stored?"vault.yugiohtcg.stored":"storage.yugiohtcg.source.0"), () -> { stored = !stored; page = 0; rebuildWidgets(); });
		// Deposit-all sends 0, while per-tile deposits send index+1.
		button(left + innerWidth * 3 / 4, 28, innerWidth / 4, CardText.tr("storage.yugiohtcg.deposit_all"), () -> send(DuelPackets.DEPOSIT, 0));
		// Page arrows may overshoot; refreshRows() clamps the page.
		button(left, height - 26, 24, "<", () -> { page--; rebuildWidgets(); });
		button(left + 29, height - 26, 24, ">", () -> { page++; rebuildWidgets(); });
		button(left + innerWidth -72, height-26,72, CardText.tr("ui.yugiohtcg.3ffa2a9e9b"), this::onClose);
		refreshRows();
	}

	private final List<AlbumButton> rows = new ArrayList<>();

	private void refreshRows() {
		rows.forEach(this::removeWidget);
		rows.clear();
		List<DeckVault.Entry> entries = data.vault().stream()
			.filter(e -> e.stored() == stored && e.name().toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT)))
			.toList();
		// Ceiling division at 12 per page, at least one page: 13 entries give 2 pages.
		pages = Math.max(1, (entries.size() + 11) / 12);
		page = Math.clamp(page, 0, pages - 1);
		int stride = innerWidth / 4;
		// The three rows share the height below the header and paging bar.
		int h = (this.height - 92) / 3;
		for (int i = page * 12; i < Math.min(entries.size(), page * 12 + 12); i++) {
			DeckVault.Entry entry = entries.get(i);
			int cell = i % 12;
			int x = this.left + cell % 4 * stride;
			int y = 57 + cell / 4 * h;
			AlbumButton tile = new AlbumButton(x, y, stride - 6, h - 5,
				Component.literal(entry.name()), ignored -> send(stored ? DuelPackets.WITHDRAW : DuelPackets.DEPOSIT, entry.index() + (stored ? 0 : 1))) {
				@Override
				protected void extractContents(GuiGraphicsExtractor g, int mx, int my, float dt) {
					g.fill(getX(), getY(), getX()+getWidth(), getY()+getHeight(), this.isHoveredOrFocused()?0xFF343747:0xFF202331);
					// A display-only deck stack is built on every draw from the entry's name and
					// id, flagged INCOMPLETE when the entry has fewer than DuelRules.MIN_DECK
					// cards.
					ItemStack item = new ItemStack(DeckItems.DECK);
					item.set(DeckItems.CONTENTS, new DeckContents(entry.name(), List.of(), entry.id()));
					if (entry.count()<DuelRules.MIN_DECK) item.set(DeckItems.INCOMPLETE, true);
					// The icon is at least 16 px and otherwise fits the tile minus the two text
					// lines; the scale is relative to the 16 px item size.
					int size = Math.max(16, Math.min(getHeight() - 28, getWidth() - 12));
					g.pose().pushMatrix();
					g.pose().translate(getX() + (getWidth() - size) / 2F, getY() + 3);
					g.pose().scale(size / 16F, size / 16F);
					g.item(item, 0, 0);
					g.pose().popMatrix();
					CardRenderer.fitText(g,font,"Deck "+entry.name(),getX()+4,getY()+getHeight()-22,getWidth()-8,CardRenderer.GOLD);
					CardRenderer.fitText(g,font,Component.translatable("vault.yugiohtcg.cards",entry.count()).getString(),getX()+4,getY()+getHeight()-11,getWidth()-8,0xFFE5DFEB);
					this.handleCursor(g);
				}
			};
			// Withdraw tiles need a free inventory slot (getFreeSlot returns -1 when there is
			// none); deposit tiles are always enabled.
			tile.active = !stored || minecraft.player != null && minecraft.player.getInventory().getFreeSlot()>=0;
			tile.setTooltip(Tooltip.create(Component.translatable(stored ? "vault.yugiohtcg.withdraw" : "vault.yugiohtcg.deposit").append("\nID "+entry.id())));
			rows.add(addRenderableWidget(tile));
		}
	}

	@Override
	public boolean mouseScrolled(double x,double y,double h,double v) {
		// Only vertical scrolling pages; a rebuild clamps the result.
		if (v==0) return false;
		page += v<0?1:-1;
		rebuildWidgets();
		return true;
	}

	@Override
	public void onClose() {
		// Tells the server the table is released, then closes locally.
		send(DuelPackets.TAKE, 0);
		minecraft.gui.setScreen(null);
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor g,int mx,int my,float delta) {
		heading(g);
		g.text(font,(page+1)+"/"+pages,left+60,height-20,CardRenderer.GOLD,false);
		// The server message is shown only when non-blank, between the page indicator and the
		// close button.
		if (!data.message().isBlank()) CardRenderer.fitText(g,font,CardText.tr(data.message()),left+100,height-20,innerWidth-180,0xFFFFAA80);
		super.extractRenderState(g,mx,my,delta);
	}
}
