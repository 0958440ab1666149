/*
 * Runs trades of cards and Starchips between two players at a table. Each table has at most one
 * session, and it is indexed both by table and by each seated player's UUID. Requests must carry
 * the session token and the current revision. Every edit, and every change in a player's holdings,
 * bumps that revision and clears both confirmations. When both players confirm, commit
 * re-validates the offers, then rewrites inventories, stored cards, balances and collection
 * progress.
 */
package dev.calrinia.tcg.trade;

import dev.calrinia.tcg.card.CardCatalog;
import dev.calrinia.tcg.card.CardItem;
import dev.calrinia.tcg.collection.CardCollection;
import dev.calrinia.tcg.collection.CollectionProgress;
import dev.calrinia.tcg.duel.DuelManager;
import dev.calrinia.tcg.economy.Starchips;
import dev.calrinia.tcg.network.DuelPackets;
import dev.calrinia.tcg.network.TradePackets;
import dev.calrinia.tcg.storage.CardStorage;
import dev.calrinia.tcg.storage.StoredCards;
import dev.calrinia.tcg.table.TableEntity;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/** Server-side card and Starchip trading between two players at a table. */
public final class CardTrading {
	/**
	 * Holds the same Session objects as TABLES. close removes entries from both maps together so
	 * the two indexes stay in step.
	 */
	private static final Map<UUID, Session> PLAYERS = new HashMap<>();
	private static final Map<TableEntity, Session> TABLES = new HashMap<>();

	private CardTrading() {}

	public static void register() {
		TradePackets.register();
		ServerPlayNetworking.registerGlobalReceiver(TradePackets.Request.TYPE, (packet, context) -> handle(context.player(), packet));
		ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> cancel(handler.player));
		// Iterates a copy because close removes entries from TABLES while the loop runs.
		ServerLifecycleEvents.SERVER_STOPPING.register(server -> new HashSet<>(TABLES.values()).forEach(t -> close(t, "trade.yugiohtcg.cancelled")));
		ServerTickEvents.END_SERVER_TICK.register(server -> {
			// Checks sessions only on every tenth tick.
			if (server.getTickCount() % 10 != 0) return;
			for (Session session : new HashSet<>(TABLES.values())) {
				// If any one seat leaves the table or disconnects, the session closes for both
				// players.
				if (session.seats.stream().anyMatch(s -> !DuelManager.near(s.player, session.table) || s.player.hasDisconnected())) {
					close(session, "trade.yugiohtcg.cancelled");
				} else {
					boolean changed = false;
					// The |= operator still calls refresh on every seat. A change in either
					// player's holdings bumps the revision, which clears confirmations given for
					// an older offer.
					for (Seat seat : session.seats) changed |= seat.refresh();
					if (changed) { session.changed(); send(session, ""); }
				}
			}
		});
	}

	/**
	 * If the player reopens the same table, they get a fresh view. If they are in a session at a
	 * different table, that whole session is closed first. A third player at a full table is
	 * turned away with a busy message.
	 */
	public static void open(ServerPlayer player, TableEntity table) {
		Session old = PLAYERS.get(player.getUUID());
		if (old != null) {
			if (old.table == table) { send(old, ""); return; }
			cancel(player);
		}
		Session session = TABLES.computeIfAbsent(table, Session::new);
		if (session.seats.size() == 2) { player.sendSystemMessage(Component.translatable("trade.yugiohtcg.busy"), true); return; }
		session.seats.add(new Seat(player));
		PLAYERS.put(player.getUUID(), session);
		session.changed(); send(session, "");
	}

	public static void cancel(ServerPlayer player) {
		Session session = PLAYERS.get(player.getUUID());
		if (session != null) close(session, "trade.yugiohtcg.cancelled");
	}

	public static boolean active(ServerPlayer player) { return PLAYERS.containsKey(player.getUUID()); }

	/**
	 * Adds stored counts, each capped at 999, to counts from card stacks in the inventory. The
	 * combined total is also capped at 999, so 998 stored plus a stack of 5 gives 999.
	 */
	public static Map<String, Integer> available(ServerPlayer player) {
		HashMap<String, Integer> result = new HashMap<>();
		CardStorage.of(player).cards().forEach((id, n) -> result.put(id, n.min(BigInteger.valueOf(999)).intValue()));
		for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
			ItemStack stack = player.getInventory().getItem(i);
			if (stack.getItem() instanceof CardItem card) result.merge(card.card().id(), stack.getCount(), (a, b) -> Math.min(999, a + b));
		}
		return Map.copyOf(result);
	}

	/**
	 * Checks run in a set order. A wrong token is dropped silently. A cancel is accepted before
	 * the distance check. Holdings are refreshed before the revision is compared, so a request
	 * made against a stale view gets a changed message instead of being applied.
	 */
	public static void handle(ServerPlayer player, TradePackets.Request request) {
		Session session = PLAYERS.get(player.getUUID());
		if (session == null || !session.token.equals(request.token())) return;
		if (request.operation() == TradePackets.CANCEL) { close(session, "trade.yugiohtcg.cancelled"); return; }
		if (!DuelManager.near(player, session.table)) {
			cancel(player);
			return;
		}
		boolean changed = false;
		for (Seat seat : session.seats) changed |= seat.refresh();
		if (changed) session.changed();
		if (request.revision() != session.revision) { send(session, "trade.yugiohtcg.changed"); return; }
		Seat own = session.seats.stream().filter(s -> s.player == player).findFirst().orElseThrow();
		switch (request.operation()) {
			case TradePackets.CARD -> {
				// Card numbers are 1-based positions in CardCatalog.ALL, and each request moves
				// the count by exactly one. The cast to long keeps Math.abs from overflowing on
				// Integer.MIN_VALUE.
				if (request.card() < 1 || request.card() > CardCatalog.SIZE || Math.abs((long) request.delta()) != 1L) return;
				String id = CardCatalog.ALL.get(request.card() - 1).id();
				// A count is rejected if it goes below zero, above what the player holds, or above
				// 999. A new card id is also rejected once the offer already has 60 ids. For
				// example, with 2 copies held and 2 offered, a +1 gives 3, which is ignored.
				int count = own.cards.getOrDefault(id, 0) + request.delta(); if (count < 0 || count > own.available.getOrDefault(id, 0) || count > 999 || (count > 0 && !own.cards.containsKey(id) && own.cards.size() >= 60)) return;
				if (count == 0) own.cards.remove(id); else own.cards.put(id, count);
				session.changed();
			}
			// Sets the offered amount outright rather than adding to it. It is checked against the
			// cached balance, and valid re-checks it against the live one.
			case TradePackets.COINS -> { if (request.coins() < 0 || request.coins() > own.balance) return; own.coins = request.coins(); session.changed(); }
			case TradePackets.CONFIRM -> {
				if (session.seats.size() != 2) return;
				if (!valid(session)) { session.changed(); send(session, "trade.yugiohtcg.changed"); return; }
				// Confirm works as a toggle, so a second confirm withdraws the first.
				own.confirmed = !own.confirmed;
				if (session.seats.stream().allMatch(s -> s.confirmed)) {
					if (commit(session)) close(session, "trade.yugiohtcg.complete");
					else { session.changed(); send(session, "trade.yugiohtcg.changed"); }
					return;
				}
			}
			// Unknown operations send no view.
			default -> { return; }
		}
		send(session, "");
	}

	/**
	 * Checks live values rather than the cached seat snapshot. A trade in which neither side
	 * offers anything is never valid.
	 */
	private static boolean valid(Session session) {
		if (session.seats.size() != 2) return false;
		for (Seat seat : session.seats) if (!DuelManager.near(seat.player, session.table) || seat.player.hasDisconnected() || Starchips.of(seat.player) < seat.coins) return false;
		for (Seat seat : session.seats) {
			Map<String, Integer> available = available(seat.player);
			if (seat.cards.entrySet().stream().anyMatch(e -> available.getOrDefault(e.getKey(), 0) < e.getValue())) return false;
		}
		return session.seats.stream().anyMatch(s -> s.coins > 0 || !s.cards.isEmpty());
	}

	private static boolean commit(Session session) {
		if (!valid(session)) return false;
		Seat a = session.seats.get(0), b = session.seats.get(1);
		// The new balances are worked out in BigInteger. Any result that needs more than 63 bits
		// fails the commit before any player state is touched.
		var aMoney = BigInteger.valueOf(Starchips.of(a.player)).subtract(BigInteger.valueOf(a.coins)).add(BigInteger.valueOf(b.coins));
		var bMoney = BigInteger.valueOf(Starchips.of(b.player)).subtract(BigInteger.valueOf(b.coins)).add(BigInteger.valueOf(a.coins));
		if (aMoney.bitLength() > 63 || bMoney.bitLength() > 63) return false;
		// after must run before removeInventory, because it reads inventory counts to decide how
		// many copies come out of storage.
		var aCards = after(a, b);
		var bCards = after(b, a);
		removeInventory(a); removeInventory(b);
		a.player.setAttached(CardStorage.CONTENTS, aCards); b.player.setAttached(CardStorage.CONTENTS, bCards);
		a.player.setAttached(Starchips.BALANCE, aMoney.longValueExact()); b.player.setAttached(Starchips.BALANCE, bMoney.longValueExact());
		for (Seat recipient : session.seats) {
			Seat other = recipient == a ? b : a;
			CollectionProgress progress = CardCollection.of(recipient.player);
			// Marks as discovered each card id the recipient receives.
			for (String id : other.cards.keySet()) progress = progress.discover(id);
			recipient.player.setAttached(CardCollection.PROGRESS, progress);
		}
		return true;
	}

	private static StoredCards after(Seat own, Seat other) {
		var result = CardStorage.of(own.player);
		// Inventory copies are taken by removeInventory(); only the remainder comes out of storage.
		var inv = inventoryCounts(own.player);
		// Takes from storage only the part of the offer that the inventory does not cover. An
		// offer of 5 with 3 in the inventory removes 2 from storage.
		for (var e : own.cards.entrySet()) result = result.remove(e.getKey(), Math.max(0, e.getValue() - inv.getOrDefault(e.getKey(), 0)));
		for (var e : other.cards.entrySet()) result = result.add(e.getKey(), e.getValue());
		return result;
	}

	private static Map<String, Integer> inventoryCounts(ServerPlayer player) {
		var result = new HashMap<String, Integer>();
		for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
			ItemStack stack = player.getInventory().getItem(i);
			if (stack.getItem() instanceof CardItem card) result.merge(card.card().id(), stack.getCount(), Integer::sum);
		}
		return result;
	}

	/**
	 * Shrinks card stacks slot by slot until each offered count is used up. Once an id reaches
	 * zero remaining, its later stacks shrink by 0.
	 */
	private static void removeInventory(Seat seat) {
		var remaining = new HashMap<>(seat.cards);
		for (int i = 0; i < seat.player.getInventory().getContainerSize(); i++) {
			ItemStack stack = seat.player.getInventory().getItem(i);
			if (!(stack.getItem() instanceof CardItem card)) continue;
			int amount = Math.min(stack.getCount(), remaining.getOrDefault(card.card().id(), 0));
			stack.shrink(amount);
			remaining.computeIfPresent(card.card().id(), (k, v) -> v - amount);
		}
		seat.player.getInventory().setChanged();
	}

	/**
	 * Each seat gets a view from its own side, with the partner's name, offers, coins and
	 * confirmation. A player seated alone sees an empty name and zero partner coins.
	 */
	private static void send(Session session, String message) {
		for (Seat own : session.seats) {
			Seat other = session.seats.stream().filter(s -> s != own).findFirst().orElse(null);
			var view = new TradePackets.View(session.token, session.revision, other == null ? "" : other.player.getName().getString(), own.available, Map.copyOf(own.cards), other == null ? Map.of() : Map.copyOf(other.cards), own.balance, own.coins, other == null ? 0L : other.coins, own.confirmed, other != null && other.confirmed, message, false);
			if (!own.player.hasDisconnected()) ServerPlayNetworking.send(own.player, new TradePackets.Response(DuelPackets.GSON.toJson(view)));
		}
	}

	/**
	 * Removes the session from both maps, so later requests with its token find no session. Each
	 * still-connected player gets a final view with empty offers and the last flag set to true,
	 * plus the message in the overlay.
	 */
	private static void close(Session session, String message) {
		TABLES.remove(session.table);
		for (Seat seat : session.seats) {
			PLAYERS.remove(seat.player.getUUID());
			if (!seat.player.hasDisconnected()) {
				ServerPlayNetworking.send(seat.player, new TradePackets.Response(DuelPackets.GSON.toJson(new TradePackets.View(session.token, session.revision, "", Map.of(), Map.of(), Map.of(), Starchips.of(seat.player), 0L, 0L, false, false, message, true))));
				seat.player.sendSystemMessage(Component.translatable(message), true);
			}
		}
	}

	/**
	 * Holds one player's offer (cards and coins), a snapshot of their holdings and balance, and
	 * whether they have confirmed.
	 */
	private static final class Seat {
		final ServerPlayer player;
		final Map<String, Integer> cards = new HashMap<>();
		Map<String, Integer> available = Map.of();
		long balance;
		long coins;
		boolean confirmed;
		Seat(ServerPlayer player) { this.player = player; refresh(); }
		/**
		 * Replaces the snapshot and reports whether the cards or the balance differ from the
		 * previous one.
		 */
		boolean refresh() {
			var next = CardTrading.available(player);
			long money = Starchips.of(player);
			boolean changed = !next.equals(available) || money != balance;
			available = next;
			balance = money;
			return changed;
		}
	}

	private static final class Session {
		/**
		 * A random token for each session, so packets aimed at an earlier session at this table
		 * are ignored.
		 */
		final String token = UUID.randomUUID().toString();
		final TableEntity table;
		final List<Seat> seats = new ArrayList<>();
		int revision;
		Session(TableEntity table) { this.table = table; }
		/**
		 * Bumps the revision and clears both confirmations, so a confirm only counts for the offer
		 * it was made on.
		 */
		void changed() { revision++; seats.forEach(s -> s.confirmed = false); }
	}
}
