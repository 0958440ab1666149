/*
 * Hands card rewards to players and holds the ones that could not be handed over. recover parks
 * card ids per owner key in an overworld attachment. claim merges those with the rewards a
 * TableEntity holds for the player, runs give, and writes whatever did not fit back onto the
 * table. give places one copy per id into the inventory and reports the delivered, newly collected
 * and leftover ids.
 */
package dev.calrinia.tcg.adventure;

import com.mojang.serialization.Codec;

import dev.calrinia.tcg.CalriniaTcg;
import dev.calrinia.tcg.card.CardCatalog;
import dev.calrinia.tcg.card.CardItems;
import dev.calrinia.tcg.collection.CardCollection;
import dev.calrinia.tcg.table.TableEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public final class CardRewards {
    /**
     * cards holds the resolved ids that were placed, fresh the subset not in the collection before
     * the call, and remaining the ids left over.
     */
    public record Delivery(List<String> cards, List<String> fresh, List<String> remaining) {}

    private static final AttachmentType<Map<String, List<String>>> RECOVERY = AttachmentRegistry.create(
            CalriniaTcg.id("recovered_rewards"),
            b -> b.initializer(Map::of)
                    .persistent(Codec.unboundedMap(Codec.STRING, Codec.STRING.listOf())));

    private CardRewards() {}

    /**
     * claim looks entries up by the player's UUID string; new ids are appended, so repeated calls
     * for one owner accumulate.
     */
    public static void recover(ServerLevel level, String owner, List<String> cards) {
        var world = level.getServer().overworld();
        var map = new HashMap<>(world.getAttachedOrElse(RECOVERY, Map.of()));
        var pending = new ArrayList<>(map.getOrDefault(owner, List.of()));
        pending.addAll(cards);
        map.put(owner, List.copyOf(pending));
        world.setAttached(RECOVERY, Map.copyOf(map));
    }

    public static Delivery give(ServerPlayer player, List<String> cards) {
        var delivered = new ArrayList<String>();
        var remaining = new ArrayList<String>();
        var fresh = new LinkedHashSet<String>();
        for (var original : cards) {
            var id = CardCatalog.resolveId(original);
            var card = CardCatalog.BY_ID.get(id);
            if (card == null) {
                // Unknown ids come back in their original form, while ids that only lacked space
                // come back resolved.
                remaining.add(original);
                continue;
            }
            var stack = new ItemStack(CardItems.ALL.get(card.number() - 1));
            var inventory = player.getInventory();
            int slot = inventory.getSlotWithRemainingSpace(stack);
            if (slot < 0) {
                slot = inventory.getFreeSlot();
            }
            if (slot < 0) {
                remaining.add(id);
                continue;
            }

            // Checked before discover, so only cards missing beforehand count as fresh; the set
            // keeps first-seen order and lists a card once even when several copies arrive.
            if (!CardCollection.of(player).contains(id)) fresh.add(id);
            if (inventory.getItem(slot).isEmpty()) {
                inventory.setItem(slot, stack);
            } else {
                inventory.getItem(slot).grow(1);
            }
            inventory.setChanged();
            CardCollection.discover(player, stack);
            delivered.add(id);
        }
        return new Delivery(List.copyOf(delivered), List.copyOf(fresh), List.copyOf(remaining));
    }

    public static Delivery claim(ServerPlayer player, TableEntity table) {
        var world = player.level().getServer().overworld();
        var map = new HashMap<>(world.getAttachedOrElse(RECOVERY, Map.of()));
        var pending = new ArrayList<>(table.rewards(player.getUUID()));
        // The recovered entry is removed and saved before give runs; any part that does not fit
        // ends up in the table's rewards for this player instead.
        var recovered = map.remove(player.getUUID().toString());
        if (recovered != null) {
            pending.addAll(recovered);
            world.setAttached(RECOVERY, Map.copyOf(map));
        }
        var delivery = give(player, pending);
        table.setRewards(player.getUUID(), delivery.remaining());
        return delivery;
    }
}
