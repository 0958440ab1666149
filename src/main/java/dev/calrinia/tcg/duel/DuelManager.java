/*
 * Runs the server side of the card-table and duel system. Fabric hooks route client requests,
 * ticks, joins, disconnects and shutdown into this class, and block and villager interactions
 * enter through interact and challenge. Three static maps hold all shared state: OPEN tracks which
 * table screen each player has open and the token it was opened with, PLAYING maps each duelling
 * player to their Session, and READY queues players waiting for an opponent at a duel table. A
 * request is first checked against the player's live session, then against their open screen.
 * Sessions are settled once by finish, and the tick handler forces surrenders, drives the computer
 * opponent and prunes stale entries.
 */
package dev.calrinia.tcg.duel;

import dev.calrinia.tcg.adventure.AdventureData;
import dev.calrinia.tcg.adventure.CardRewards;
import dev.calrinia.tcg.adventure.StageCatalog;
import dev.calrinia.tcg.card.CardCatalog;
import dev.calrinia.tcg.card.CardItem;
import dev.calrinia.tcg.collection.CardCollection;
import dev.calrinia.tcg.collection.CollectionProgress;
import dev.calrinia.tcg.deck.DeckContents;
import dev.calrinia.tcg.deck.DeckItems;
import dev.calrinia.tcg.deck.DeckRegistry;
import dev.calrinia.tcg.economy.Starchips;
import dev.calrinia.tcg.network.DuelPackets;
import dev.calrinia.tcg.storage.CardStorage;
import dev.calrinia.tcg.storage.DeckVault;
import dev.calrinia.tcg.storage.StoredCards;
import dev.calrinia.tcg.table.TableBlock;
import dev.calrinia.tcg.table.TableEntity;
import dev.calrinia.tcg.trade.CardTrading;
import dev.calrinia.tcg.village.DuelistVillage;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public final class DuelManager {
    /**
     * Open table screens by player; the token and revision in each Context must match later
     * requests from that screen, or they are ignored or the screen is reopened.
     */
    private static final Map<UUID, Context> OPEN = new HashMap<>();
    /**
     * Both players of a two-player session map to the same Session object, so iterating the values
     * can yield a session twice.
     */
    private static final Map<UUID, Session> PLAYING = new HashMap<>();
    /**
     * Players waiting at a duel table, in the order they readied; the first two left after pruning
     * are paired.
     */
    private static final Map<TableEntity, LinkedHashSet<UUID>> READY = new HashMap<>();

    private DuelManager() {}

    public static void register() {
        CardTrading.register();
        CardStorage.register();
        DeckVault.register();
        DuelPackets.register();
        ServerPlayNetworking.registerGlobalReceiver(DuelPackets.Request.TYPE,
            (payload, context) -> handle(context.player(), payload));
        ServerTickEvents.END_SERVER_TICK.register(DuelManager::tick);
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> leave(handler.player));
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> AdventureData.deliver(handler.player));
        // On server stop every open screen, session and queue is dropped without settling, since
        // the player objects they hold no longer apply.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            OPEN.clear();
            PLAYING.clear();
            READY.clear();
        });
        // Reading this static field initializes StageCatalog during registration rather than on
        // first use; the size itself is discarded.
        StageCatalog.ALL.size();
    }

    /**
     * 144.0 is a squared distance, so the player must be within 12 blocks of the table block's
     * centre and in the same level.
     */
    public static boolean near(ServerPlayer player, TableEntity table) {
        return !player.isRemoved() && player.isAlive() && !player.isSpectator() && !table.isRemoved()
            && table.getLevel() == player.level()
            && player.distanceToSqr(Vec3.atCenterOf(table.getBlockPos())) <= 144.0;
    }

    /**
     * Villager duels use a wider 16-block radius (256 squared) around the villager itself; table
     * sessions fall back to the table rule.
     */
    private static boolean near(ServerPlayer player, Session session) {
        if (session.npc == null) return near(player, session.table);
        return player.isAlive() && !player.isSpectator() && session.npc.isAlive() && player.level() == session.npc.level()
            && player.distanceToSqr(session.npc) <= 256.0;
    }

    /**
     * Starts a duel against a duelist villager using the deck item held in the given hand, which
     * must be within 8 blocks (64 squared).
     */
    public static void challenge(ServerPlayer player, Villager npc, InteractionHand hand) {
        // Any pending trade is cancelled before the checks, so it is dropped even if the challenge
        // is then refused.
        CardTrading.cancel(player);
        if (!DuelistVillage.isDuelist(npc) || !npc.isAlive() || npc.isBaby() || !player.isAlive() || player.isSpectator() || player.level() != npc.level() || player.distanceToSqr(npc) > 64.0) return;
        var current = PLAYING.get(player.getUUID());
        // A player already in a session gets that game's view resent instead of starting a second
        // one.
        if (current != null) {
            sendGame(current);
            return;
        }
        // Each villager can face only one challenger at a time.
        if (PLAYING.values().stream().anyMatch(session -> session.npc == npc)) {
            tell(player, "ui.yugiohtcg.ebca2255c8");
            return;
        }
        var held = player.getItemInHand(hand);
        DeckRegistry.adopt(player.level().getServer(), held);
        var contents = held.get(DeckItems.CONTENTS);
        if (!held.is(DeckItems.DECK) || contents == null) {
            tell(player, "ui.yugiohtcg.8a31d9d965");
            return;
        }
        if (!DuelRules.validDeck(contents.cards())) {
            tell(player, "deck.yugiohtcg.invalid");
            return;
        }
        // The deck is kept in escrow on the player and one item is removed from the hand; finish
        // hands it back through returnEscrow when the duel ends.
        player.setAttached(DuelistVillage.ESCROW, contents);
        held.shrink(1);
        player.getInventory().setChanged();
        // Stage -2 marks a villager duel: it is neither a table duel (-1) nor an adventure stage
        // index, so finish gives no stage rewards for it.
        var session = new Session(null, player, null, contents.cards(), DuelistVillage.deck(npc), -2);
        session.npc = npc;
        npc.setTradingPlayer(player);
        start(session);
    }

    /**
     * Handles right-clicking a table block; the table kind decides between trading, storage
     * screens, placing or taking a deck, claiming rewards and opening the table screen.
     */
    public static void interact(ServerPlayer player, BlockPos pos, InteractionHand hand) {
        if (!(player.level().getBlockEntity(pos) instanceof TableEntity table) || !near(player, table)) return;
        Session current = PLAYING.get(player.getUUID());
        if (current != null) {
            sendGame(current);
            return;
        }
        if (table.kind() == TableBlock.Kind.TRADE) {
            CardTrading.open(player, table);
            return;
        }
        CardTrading.cancel(player);

        if (table.kind() == TableBlock.Kind.STORAGE || table.kind() == TableBlock.Kind.DECK_STORAGE) {
            open(player, table, "");
            return;
        }
        int own = table.ownedSlot(player.getUUID());
        // Sneaking while owning a slot takes the deck back off the table instead of opening the
        // screen.
        if (player.isShiftKeyDown() && own >= 0) { take(player, table); return; }

        var held = player.getItemInHand(hand);
        DeckRegistry.adopt(player.level().getServer(), held);
        var contents = held.get(DeckItems.CONTENTS);
        // Placing a deck is only tried when the player has no slot yet; deck-building tables check
        // the looser draft rule, other tables require a full valid deck.
        if (held.is(DeckItems.DECK) && contents != null && own < 0) {
            boolean valid = table.kind() == TableBlock.Kind.DECK ? DuelRules.validDraft(contents.cards()) : DuelRules.validDeck(contents.cards());
            if (!valid) {
                tell(player, "deck.yugiohtcg.invalid");
                return;
            }
            int free = table.emptySlot();
            if (free < 0) {
                tell(player, "ui.yugiohtcg.88d18b9541");
                return;
            }
            // split(1) removes exactly one deck item from the hand and stores it in the free slot.
            table.put(free, player.getUUID(), held.split(1));
            own = free;
        }
        // A player with no deck on a non-deck table only gets pending rewards; with nothing to
        // claim they get a message and no screen opens.
        if (table.kind() != TableBlock.Kind.DECK && own < 0) {
            CardRewards.Delivery delivery = CardRewards.claim(player, table);
            if (delivery.cards().isEmpty() && delivery.remaining().isEmpty()) {
                tell(player, "ui.yugiohtcg.8a31d9d965");
                return;
            }
            send(player, new DuelPackets.Ui("rewards", "", 0, Map.of(), List.of(), "", 0, "", null, false, delivery.cards(), delivery.fresh(), delivery.remaining().size(), Set.of()));
            return;
        }
        // A full deck-building table is refused to players who own no slot, since they could not
        // save a deck there.
        if (table.kind() == TableBlock.Kind.DECK && own < 0 && table.emptySlot() < 0) {
            tell(player, "ui.yugiohtcg.7cf39b3a33");
            return;
        }
        open(player, table, "");
    }

    private static Map<String, Integer> available(ServerPlayer player, DeckContents old) {
        return available(player, old, 0);
    }

    /**
     * Counts card copies the player may put into a deck. Cards in the old deck always count;
     * source 1 adds storage only, 2 adds storage and inventory, 0 inventory only. Each stored card
     * is capped at 60 before merging, so 100 stored copies count as 60.
     */
    private static Map<String, Integer> available(ServerPlayer player, DeckContents old, int source) {
        var result = new HashMap<String, Integer>();
        if (old != null) old.cards().forEach(id -> result.merge(id, 1, Integer::sum));
        if (source != 0) CardStorage.of(player).cards().forEach((id, count) -> result.merge(id, count.min(BigInteger.valueOf(60L)).intValue(), Integer::sum));
        if (source == 1) return result;
        var inventory = player.getInventory();
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            var stack = inventory.getItem(slot);
            if (stack.getItem() instanceof CardItem card) result.merge(card.card().id(), stack.getCount(), Integer::sum);
        }
        return result;
    }

    /**
     * Each opening claims pending rewards for the table, issues a new random token and records the
     * table's current revision, so requests from an older screen no longer match.
     */
    private static void open(ServerPlayer player, TableEntity table, String message) {
        CardRewards.Delivery delivery = CardRewards.claim(player, table);
        var context = new Context(table, UUID.randomUUID().toString(), table.revision());
        OPEN.put(player.getUUID(), context);
        int own = table.ownedSlot(player.getUUID());
        var deck = own < 0 ? null : table.deck(own).get(DeckItems.CONTENTS);
        // The switch covers every table kind and maps each to the screen name sent to the client.
        String screen = switch (table.kind()) {
            case DECK -> "deck";
            case DUEL -> "lobby";
            case ADVENTURE -> "adventure";
            case STORAGE -> "storage";
            case DECK_STORAGE -> "vault";
            case TRADE -> "trade";
        };
        send(player, new DuelPackets.Ui(screen, context.token, context.revision,
            table.kind() == TableBlock.Kind.DECK || table.kind() == TableBlock.Kind.STORAGE ? available(player, deck) : Map.of(),
            deck == null ? List.of() : deck.cards(), deck == null ? DeckRegistry.suggest(player.level().getServer()) : deck.name(),
            AdventureData.of(player).cleared(), message, null, READY.getOrDefault(table, new LinkedHashSet<>()).contains(player.getUUID()),
            delivery.cards(), delivery.fresh(), delivery.remaining().size(), AdventureData.of(player).wonStages(),
            table.kind() == TableBlock.Kind.DECK || table.kind() == TableBlock.Kind.STORAGE
                ? CardStorage.of(player).snapshot() : Map.of(),
            table.kind() == TableBlock.Kind.DECK_STORAGE ? DeckVault.entries(player) : List.of()));
    }

    /**
     * Entry point for all client requests. Card views are handled first and need no screen or
     * session; duel moves are matched to the player's session, and everything else to their open
     * table screen.
     */
    public static void handle(ServerPlayer player, DuelPackets.Request request) {
        if (request.operation() == DuelPackets.VIEW_CARD) {
            // The card index is 1-based into the catalog; out-of-range indexes are ignored.
            if (request.index() >= 1 && request.index() <= CardCatalog.SIZE) {
                CollectionProgress before = CardCollection.of(player);
                CollectionProgress after = before.viewed(CardCatalog.ALL.get(request.index() - 1).id());
                // Progress is only stored when viewed returns a new object, so repeat views of the
                // same card write nothing.
                if (after != before) player.setAttached(CardCollection.PROGRESS, after);
            }
            return;
        }
        Session session = PLAYING.get(player.getUUID());
        if (session != null) {
            // Moves with a stale session token or from a player out of range are dropped silently.
            if (!session.id.equals(request.token()) || !near(player, session)) return;
            int seat = session.players[0] == player ? 0 : 1;
            // A rejected move still resends the game so the client's view resyncs with the server.
            // After an accepted move the computer opponent waits 45 ticks after a cast, otherwise
            // 36, before acting.
            if (session.game.apply(seat, request.revision(), request.operation(), request.index(), request.target(), request.mode())) {
                session.aiDelay = request.operation() == DuelGame.CAST ? 45 : 36;
                sendGame(session);
                finish(session);
            } else sendGame(session);
            return;
        }
        Context context = OPEN.get(player.getUUID());
        if (context == null || !context.token.equals(request.token()) || !near(player, context.table)) return;
        TableEntity table = context.table;
        // A request from an older screen is answered by reopening it; deck-building tables also
        // reopen when the table itself changed since the screen was sent.
        if (request.revision() != context.revision || table.kind() == TableBlock.Kind.DECK && table.revision() != context.revision) {
            open(player, table, "ui.yugiohtcg.da2fea40b3");
            return;
        }
        switch (request.operation()) {
            case DuelPackets.SAVE -> saveDeck(player, table, request);
            case DuelPackets.DISMANTLE -> dismantle(player, table);
            case DuelPackets.TAKE -> {
                // On the storage kinds TAKE only forgets the open screen; on other tables it
                // returns the player's deck.
                if (table.kind() == TableBlock.Kind.STORAGE || table.kind() == TableBlock.Kind.DECK_STORAGE) OPEN.remove(player.getUUID());
                else take(player, table);
            }
            case DuelPackets.READY -> ready(player, table);
            case DuelPackets.ADVENTURE -> adventure(player, table, request.index());
            case DuelPackets.CANCEL_READY -> { unready(player); open(player, table, "ui.yugiohtcg.e721717b81"); }
            case DuelPackets.DEPOSIT, DuelPackets.WITHDRAW -> {
                if (table.kind() == TableBlock.Kind.DECK_STORAGE) {
                    if (request.operation() == DuelPackets.DEPOSIT) {
                        // Vault deposit passes the index minus one, while withdraw passes the
                        // index unchanged.
                        DeckVault.deposit(player, request.index() - 1);
                        open(player, table, "");
                    } else open(player, table, DeckVault.withdraw(player, request.index()) ? "" : "storage.yugiohtcg.no_space");
                    return;
                }
                if (table.kind() != TableBlock.Kind.STORAGE) return;
                // An index outside 1..catalog size yields an empty id; for deposit, index 0 with
                // the empty id sets the all-cards flag.
                String id = request.index() >= 1 && request.index() <= CardCatalog.SIZE ? CardCatalog.ALL.get(request.index() - 1).id() : "";
                if (request.operation() == DuelPackets.DEPOSIT) {
                    if (request.index() == 0 || !id.isEmpty()) CardStorage.deposit(player, id, request.index() == 0);
                    open(player, table, "");
                    return;
                }
                boolean delivered = CardStorage.withdraw(player, id);
                open(player, table, delivered ? "" : "storage.yugiohtcg.no_space");
            }
            default -> {}
        }
    }

    /**
     * Saves a deck edited on a deck-building table. The mode chooses the card source (0 inventory,
     * 1 storage, 2 both) and must be in 0..2. The player's own slot is used, or a free one when
     * they have none.
     */
    private static void saveDeck(ServerPlayer player, TableEntity table, DuelPackets.Request request) {
        if (table.kind() != TableBlock.Kind.DECK) return;
        int slot = table.ownedSlot(player.getUUID());
        if (slot < 0) slot = table.emptySlot();
        if (slot < 0) return;
        var old = table.deck(slot).get(DeckItems.CONTENTS);
        if (request.mode() < 0 || request.mode() > 2) return;
        Map<String, Integer> owned = available(player, old, request.mode());
        // Control characters and the section sign are stripped from the name before the blank and
        // 32-character checks.
        String name = request.name().strip().replaceAll("[\\p{Cntrl}\u00a7]", "");
        if (name.isBlank() || name.length() > 32 || !DuelRules.canSave(request.cards(), owned)) {
            open(player, table, "ui.yugiohtcg.1e0d16a727");
            return;
        }
        // An edited deck keeps its old id; a new deck, or one with an empty id, gets a random UUID
        // before being reserved in the registry.
        var updatedDeck = new DeckContents(name, request.cards(), old == null || old.id().isEmpty() ? UUID.randomUUID().toString() : old.id());
        if (!DeckRegistry.reserve(player.level().getServer(), updatedDeck)) {
            open(player, table, "ui.yugiohtcg.569a47e0fd");
            return;
        }
        Map<String, Integer> before = old == null ? Map.of() : DuelRules.counts(old.cards());
        Map<String, Integer> after = DuelRules.counts(request.cards());
        // Only copies beyond those already in the old deck must be paid for: an old deck with 2 of
        // a card saved with 3 requires 1 more, and saved with 1 requires none.
        var required = new HashMap<String, Integer>();
        after.forEach((id, count) -> required.put(id, Math.max(0, count - before.getOrDefault(id, 0))));

        Inventory inventory = player.getInventory();
        // Mode 1 skips the inventory; otherwise stacks are consumed first, and whatever is still
        // required is then taken from storage when the mode is not 0.
        for (int i = 0; request.mode() != 1 && i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            if (!(stack.getItem() instanceof CardItem card)) continue;
            String id = card.card().id();
            int used = Math.min(required.getOrDefault(id, 0), stack.getCount());
            stack.shrink(used);
            required.computeIfPresent(id, (ignored, value) -> value - used);
        }
        if (request.mode() != 0) {
            StoredCards stored = CardStorage.of(player);
            for (var entry : required.entrySet()) stored = stored.remove(entry.getKey(), entry.getValue());
            player.setAttached(CardStorage.CONTENTS, stored);
        }
        // The old deck leaves the table and the updated deck is queued for the player instead of
        // staying in the slot.
        if (old != null) table.take(slot);
        AdventureData.queueDeck(player, updatedDeck);
        var returned = new ArrayList<String>();
        // Copies dropped from the old deck go to storage: 3 copies cut to 1 adds 2 copies, and a
        // card removed entirely adds all of its copies.
        before.forEach((id, count) -> { for (int i = after.getOrDefault(id, 0); i < count; i++) returned.add(id); });
        StoredCards stored = CardStorage.of(player);
        for (String id : returned) stored = stored.add(id, 1);
        player.setAttached(CardStorage.CONTENTS, stored);
        inventory.setChanged();
        close(player);
        player.sendSystemMessage(Component.translatable("message.yugiohtcg.deck_saved", name), true);
    }

    /**
     * Breaks up the player's deck on the table: its registry id is released and its cards are
     * queued back to the player.
     */
    private static void dismantle(ServerPlayer player, TableEntity table) {
        if (table.kind() != TableBlock.Kind.DECK) return;
        int slot = table.ownedSlot(player.getUUID());
        if (slot < 0) return;
        var deck = table.deck(slot).get(DeckItems.CONTENTS);
        if (deck == null) return;
        table.take(slot);
        DeckRegistry.release(player.level().getServer(), deck.id());
        AdventureData.queueCards(player, deck.cards(), 0);
        open(player, table, "ui.yugiohtcg.c63dc9d24b");
    }

    private static void take(ServerPlayer player, TableEntity table) {
        returnDeck(player, table);
        unready(player);
        close(player);
    }

    /**
     * Removes the player's deck item from the table and queues it back to them; does nothing if
     * they own no slot or the slot holds no contents.
     */
    private static void returnDeck(ServerPlayer player, TableEntity table) {
        int slot = table.ownedSlot(player.getUUID());
        if (slot < 0) return;
        var contents = table.deck(slot).get(DeckItems.CONTENTS);
        if (contents == null) return;
        table.take(slot);
        AdventureData.queueDeck(player, contents);
    }

    private static void close(ServerPlayer player) {
        OPEN.remove(player.getUUID());
        send(player, new DuelPackets.Ui("close", "", 0, Map.of(), List.of(), "", 0, "", null));
    }

    /**
     * Returns the player's deck on the table only when it is a full valid deck, else null; ready
     * and adventure use it as their entry check.
     */
    private static DeckContents deck(ServerPlayer player, TableEntity table) {
        int slot = table.ownedSlot(player.getUUID());
        if (slot < 0) return null;
        DeckContents contents = table.deck(slot).get(DeckItems.CONTENTS);
        return contents == null || !DuelRules.validDeck(contents.cards()) ? null : contents;
    }

    /**
     * Queues the player at a duel table and starts a match once two eligible players are waiting.
     */
    private static void ready(ServerPlayer player, TableEntity table) {
        if (table.kind() != TableBlock.Kind.DUEL || deck(player, table) == null) return;
        // Unready first removes the player from any table's queue, so a player waits at one table
        // at most.
        unready(player);
        var waiting = READY.computeIfAbsent(table, ignored -> new LinkedHashSet<>());
        waiting.add(player.getUUID());
        // The queue is pruned before counting: players who went offline, left range, lost a valid
        // deck or are already duelling are removed.
        waiting.removeIf(id -> {
            var p = player.level().getServer().getPlayerList().getPlayer(id);
            return p == null || !near(p, table) || deck(p, table) == null || PLAYING.containsKey(id);
        });
        if (waiting.size() < 2) {
            open(player, table, "ui.yugiohtcg.caf0696251");
            return;
        }
        var ids = new ArrayList<>(waiting);
        var first = player.level().getServer().getPlayerList().getPlayer(ids.get(0));
        var second = player.level().getServer().getPlayerList().getPlayer(ids.get(1));
        // The whole queue entry is removed, so any players beyond the first two must ready again.
        READY.remove(table);
        // Players are seated in readying order, so the earlier player takes seat 0.
        start(new Session(table, first, second, deck(first, table).cards(), deck(second, table).cards(), -1));
    }

    private static void adventure(ServerPlayer player, TableEntity table, int index) {
        // The stage index must be unlocked for the player; it also selects the opponent deck from
        // the stage catalog.
        if (table.kind() != TableBlock.Kind.ADVENTURE || !AdventureData.unlocked(player, index)) return;
        var contents = deck(player, table);
        if (contents == null) return;
        // Only one adventure session may run per table at a time.
        if (PLAYING.values().stream().anyMatch(session -> session.table == table)) {
            tell(player, "ui.yugiohtcg.ebca2255c8");
            return;
        }
        start(new Session(table, player, null, contents.cards(), StageCatalog.ALL.get(index).deck(), index));
    }

    private static void start(Session session) {
        // Starting a session removes its players from every ready queue before registering them.
        for (var player : session.players) if (player != null) {
            unready(player);
            PLAYING.put(player.getUUID(), session);
        }
        sendGame(session);
    }

    private static void sendGame(Session session) {
        for (int seat = 0; seat < 2; seat++) {
            var player = session.players[seat];
            if (player == null || player.hasDisconnected()) continue;
            // The opponent's display name comes from the villager, the stage, or the other seat's
            // player, in that order of checks.
            String opponent = session.npc != null ? session.npc.getName().getString()
                : session.stage >= 0 ? StageCatalog.ALL.get(session.stage).name() : session.players[1 - seat].getName().getString();
            var view = session.game.view(session.id, seat, player.getName().getString(), opponent, List.of());
            send(player, new DuelPackets.Ui("duel", session.id, session.game.revision(), Map.of(), List.of(), "", 0, "", view));
        }
    }

    /**
     * Settles a finished game exactly once; the rewarded flag stops repeat calls from ticks, moves
     * or leaving from paying out twice.
     */
    private static void finish(Session session) {
        if (!session.game.over() || session.rewarded) return;
        session.rewarded = true;
        for (var player : session.players) if (player != null) {
            // Villager duels return the escrowed deck; table duels return each player's deck from
            // the table.
            if (session.npc != null) DuelistVillage.returnEscrow(player);
            else returnDeck(player, session.table);
            OPEN.remove(player.getUUID());
        }
        if (session.npc != null) {
            session.npc.setTradingPlayer(null);
            // Winner 0 is always the human seat here, since villager and adventure sessions put
            // the player in seat 0; a win pays 10 starchips.
            if (session.game.winner() == 0) {
                var player = session.players[0];
                Starchips.credit(player, 10L);
                var view = session.game.view(session.id, 0, player.getName().getString(), session.npc.getName().getString(), List.of());
                send(player, new DuelPackets.Ui("duel", session.id, session.game.revision(), Map.of(), List.of(), "", 0, "reward.yugiohtcg.starchips", view));
            }
        }
        if (session.stage >= 0 && session.game.winner() == 0) {
            var stage = StageCatalog.ALL.get(session.stage);
            RandomSource random = session.players[0].getRandom();
            ServerPlayer player = session.players[0];
            boolean first = AdventureData.firstVictory(player, session.stage);
            // A first win of a stage gives the stage ace, one random card of the stage deck and
            // one random catalog card; later wins give one random stage-deck card.
            List<String> rewards = first ? List.of(stage.ace(), stage.deck().get(random.nextInt(stage.deck().size())), CardCatalog.ALL.get(random.nextInt(CardCatalog.SIZE)).id())
                : List.of(stage.deck().get(random.nextInt(stage.deck().size())));
            // Rewards are added to the table and claimed at once, and the count still pending is
            // sent along.
            session.table.addRewards(player.getUUID(), rewards);
            CardRewards.Delivery delivery = CardRewards.claim(player, session.table);
            var view = session.game.view(session.id, 0, player.getName().getString(), stage.name(), delivery.cards(), delivery.fresh());
            send(player, new DuelPackets.Ui("duel", session.id, session.game.revision(), Map.of(), List.of(), "", 0, "", view, false,
                List.of(), List.of(), delivery.remaining().size(), AdventureData.of(player).wonStages()));
        }
        // Players leave PLAYING last, after all rewards and views have been sent.
        for (var player : session.players) if (player != null) PLAYING.remove(player.getUUID());
    }

    private static void tick(MinecraftServer server) {
        // Iterating a copy lets finish remove entries during the loop, and the set removes the
        // duplicate entry of two-player sessions.
        for (var session : new HashSet<>(PLAYING.values())) {
            boolean cancelled = false;
            for (int seat = 0; seat < 2; seat++) {
                ServerPlayer player = session.players[seat];
                // The first seat whose player is out of range or disconnected surrenders; at most
                // one seat is surrendered per tick.
                if (player == null || near(player, session) && !player.hasDisconnected()) continue;
                session.game.apply(seat, session.game.revision(), DuelGame.SURRENDER, 0, 0, 0);
                cancelled = true;
                break;
            }
            // The computer opponent acts only in single-player sessions, on its turn, once the
            // delay counts down to zero; after its step it waits 45 ticks following a cast,
            // otherwise 25.
            if (!cancelled && session.players[1] == null && session.game.active() == 1 && --session.aiDelay <= 0) {
                DuelAi.takeStep(session.game);
                session.aiDelay = session.game.view("", 1, "", "", List.of()).animation().action() == DuelGame.CAST ? 45 : 25;
                sendGame(session);
            }
            if (cancelled) sendGame(session);
            finish(session);
        }
        // Once every 20 ticks, pending deliveries are pushed and open screens and ready queues are
        // pruned of offline or out-of-range players; empty queues are dropped.
        if (server.getTickCount() % 20 == 0) {
            server.getPlayerList().getPlayers().forEach(AdventureData::deliver);
            OPEN.entrySet().removeIf(entry -> {
                var online = server.getPlayerList().getPlayer(entry.getKey());
                return online == null || !near(online, entry.getValue().table);
            });
            READY.entrySet().removeIf(entry -> {
                entry.getValue().removeIf(id -> {
                    var online = server.getPlayerList().getPlayer(id);
                    return online == null || !near(online, entry.getKey());
                });
                return entry.getValue().isEmpty();
            });
        }
    }

    private static void unready(ServerPlayer player) {
        READY.values().forEach(waiting -> waiting.remove(player.getUUID()));
    }

    /**
     * The open screen is read before leave clears it, so the deck on that table can still be
     * returned to the player.
     */
    public static void onDeath(ServerPlayer player) {
        CardTrading.cancel(player);
        var context = OPEN.get(player.getUUID());
        leave(player);
        if (context != null) returnDeck(player, context.table);
    }

    /**
     * Leaving clears the player's screen and queue, and surrenders their seat in any running
     * session, which is then settled.
     */
    private static void leave(ServerPlayer player) {
        OPEN.remove(player.getUUID());
        unready(player);
        var session = PLAYING.get(player.getUUID());
        if (session != null) {
            session.game.apply(session.players[0] == player ? 0 : 1, session.game.revision(), DuelGame.SURRENDER, 0, 0, 0);
            sendGame(session);
            finish(session);
        }
    }

    /**
     * Every screen update travels as one Gson-serialized JSON string inside a response payload.
     */
    private static void send(ServerPlayer player, DuelPackets.Ui data) {
        ServerPlayNetworking.send(player, new DuelPackets.Response(DuelPackets.GSON.toJson(data)));
    }

    private static void tell(ServerPlayer player, String text) {
        player.sendSystemMessage(Component.translatable(text), true);
    }

    /**
     * The table a screen belongs to, the random token issued with it, and the table revision at
     * opening time.
     */
    private record Context(TableEntity table, String token, int revision) {}

    /**
     * One running game. Seat 0 is always set; seat 1 is null against the villager or a stage.
     * Stage is -2 for villager duels, -1 for table duels, and otherwise an adventure stage index.
     */
    private static final class Session {
        final String id = UUID.randomUUID().toString();
        final TableEntity table;
        final ServerPlayer[] players;
        final DuelGame game;
        final int stage;
        Villager npc;
        /**
         * Ticks the computer opponent waits before acting; reset after each accepted move or step.
         */
        int aiDelay = 36;
        boolean rewarded;

        Session(TableEntity table, ServerPlayer first, ServerPlayer second, List<String> deck, List<String> opponent, int stage) {
            this.table = table;
            this.players = new ServerPlayer[] { first, second };
            this.stage = stage;
            var random = new Random();
            // One Random both goes into the game and draws the 0 or 1 passed as the last argument.
            this.game = new DuelGame(deck, opponent, random, random.nextInt(2));
        }
    }
}
