/*
 * Runs on a player's death to keep card and deck items from dropping. It first ends the player's
 * duel through DuelManager.onDeath, then moves every card stack into CardStorage and every deck
 * item into DeckVault. A stack held on the cursor in an open menu is not in the inventory, so it
 * is stored separately. Decks waiting in adventure progress also go into the vault, and the
 * pending list is emptied.
 */
package dev.calrinia.tcg.storage;

import dev.calrinia.tcg.adventure.AdventureData;
import dev.calrinia.tcg.adventure.AdventureProgress;
import dev.calrinia.tcg.card.CardItem;
import dev.calrinia.tcg.deck.DeckContents;
import dev.calrinia.tcg.deck.DeckItems;
import dev.calrinia.tcg.duel.DuelManager;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public final class DeathStorage {
	private DeathStorage() {
	}

	public static void protect(ServerPlayer player) {
		DuelManager.onDeath(player);
		CardStorage.deposit(player, "", true);
		// A negative slot makes DeckVault scan every inventory slot.
		DeckVault.deposit(player, -1);

		ItemStack carried = player.containerMenu.getCarried();
		if (carried.getItem() instanceof CardItem card) {
			// The whole cursor stack count is added, not a single copy.
			player.setAttached(CardStorage.CONTENTS, CardStorage.of(player).add(card.card().id(), carried.getCount()));
			player.containerMenu.setCarried(ItemStack.EMPTY);
		} else if (carried.is(DeckItems.DECK) && carried.get(DeckItems.CONTENTS) != null) {
			DeckVault.put(player, carried.get(DeckItems.CONTENTS));
			player.containerMenu.setCarried(ItemStack.EMPTY);
		}

		AdventureProgress progress = AdventureData.of(player);
		for (DeckContents deck : progress.pendingDecks()) {
			DeckVault.put(player, deck);
		}
		// Progress is rebuilt only when there were decks to clear; cleared, pendingCards and
		// wonStages carry over unchanged.
		if (!progress.pendingDecks().isEmpty()) {
			player.setAttached(AdventureData.PROGRESS, new AdventureProgress(
					progress.cleared(), progress.pendingCards(), List.of(), progress.wonStages()
			));
		}
	}
}
