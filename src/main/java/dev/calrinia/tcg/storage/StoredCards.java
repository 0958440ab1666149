/*
 * Immutable map from card id to stored copy count, with BigInteger counts so totals cannot
 * overflow. The compact constructor normalizes every map given to it, including decoded save data:
 * ids go through CardCatalog.resolveId, unknown ids and non-positive counts are dropped, and ids
 * resolving to the same card are summed. add and remove copy the map, change one count and rebuild
 * through that constructor, so a count reaching zero disappears.
 */
package dev.calrinia.tcg.storage;

import com.mojang.serialization.Codec;

import dev.calrinia.tcg.card.CardCatalog;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

public record StoredCards(Map<String, BigInteger> cards) {
	public static final StoredCards EMPTY = new StoredCards(Map.of());
	/**
	 * Counts are saved as decimal strings; a string that isn't a number makes the BigInteger
	 * constructor throw while decoding.
	 */
	public static final Codec<StoredCards> CODEC = Codec.unboundedMap(
			Codec.STRING,
			Codec.STRING.xmap(BigInteger::new, BigInteger::toString)
	).xmap(StoredCards::new, StoredCards::cards);

	public StoredCards {
		HashMap<String, BigInteger> clean = new HashMap<>();
		cards.forEach((id, count) -> {
			String cardId = CardCatalog.resolveId(id);
			if (CardCatalog.BY_ID.containsKey(cardId) && count.signum() > 0) {
				// Example: two ids resolving to one card with counts 2 and 3 become a single entry
				// of 5.
				clean.merge(cardId, count, BigInteger::add);
			}
		});
		// Reassigning the parameter makes the record field hold the immutable cleaned copy.
		cards = Map.copyOf(clean);
	}

	public BigInteger count(String cardId) {
		return cards.getOrDefault(cardId, BigInteger.ZERO);
	}

	public StoredCards add(String cardId, int count) {
		// A count of 0 is accepted; for a card not yet stored, the zero entry is then dropped by
		// the constructor.
		if (count < 0 || !CardCatalog.BY_ID.containsKey(cardId)) {
			throw new IllegalArgumentException("Invalid deposit");
		}
		HashMap<String, BigInteger> updated = new HashMap<>(cards);
		updated.put(cardId, count(cardId).add(BigInteger.valueOf(count)));
		return new StoredCards(updated);
	}

	public StoredCards remove(String cardId, int count) {
		// Example: with 2 stored, removing 3 throws and removing 2 leaves 0, which the constructor
		// drops; an unknown id counts as 0, so any positive removal throws.
		if (count < 0 || count(cardId).compareTo(BigInteger.valueOf(count)) < 0) {
			throw new IllegalArgumentException("Insufficient stored cards");
		}
		HashMap<String, BigInteger> updated = new HashMap<>(cards);
		updated.put(cardId, count(cardId).subtract(BigInteger.valueOf(count)));
		return new StoredCards(updated);
	}

	/**
	 * Returns counts as strings in an immutable map.
	 */
	public Map<String, String> snapshot() {
		HashMap<String, String> result = new HashMap<>();
		cards.forEach((id, count) -> result.put(id, count.toString()));
		return Map.copyOf(result);
	}
}
