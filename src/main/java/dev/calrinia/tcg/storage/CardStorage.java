/*
 * Keeps a per-player count of card items outside the inventory, in a persistent player attachment
 * that is copied over on death. deposit scans inventory slots and moves either every card stack or
 * a single copy of one card id into the stored counts. withdraw reverses one copy, rebuilding the
 * item from the card's catalog number. Each change writes a new immutable StoredCards back to the
 * attachment and marks the inventory changed.
 */
package dev.calrinia.tcg.storage;

import dev.calrinia.tcg.CalriniaTcg;
import dev.calrinia.tcg.card.CardCatalog;
import dev.calrinia.tcg.card.CardItem;
import dev.calrinia.tcg.card.CardItems;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public final class CardStorage {
	/**
	 * Defaults to StoredCards.EMPTY, is saved with StoredCards.CODEC, and is carried to the
	 * respawned player by copyOnDeath.
	 */
	public static final AttachmentType<StoredCards> CONTENTS = AttachmentRegistry.create(
			CalriniaTcg.id("stored_cards"),
			builder -> builder.initializer(() -> StoredCards.EMPTY).persistent(StoredCards.CODEC).copyOnDeath()
	);

	private CardStorage() {
	}

	/**
	 * The empty body still forces class initialization, which registers CONTENTS.
	 */
	public static void register() {
	}

	public static StoredCards of(ServerPlayer player) {
		return player.getAttachedOrElse(CONTENTS, StoredCards.EMPTY);
	}

	public static void deposit(ServerPlayer player, String cardId, boolean all) {
		StoredCards stored = of(player);
		Inventory inv = player.getInventory();
		for (int slot = 0; slot < inv.getContainerSize(); slot++) {
			ItemStack stack = inv.getItem(slot);
			// When all is true, cardId is ignored, which is why DeathStorage can pass an empty id.
			if (stack.getItem() instanceof CardItem item && (all || item.card().id().equals(cardId))) {
				// Example: all false and a matching stack of 5 adds 1 and shrinks it to 4, then
				// the loop breaks, so only the first matching slot is touched.
				int amount = all ? stack.getCount() : 1;
				stored = stored.add(item.card().id(), amount);
				stack.shrink(amount);
				if (!all) {
					break;
				}
			}
		}
		// The attachment is written once after the loop; stored has been replaced by a new
		// immutable value at each add.
		player.setAttached(CONTENTS, stored);
		inv.setChanged();
	}

	public static boolean withdraw(ServerPlayer player, String cardId) {
		// Unknown ids and zero counts are rejected before the inventory is touched.
		if (!CardCatalog.BY_ID.containsKey(cardId) || of(player).count(cardId).signum() == 0) {
			return false;
		}
		// CardItems.ALL is indexed by catalog number minus one, so number 1 maps to index 0.
		ItemStack stack = new ItemStack(CardItems.ALL.get(CardCatalog.BY_ID.get(cardId).number() - 1));
		Inventory inv = player.getInventory();
		// A partial stack of the same card is filled first, then an empty slot; with neither, the
		// call fails and the stored count stays unchanged.
		int slot = inv.getSlotWithRemainingSpace(stack);
		if (slot < 0) {
			slot = inv.getFreeSlot();
		}
		if (slot < 0) {
			return false;
		}
		// remove cannot throw here because the count was checked to be positive above.
		player.setAttached(CONTENTS, of(player).remove(cardId, 1));
		if (inv.getItem(slot).isEmpty()) {
			inv.setItem(slot, stack);
		} else {
			inv.getItem(slot).grow(1);
		}
		inv.setChanged();
		return true;
	}
}
