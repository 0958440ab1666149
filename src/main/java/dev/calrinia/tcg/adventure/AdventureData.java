/*
 * Keeps each player's adventure progress in a persistent attachment that survives death, and turns
 * queued rewards into inventory items. Stage wins go through firstVictory, which stores a new
 * immutable AdventureProgress. Cards and decks are appended to pending lists, and deliver runs at
 * once; anything that does not fit stays queued in the attachment until a later deliver call.
 * Every change replaces the whole record with setAttached instead of mutating it.
 */
package dev.calrinia.tcg.adventure;

import dev.calrinia.tcg.CalriniaTcg;
import dev.calrinia.tcg.card.CardCatalog;
import dev.calrinia.tcg.card.CardDefinition;
import dev.calrinia.tcg.card.CardItems;
import dev.calrinia.tcg.collection.CardCollection;
import dev.calrinia.tcg.deck.DeckContents;
import dev.calrinia.tcg.deck.DeckItems;
import dev.calrinia.tcg.deck.DeckRegistry;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * 关卡进度持久附件 — 挂在玩家身上.
 *
 * <p>{@code copyOnDeath()} 让进度在玩家死亡后保留.</p>
 */
public final class AdventureData {
    /** 进度: 当前通关数 + 待发奖励. */
    public static final AttachmentType<AdventureProgress> PROGRESS = AttachmentRegistry.create(
            CalriniaTcg.id("adventure"),
            b -> b.initializer(() -> AdventureProgress.EMPTY)
                    .persistent(AdventureProgress.CODEC)
                    .copyOnDeath());

    private AdventureData() {
    }

    /**
     * Players without the attachment get EMPTY rather than null.
     */
    public static AdventureProgress of(ServerPlayer player) {
        return player.getAttachedOrElse(PROGRESS, AdventureProgress.EMPTY);
    }

    public static boolean unlocked(ServerPlayer player, int stage) {
        return of(player).unlocked(stage);
    }

    /** 标记关卡通关, 返回是否首次.*/
    public static boolean firstVictory(ServerPlayer player, int stage) {
        // Reads the old record before storing the new one, so winning the same stage again returns
        // false but still rewrites an equal record.
        var old = of(player);
        boolean first = !old.won(stage);
        player.setAttached(PROGRESS, old.victory(stage));
        return first;
    }

    /** 把卡牌加入待发队列, 由 {@link #deliver} 落地进背包. */
    public static void queueCards(ServerPlayer player, List<String> ids, int clearedStage) {
        var old = of(player);
        // Copies into a mutable list because the stored lists are immutable; the AdventureProgress
        // constructor then resolves the appended ids through CardCatalog.
        var pending = new ArrayList<>(old.pendingCards());
        pending.addAll(ids);
        player.setAttached(PROGRESS, new AdventureProgress(old.cleared(), pending, old.pendingDecks(), old.wonStages()));
        deliver(player);
    }

    /** 把套牌加入待发队列 — 和散牌分开存, 各自按背包余量落地. */
    public static void queueDeck(ServerPlayer player, DeckContents deck) {
        var old = of(player);
        var pending = new ArrayList<>(old.pendingDecks());
        pending.add(deck);
        player.setAttached(PROGRESS, new AdventureProgress(
                old.cleared(), old.pendingCards(), pending, old.wonStages()));
        deliver(player);
        // Re-reads the attachment because deliver stores a new record; a non-empty deck queue here
        // means at least one deck found no free slot.
        if (!of(player).pendingDecks().isEmpty()) {
            player.sendSystemMessage(Component.translatable("ui.yugiohtcg.2266438fe1"));
        }
    }

    /**
     * 把待发套牌和卡牌按背包<b>实际余量</b>逐个落地, 放不下的留在队列里, 等下次再发.
     */
    public static void deliver(ServerPlayer player) {
        var data = of(player);
        if (data.pendingCards().isEmpty() && data.pendingDecks().isEmpty()) {
            return;
        }
        // Decks go first, and each one needs an empty slot of its own: with two queued decks and
        // one free slot, the first is placed and the second waits for the next call.
        var remainingDecks = new ArrayList<DeckContents>();
        for (var contents : data.pendingDecks()) {
            int free = player.getInventory().getFreeSlot();
            if (free < 0) {
                remainingDecks.add(contents);
                continue;
            }
            var stack = DeckItems.create(contents);
            DeckRegistry.adopt(player.level().getServer(), stack);
            player.getInventory().setItem(free, stack);
            player.getInventory().setChanged();
        }
        var remainingCards = new ArrayList<String>();
        // Ids are looked up as stored; an id that CardCatalog does not know stays in the queue
        // instead of being dropped.
        for (var id : data.pendingCards()) {
            var card = CardCatalog.BY_ID.get(id);
            if (card == null) {
                remainingCards.add(id);
                continue;
            }
            var stack = new ItemStack(CardItems.ALL.get(card.number() - 1));
            var inv = player.getInventory();
            // Prefers a partly filled stack of the same card, then an empty slot, adding one copy
            // either way; with a full inventory the id stays queued.
            int slot = inv.getSlotWithRemainingSpace(stack);
            if (slot < 0) {
                slot = inv.getFreeSlot();
            }
            if (slot < 0) {
                remainingCards.add(id);
                continue;
            }
            if (inv.getItem(slot).isEmpty()) {
                inv.setItem(slot, stack);
            } else {
                inv.getItem(slot).grow(1);
            }
            inv.setChanged();
            CardCollection.discover(player, stack);
        }
        // Comparing sizes is enough because the loops only remove entries; when nothing was
        // placed, the attachment is left untouched.
        if (remainingCards.size() != data.pendingCards().size()
                || remainingDecks.size() != data.pendingDecks().size()) {
            player.setAttached(PROGRESS, new AdventureProgress(
                    data.cleared(), remainingCards, remainingDecks, data.wonStages()));
        }
    }
}
