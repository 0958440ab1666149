/*
 * Registers a Card Counter block as the job site of a vendor villager profession, along with a
 * pack item. For those villagers it replaces vanilla trading with a shop drawn from JSON view
 * packets. Interacting with a vendor opens a session in OPEN, keyed by player UUID. The session
 * locks the villager to that player and carries a random token and a revision that every request
 * must echo. Prices are paid in Starchips, apart from the exchange offer, which turns one emerald
 * into 100 Starchips. A once-per-second tick ends sessions whose player went away and refreshes
 * the view when the player's emeralds or balance change.
 */
package dev.calrinia.tcg.economy;

import com.google.common.collect.ImmutableSet;

import dev.calrinia.tcg.CalriniaTcg;
import dev.calrinia.tcg.card.CardCatalog;
import dev.calrinia.tcg.card.CardDefinition;
import dev.calrinia.tcg.card.CardItem;
import dev.calrinia.tcg.card.CardItems;
import dev.calrinia.tcg.collection.CardCollection;
import dev.calrinia.tcg.network.CommercePackets;
import dev.calrinia.tcg.network.DuelPackets;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.api.object.builder.v1.world.poi.PoiHelper;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerData;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** Card Counter service block, profession, pack item and villager menu. */
public final class CardVendor {
	public static final ResourceKey<VillagerProfession> PROFESSION = ResourceKey.create(Registries.VILLAGER_PROFESSION, CalriniaTcg.id("card_vendor"));
	public static final Block COUNTER = Registry.register(BuiltInRegistries.BLOCK, CalriniaTcg.id("card_counter"), new CardCounterBlock(
			BlockBehaviour.Properties.of().setId(ResourceKey.create(Registries.BLOCK, CalriniaTcg.id("card_counter"))).strength(2.5F).sound(SoundType.WOOD)));
	public static final Item COUNTER_ITEM = Registry.register(BuiltInRegistries.ITEM, CalriniaTcg.id("card_counter"),
			new BlockItem(COUNTER, new Item.Properties().setId(ResourceKey.create(Registries.ITEM, CalriniaTcg.id("card_counter"))).stacksTo(1).useBlockDescriptionPrefix()));
	public static final Item PACK = Registry.register(BuiltInRegistries.ITEM, CalriniaTcg.id("card_pack"), new Item(new Item.Properties()
			.setId(ResourceKey.create(Registries.ITEM, CalriniaTcg.id("card_pack"))).stacksTo(16)) {
		@Override
		public InteractionResult use(Level level, Player player, InteractionHand hand) {
			// Only the server side acts, passing the stack in hand so CardPacks.start can use one
			// item. SUCCESS is returned on both sides even when nothing happened.
			if (player instanceof ServerPlayer server && !player.isSpectator()) {
				CardPacks.start(server, player.getItemInHand(hand));
			}
			return InteractionResult.SUCCESS;
		}
	});
	/**
	 * Open shop sessions by player UUID. A player has at most one at a time, since open closes the
	 * earlier one first.
	 */
	private static final Map<UUID, Context> OPEN = new HashMap<>();

	private CardVendor() {
	}

	public static void register() {
		// The counter block becomes a point of interest with one ticket, and the profession below
		// accepts only that point as its job site.
		PoiHelper.register(CalriniaTcg.id("card_vendor"), 1, 1, COUNTER);
		var poi = ResourceKey.create(Registries.POINT_OF_INTEREST_TYPE, CalriniaTcg.id("card_vendor"));
		Registry.register(BuiltInRegistries.VILLAGER_PROFESSION, PROFESSION, new VillagerProfession(
				Component.translatable("entity.minecraft.villager.yugiohtcg.card_vendor"), holder -> holder.is(poi), holder -> holder.is(poi),
				ImmutableSet.of(), ImmutableSet.of(), SoundEvents.VILLAGER_WORK_LIBRARIAN, new Int2ObjectOpenHashMap<>()));
		CommercePackets.register();
		ServerPlayNetworking.registerGlobalReceiver(CommercePackets.Request.TYPE, (packet, context) -> handle(context.player(), packet));
		// For adult vendor villagers the callback returns SUCCESS on both sides, which stops the
		// vanilla trade screen; only the server opens the custom shop.
		UseEntityCallback.EVENT.register((player, level, hand, entity, hit) -> {
			if (entity instanceof Villager villager && isVendor(villager) && !player.isSpectator() && !villager.isBaby()) {
				if (player instanceof ServerPlayer server) {
					open(server, villager);
				}
				return InteractionResult.SUCCESS;
			}
			return InteractionResult.PASS;
		});
		ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
			// The balance attachment is created on join, so it exists and is synced from the
			// start.
			handler.player.getAttachedOrCreate(Starchips.BALANCE);
			// AVAILABLE is not saved, so it is rebuilt on each join from the saved pack state.
			handler.player.setAttached(CardPacks.AVAILABLE, handler.player.getAttached(CardPacks.STATE) != null);
		});
		ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> close(handler.player));
		ServerTickEvents.END_SERVER_TICK.register(server -> {
			// Runs every 20 ticks, which is once per second at the normal tick rate.
			if (server.getTickCount() % 20 != 0) {
				return;
			}
			// Loops over a copy because sessions are removed from OPEN inside the loop.
			for (var entry : new ArrayList<>(OPEN.entrySet())) {
				var player = server.getPlayerList().getPlayer(entry.getKey());
				if (player != null && near(player, entry.getValue().villager)) {
					// The view is resent only when the emerald count or the balance differs from
					// the snapshot taken by the last show.
					if (player.getInventory().countItem(Items.EMERALD) != entry.getValue().emeralds
							|| Starchips.of(player) != entry.getValue().balance) {
						show(player, entry.getValue(), "");
					}
				} else {
					// A session whose player is offline or out of range releases its villager, and
					// a player who is still online gets a close view carrying the session token.
					entry.getValue().villager.setTradingPlayer(null);
					OPEN.remove(entry.getKey());
					if (player != null) {
						send(player, new CommercePackets.View("close", entry.getValue().token, 0, Starchips.of(player), List.of(), List.of(),
								List.of(), 0, 0, "", 0, 0, 0));
					}
				}
			}
		});
		ServerLifecycleEvents.SERVER_STOPPED.register(server -> OPEN.clear());
	}

	public static boolean isVendor(Villager villager) {
		return villager.getVillagerData().profession().is(PROFESSION);
	}

	private static boolean near(ServerPlayer player, Villager villager) {
		// 64 is a squared distance, so the player must be within 8 blocks, in the same level, and
		// the villager must still have the vendor profession.
		return player.isAlive() && !player.isSpectator() && villager.isAlive() && isVendor(villager)
				&& player.level() == villager.level() && player.distanceToSqr(villager) <= 64;
	}

	public static void open(ServerPlayer player, Villager villager) {
		// A villager already trading with another player is refused, but the same player may
		// reopen it.
		if (!near(player, villager) || villager.isBaby() || villager.getTradingPlayer() != null && villager.getTradingPlayer() != player) {
			return;
		}
		// Any earlier session is closed first, so its villager is released before this one is
		// claimed.
		close(player);
		var context = new Context(villager);
		OPEN.put(player.getUUID(), context);
		villager.setTradingPlayer(player);
		show(player, context, "");
	}

	public static void ensureOffers(Villager villager) {
		var offers = villager.getOffers();
		// The exchange and pack offers are added only to an empty list, so they keep indices 0 and
		// 1, which show and handle depend on.
		if (offers.isEmpty()) {
			offers.add(new MerchantOffer(new ItemCost(Items.EMERALD), new ItemStack(Items.EMERALD), 16, 1, 0F));
			offers.add(new MerchantOffer(new ItemCost(Items.EMERALD), new ItemStack(PACK), 12, 2, 0F));
		}
		// Card offers fill the list up to 8 at villager level 1 plus 2 per extra level, e.g. 12 at
		// level 3. Stored offers remain, so a level-up only adds new cards.
		var total = 8 + (villager.getVillagerData().level() - 1) * 2;
		var pool = new ArrayList<>(CardCatalog.ALL.stream().filter(CardDefinition::isMonster).toList());
		// Monsters that are already offered are removed from the pool, so no card is listed twice.
		pool.removeIf(card -> offers.stream()
				.anyMatch(offer -> offer.getResult().getItem() instanceof CardItem item && item.card().id().equals(card.id())));
		while (offers.size() < total) {
			var card = pool.remove(villager.getRandom().nextInt(pool.size()));
			// Card number n maps to index n-1 of CardItems.ALL.
			offers.add(new MerchantOffer(new ItemCost(Items.EMERALD), new ItemStack(CardItems.ALL.get(card.number() - 1)), 12, 5, 0F));
		}
	}

	private static void show(ServerPlayer player, Context context, String message) {
		ensureOffers(context.villager);
		var offers = context.villager.getOffers();
		var rows = new ArrayList<CommercePackets.Offer>();
		for (var i = 0; i < offers.size(); i++) {
			var offer = offers.get(i);
			var card = offer.getResult().getItem() instanceof CardItem item ? item.card() : null;
			// Shown prices are 1 emerald for the exchange, 80 Starchips for a pack and
			// Starchips.price for a card. handle charges these amounts, not the emerald costs
			// stored in the MerchantOffers.
			rows.add(new CommercePackets.Offer(i == 0 ? "exchange" : i == 1 ? "pack" : "card", card == null ? "" : card.id(),
					i == 0 ? 1 : i == 1 ? 80 : Starchips.price(card), offer.getMaxUses() - offer.getUses(), offer.getMaxUses()));
		}
		var level = context.villager.getVillagerData().level();
		// These snapshots are what the tick loop compares against to decide whether to refresh.
		context.emeralds = player.getInventory().countItem(Items.EMERALD);
		context.balance = Starchips.of(player);
		send(player, new CommercePackets.View("shop", context.token, context.revision, Starchips.of(player), rows, List.of(), List.of(), 0, 0,
				message, level, context.villager.getVillagerXp(), VillagerData.getMaxXpPerLevel(level), context.emeralds));
	}

	public static void handle(ServerPlayer player, CommercePackets.Request request) {
		if (player.isSpectator() || !player.isAlive()) {
			return;
		}
		// Opening the pack view needs no token, so it works without a shop session.
		if (request.action() == CommercePackets.OPEN_PACK) {
			CardPacks.open(player);
			return;
		}
		var pack = player.getAttached(CardPacks.STATE);
		// A token that matches the current pack sends the request to CardPacks; any other request
		// must match this player's shop session.
		if (pack != null && pack.token().equals(request.token())) {
			CardPacks.handle(player, request);
			return;
		}
		var context = OPEN.get(player.getUUID());
		if (context == null || !context.token.equals(request.token())) {
			return;
		}
		if (request.action() == CommercePackets.CLOSE) {
			close(player);
			return;
		}
		// A purchase needs the player still in range and the revision from the latest view. Each
		// purchase moves the revision on, so a repeated or stale request is dropped.
		if (!near(player, context.villager) || request.action() != CommercePackets.BUY || request.revision() != context.revision) {
			return;
		}
		ensureOffers(context.villager);
		var offers = context.villager.getOffers();
		var index = request.index();
		if (index < 0 || index >= offers.size()) {
			return;
		}
		var offer = offers.get(index);
		if (offer.isOutOfStock()) {
			show(player, context, "shop.yugiohtcg.sold_out");
			return;
		}
		if (index == 0) {
			// Finds the first emerald slot. The trade is refused if there is no emerald or if 100
			// more Starchips would overflow the balance.
			var emerald = -1;
			for (var i = 0; i < player.getInventory().getContainerSize(); i++) {
				if (player.getInventory().getItem(i).is(Items.EMERALD)) {
					emerald = i;
					break;
				}
			}
			if (emerald < 0 || !Starchips.canCredit(player, 100)) {
				show(player, context, "shop.yugiohtcg.need_emerald");
				return;
			}
			player.getInventory().getItem(emerald).shrink(1);
			Starchips.credit(player, 100);
		} else {
			var stack = offer.getResult().copy();
			var card = stack.getItem() instanceof CardItem item ? item.card() : null;
			// Offers from index 2 onward must hold a monster card, the only kind Starchips.price
			// accepts.
			if (index >= 2 && (card == null || !card.isMonster())) {
				return;
			}
			var cost = index == 1 ? 80 : Starchips.price(card);
			// A slot is found before any money is taken, so a full inventory never costs
			// Starchips. It is first a stack with room for this item, then an empty slot.
			var slot = player.getInventory().getSlotWithRemainingSpace(stack);
			if (slot < 0) {
				slot = player.getInventory().getFreeSlot();
			}
			if (slot < 0) {
				show(player, context, "shop.yugiohtcg.inventory_full");
				return;
			}
			if (!Starchips.spend(player, cost)) {
				show(player, context, "shop.yugiohtcg.insufficient");
				return;
			}
			// An empty slot takes the copied result stack, and an existing stack grows by one.
			if (player.getInventory().getItem(slot).isEmpty()) {
				player.getInventory().setItem(slot, stack);
			} else {
				player.getInventory().getItem(slot).grow(1);
			}
			CardCollection.discover(player, stack);
		}
		player.getInventory().setChanged();
		// notifyTrade counts one use of the offer, which isOutOfStock checks later, and lets the
		// villager gain trade experience.
		context.villager.notifyTrade(offer);
		// Raising the revision makes every view sent before this purchase invalid.
		context.revision++;
		context.villager.playSound(SoundEvents.VILLAGER_YES, 1F, 1F);
		show(player, context, "");
	}

	private static void close(ServerPlayer player) {
		var context = OPEN.remove(player.getUUID());
		// The villager is released only if it is still trading with this player.
		if (context != null && context.villager.getTradingPlayer() == player) {
			context.villager.setTradingPlayer(null);
		}
	}

	public static void send(ServerPlayer player, CommercePackets.View view) {
		// The view is turned into a JSON string with DuelPackets.GSON and sent inside a Response
		// packet.
		ServerPlayNetworking.send(player, new CommercePackets.Response(DuelPackets.GSON.toJson(view)));
	}

	/**
	 * Session state holds a random token the client must echo, a revision that counts purchases,
	 * and the emerald count and balance from the last view sent.
	 */
	private static final class Context {
		final Villager villager;
		final String token = UUID.randomUUID().toString();
		int revision;
		int emeralds;
		long balance;

		Context(Villager villager) {
			this.villager = villager;
		}
	}
}
