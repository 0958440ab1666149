/*
 * Lobby view showing the deck name and the server message, with one button that sends READY or
 * CANCEL_READY depending on the current ready flag and another that sends TAKE.
 */
package dev.calrinia.tcg.client.screen;

import dev.calrinia.tcg.card.CardText;
import dev.calrinia.tcg.network.DuelPackets;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public final class DuelLobbyScreen extends TableScreen {
	public DuelLobbyScreen(DuelPackets.Ui data) { super(CardText.tr("ui.yugiohtcg.68fe45b5d6"), data); }

	@Override
	protected void init() {
		super.init();
		// Both the label and the request read data.ready(), but the label is fixed at init while
		// the request checks the flag at click time.
		button(width / 2 - 80, height / 2 + 10, 160, data.ready()?CardText.tr("ui.yugiohtcg.15b41b4856"):CardText.tr("ui.yugiohtcg.3eefdc97df"),
			() -> send(data.ready() ? DuelPackets.CANCEL_READY : DuelPackets.READY, 0));
		button(width / 2 - 80, height - 30, 160, CardText.tr("ui.yugiohtcg.3ffa2a9e9b"), this::onClose);
	}

	/**
	 * Only sends TAKE; this method does not close the screen itself.
	 */
	@Override public void onClose() { send(DuelPackets.TAKE, 0); }

	@Override
	public void extractRenderState(GuiGraphicsExtractor g,int x,int y,float delta) {
		heading(g);
		g.centeredText(font, "Deck " + data.deckName(), width/2, 39, CardRenderer.GOLD);
		// An empty server message falls back to default wrapped text.
		g.textWithWordWrap(font, Component.literal(data.message().isEmpty() ? CardText.tr("ui.yugiohtcg.83b29e3b8e") : CardText.tr(data.message())), left + 12, 61, innerWidth - 24, 0xFFE1D6EA);
		super.extractRenderState(g,x,y,delta);
	}
}
