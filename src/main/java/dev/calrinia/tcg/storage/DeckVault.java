/*
 * Stores whole decks per player in a persistent attachment keyed by deck id that survives death.
 * put runs each deck through DeckRegistry.adopt on a temporary item and stores the contents read
 * back from it. withdraw and entries share one order, the stored decks sorted by id, so an index
 * taken from entries picks the same deck in withdraw while the vault is unchanged. entries lists
 * stored decks and then deck contents found in the inventory.
 */
package dev.calrinia.tcg.storage;

import com.mojang.serialization.Codec;

import dev.calrinia.tcg.CalriniaTcg;
import dev.calrinia.tcg.deck.DeckContents;
import dev.calrinia.tcg.deck.DeckItems;
import dev.calrinia.tcg.deck.DeckRegistry;
import dev.calrinia.tcg.duel.DuelRules;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public final class DeckVault {
	/**
	 * Starts as an empty immutable map; every write replaces it with Map.copyOf of an edited copy.
	 */
	public static final AttachmentType<Map<String, DeckContents>> CONTENTS = AttachmentRegistry.create(
			CalriniaTcg.id("deck_vault"),
			builder -> builder.initializer(Map::of).persistent(Codec.unboundedMap(Codec.STRING, DeckContents.CODEC)).copyOnDeath()
	);

	/**
	 * index is a position in the sorted vault when stored is true, otherwise an inventory slot
	 * number.
	 */
	public record Entry(String id, String name, int count, String ace, boolean stored, int index) {
	}

	private DeckVault() {
	}

	public static void register() {
	}

	public static Map<String, DeckContents> of(ServerPlayer player) {
		return player.getAttachedOrElse(CONTENTS, Map.of());
	}

	public static void put(ServerPlayer player, DeckContents contents) {
		// The contents are read back from the stack after adopt, so whatever adopt sets on the
		// stack, including the id, is what gets stored.
		ItemStack stack = DeckItems.create(contents);
		DeckRegistry.adopt(player.level().getServer(), stack);
		DeckContents adopted = stack.get(DeckItems.CONTENTS);
		Map<String, DeckContents> updated = new HashMap<>(of(player));
		// A deck whose id is already present overwrites that entry rather than adding a second
		// one.
		updated.put(adopted.id(), adopted);
		player.setAttached(CONTENTS, Map.copyOf(updated));
	}

	public static void deposit(ServerPlayer player, int onlySlot) {
		Inventory inventory = player.getInventory();
		for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
			// Any negative onlySlot scans all slots; otherwise only that slot is checked.
			if (onlySlot >= 0 && onlySlot != slot) {
				continue;
			}
			ItemStack stack = inventory.getItem(slot);
			DeckContents contents = stack.get(DeckItems.CONTENTS);
			if (stack.is(DeckItems.DECK) && contents != null) {
				put(player, contents);
				inventory.setItem(slot, ItemStack.EMPTY);
			}
		}
		inventory.setChanged();
	}

	public static boolean withdraw(ServerPlayer player, int vaultIndex) {
		// The free slot is found before anything is removed, so a failed withdrawal leaves the
		// vault intact.
		int free = player.getInventory().getFreeSlot();
		List<DeckContents> decks = ordered(player);
		// Example: with three stored decks, indexes 0 to 2 are valid and 3 returns false.
		if (free < 0 || vaultIndex < 0 || vaultIndex >= decks.size()) {
			return false;
		}
		DeckContents deck = decks.get(vaultIndex);
		Map<String, DeckContents> updated = new HashMap<>(of(player));
		updated.remove(deck.id());
		player.setAttached(CONTENTS, Map.copyOf(updated));
		player.getInventory().setItem(free, DeckItems.create(deck));
		player.getInventory().setChanged();
		return true;
	}

	private static List<DeckContents> ordered(ServerPlayer player) {
		return of(player).values().stream().sorted(Comparator.comparing(DeckContents::id)).toList();
	}

	public static List<Entry> entries(ServerPlayer player) {
		List<Entry> entries = new ArrayList<>();
		List<DeckContents> stored = ordered(player);
		for (int index = 0; index < stored.size(); index++) {
			entries.add(entry(stored.get(index), true, index));
		}
		Inventory inventory = player.getInventory();
		for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
			// Any stack carrying deck contents is listed, with its inventory slot as index.
			DeckContents contents = inventory.getItem(slot).get(DeckItems.CONTENTS);
			if (contents != null) {
				entries.add(entry(contents, false, slot));
			}
		}
		return List.copyOf(entries);
	}

	private static Entry entry(DeckContents contents, boolean stored, int slot) {
		// The ace is the card with the highest DuelRules.attack, or an empty string for a deck
		// with no cards; count is the card list size.
		String ace = contents.cards().stream().max(Comparator.comparingInt(DuelRules::attack)).orElse("");
		return new Entry(contents.id(), contents.name(), contents.cards().size(), ace, stored, slot);
	}
}
