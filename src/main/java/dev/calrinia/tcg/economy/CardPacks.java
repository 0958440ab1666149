/*
 * Runs the opening of a card pack on the server. Using a pack item rolls three cards into a saved
 * Pack attached to the player. The client then reveals the cards one at a time by index through
 * request packets. Each reveal delivers its card, sets one bit of the revealed mask and resends
 * the view. The pack is removed only when a close request arrives after all three bits are set,
 * and the synced AVAILABLE flag tells the client whether a pack is in progress.
 */
package dev.calrinia.tcg.economy;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.calrinia.tcg.CalriniaTcg;
import dev.calrinia.tcg.adventure.CardRewards;
import dev.calrinia.tcg.card.CardCatalog;
import dev.calrinia.tcg.collection.CardCollection;
import dev.calrinia.tcg.network.CommercePackets;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentSyncPredicate;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Pack-opening state and its server-authoritative reveal rail. */
public final class CardPacks {
	/**
	 * revealed is a bitmask over the three slots, with bit i set once card i is revealed, and it
	 * also serves as the revision a reveal request must echo. fresh holds the distinct rolled ids
	 * that were missing from the player's collection when the pack was rolled. pending counts
	 * cards that CardRewards could not hand over directly.
	 */
	public record Pack(String token, List<String> cards, List<String> fresh, int revealed, int pending) {
		/**
		 * The codec limits revealed to 0..7, the range of a three-bit mask, and reads a missing
		 * pending field as 0.
		 */
		public static final Codec<Pack> CODEC = RecordCodecBuilder.create(i -> i.group(
				Codec.STRING.fieldOf("token").forGetter(Pack::token), Codec.STRING.listOf().fieldOf("cards").forGetter(Pack::cards),
				Codec.STRING.listOf().fieldOf("fresh").forGetter(Pack::fresh), Codec.intRange(0, 0x7).fieldOf("revealed").forGetter(Pack::revealed),
				Codec.INT.optionalFieldOf("pending", 0).forGetter(Pack::pending)).apply(i, Pack::new));

		public Pack {
			cards = List.copyOf(cards);
			fresh = List.copyOf(fresh);
			// Any count other than three is rejected, also when decoding, because open and handle
			// index slots 0 to 2 directly.
			if (cards.size() != 3) {
				throw new IllegalArgumentException("Pack must contain three cards");
			}
		}
	}

	public static final AttachmentType<Pack> STATE = AttachmentRegistry.create(CalriniaTcg.id("opening_pack"), builder -> builder
			.persistent(Pack.CODEC).copyOnDeath());
	public static final AttachmentType<Boolean> AVAILABLE = AttachmentRegistry.create(CalriniaTcg.id("pending_pack"), builder -> builder
			.initializer(() -> false).copyOnDeath().syncWith(ByteBufCodecs.BOOL, AttachmentSyncPredicate.targetOnly()));

	private CardPacks() {
	}

	public static boolean pending(Player player) {
		return player != null && player.getAttachedOrElse(AVAILABLE, false);
	}

	public static void start(ServerPlayer player, ItemStack stack) {
		// While a pack is already in progress, the held stack is neither checked nor used up; the
		// call only reopens the existing view.
		if (player.getAttached(STATE) == null) {
			if (!stack.is(CardVendor.PACK) || stack.isEmpty()) {
				return;
			}
			var cards = new ArrayList<String>();
			for (int i = 0; i < 3; i++) {
				cards.add(CardCatalog.ALL.get(player.getRandom().nextInt(CardCatalog.SIZE)).id());
			}
			// Each slot is drawn on its own, so a pack can hold the same card twice, but fresh
			// lists it once.
			var fresh = cards.stream().filter(id -> !CardCollection.of(player).contains(id)).distinct().toList();
			stack.shrink(1);
			player.getInventory().setChanged();
			player.setAttached(STATE, new Pack(UUID.randomUUID().toString(), cards, fresh, 0, 0));
			player.setAttached(AVAILABLE, true);
		}
		open(player);
	}

	public static void open(ServerPlayer player) {
		var pack = player.getAttached(STATE);
		if (pack == null) {
			return;
		}
		var visible = new ArrayList<String>();
		for (int i = 0; i < 3; i++) {
			// Slot i is filled only when bit i of revealed is set and is otherwise sent as an
			// empty string; for example, revealed 5 (binary 101) shows slots 0 and 2.
			visible.add((pack.revealed() & 1 << i) == 0 ? "" : pack.cards().get(i));
		}
		CardVendor.send(player, new CommercePackets.View("pack", pack.token(), pack.revealed(), Starchips.of(player), List.of(), visible,
				pack.fresh().stream().filter(visible::contains).toList(), pack.revealed(), pack.pending(), "", 0, 0, 0));
	}

	public static void handle(ServerPlayer player, CommercePackets.Request request) {
		var pack = player.getAttached(STATE);
		if (pack == null || !pack.token().equals(request.token())) {
			return;
		}
		if (request.action() == CommercePackets.CLOSE) {
			// Closing before all three bits (0x7) are set keeps the pack attached, so the next
			// pack use or open request shows it again.
			if (pack.revealed() == 0x7) {
				player.removeAttached(STATE);
				player.setAttached(AVAILABLE, false);
			}
			return;
		}
		// The revision must equal the current mask, so a reveal built from an older view is
		// dropped.
		if (request.action() != CommercePackets.REVEAL || request.revision() != pack.revealed() || request.index() < 0 || request.index() > 2) {
			return;
		}
		var mask = 1 << request.index();
		// Revealing an already revealed slot delivers nothing and only resends the view.
		if ((pack.revealed() & mask) != 0) {
			open(player);
			return;
		}
		var delivery = CardRewards.give(player, List.of(pack.cards().get(request.index())));
		if (!delivery.remaining().isEmpty()) {
			CardRewards.recover(player.level(), player.getUUID().toString(), delivery.remaining());
		}
		// Undelivered cards were passed to CardRewards.recover and are added to pending. Example:
		// revealed 5 with index 1 gives mask 2 and a new revealed of 7, after which close removes
		// the pack.
		player.setAttached(STATE, new Pack(pack.token(), pack.cards(), pack.fresh(), pack.revealed() | mask,
				pack.pending() + delivery.remaining().size()));
		open(player);
	}
}
