/*
 * Records which cards each player has discovered, stored as a player attachment that persists,
 * survives death and syncs only to its owner. discover checks a stack, stores the new progress
 * only when a card id was added, and reports the count of catalog cards found, plus a completion
 * message once it reaches CardCatalog.SIZE. On join the attachment is created and every inventory
 * slot is scanned.
 */
package dev.calrinia.tcg.collection;

import dev.calrinia.tcg.CalriniaTcg;
import dev.calrinia.tcg.card.CardCatalog;
import dev.calrinia.tcg.card.CardItem;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentSyncPredicate;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class CardCollection {
    public static final AttachmentType<CollectionProgress> PROGRESS = AttachmentRegistry.create(
            CalriniaTcg.id("collection"),
            builder -> builder.initializer(() -> CollectionProgress.EMPTY)
                    .persistent(CollectionProgress.CODEC)
                    .copyOnDeath()
                    .syncWith(CollectionProgress.STREAM_CODEC, AttachmentSyncPredicate.targetOnly()));

    private CardCollection() {
    }

    public static CollectionProgress of(Player player) {
        // Reading this way never creates the attachment.
        return player.getAttachedOrElse(PROGRESS, CollectionProgress.EMPTY);
    }

    public static void discover(ServerPlayer player, ItemStack stack) {
        if (stack.isEmpty() || !(stack.getItem() instanceof CardItem item)) return;
        CollectionProgress before = of(player), after = before.discover(item.card().id());
        // CollectionProgress.discover returns the same instance for an id it already has, so this
        // identity check skips the store and both messages.
        if (before == after) return;
        player.setAttached(PROGRESS, after);
        // Only catalog cards are counted, so stored ids that match no catalog card do not add to
        // the total.
        long count = CardCatalog.ALL.stream().filter(card -> after.contains(card.id())).count();
        // The true argument sends the message to the action bar rather than the chat log.
        player.sendSystemMessage(Component.translatable("message.yugiohtcg.discovered", Component.translatable(item.card().translationKey()), count, CardCatalog.SIZE).withStyle(ChatFormatting.GOLD), true);
        if (count == CardCatalog.SIZE) player.sendSystemMessage(Component.translatable("message.yugiohtcg.complete").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
    }

    public static void register() {
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            var player = handler.player;
            player.getAttachedOrCreate(PROGRESS);
            // Cards already held when the player joins are recorded by scanning every inventory
            // slot.
            for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) discover(player, player.getInventory().getItem(slot));
        });
    }
}
