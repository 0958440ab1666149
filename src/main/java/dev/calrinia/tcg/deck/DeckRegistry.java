/*
 * Keeps a server-wide map from deck id to deck name, saved as an attachment on the overworld, so
 * that no two decks share a name after normalization. Deck stacks are adopted in three places:
 * when they tick in an inventory, when they load as item entities, and when they sit in table
 * block entities of loading chunks. Adoption gives a stack an id and a unique name and syncs its
 * components. Destroyed item entities release their names at once. Creative inventory replacements
 * are queued until the end of the tick. In both cases an id is freed only if no online player,
 * vault or live item entity still holds it.
 */
package dev.calrinia.tcg.deck;

import com.mojang.serialization.Codec;

import dev.calrinia.tcg.CalriniaTcg;
import dev.calrinia.tcg.duel.DuelRules;
import dev.calrinia.tcg.storage.DeckVault;
import dev.calrinia.tcg.table.TableEntity;

import java.text.Normalizer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

public final class DeckRegistry {
    // Deck ids dropped by creative inventory replacements, checked at the end of the tick.
    private static final Map<MinecraftServer, Set<String>> CREATIVE_DELETIONS = new WeakHashMap<>();

    /**
     * Maps deck id to deck name. The map is never mutated in place: reserve and release copy it,
     * edit the copy and attach an immutable replacement.
     */
    public static final AttachmentType<Map<String, String>> NAMES = AttachmentRegistry.create(
            CalriniaTcg.id("deck_names"),
            b -> b.initializer(Map::of).persistent(Codec.unboundedMap(Codec.STRING, Codec.STRING))
    );

    private DeckRegistry() {}

    public static String normalized(String name) {
        // Example: "  My   DECK " strips to "My   DECK", collapses to "My DECK" and lowercases to
        // "my deck", so it collides with "my deck".
        return Normalizer.normalize(name, Normalizer.Form.NFKC).strip().replaceAll("\\s+", " ").toLowerCase(Locale.ROOT);
    }

    public static Map<String, String> names(MinecraftServer server) {
        return server.overworld().getAttachedOrElse(NAMES, Map.of());
    }

    public static boolean available(MinecraftServer server, String name, String id) {
        String key = normalized(name);
        // Entries under the deck's own id are skipped so a deck can keep its current name. suggest
        // passes an empty id so every entry counts.
        return names(server).entrySet().stream().noneMatch(e -> !e.getKey().equals(id) && normalized(e.getValue()).equals(key));
    }

    public static boolean reserve(MinecraftServer server, DeckContents deck) {
        // Fails without touching the map when the id is empty or another deck holds an equal
        // normalized name.
        if (deck.id().isEmpty() || !available(server, deck.name(), deck.id())) return false;
        var updated = new HashMap<>(names(server));
        updated.put(deck.id(), deck.name());
        server.overworld().setAttached(NAMES, Map.copyOf(updated));
        return true;
    }

    public static String suggest(MinecraftServer server) {
        String name = "Meu deck";
        // If "Meu deck" and "Meu deck 2" are both taken, the loop returns "Meu deck 3".
        for (int i = 2; !available(server, name, ""); i++) name = "Meu deck " + i;
        return name;
    }

    public static void release(MinecraftServer server, String id) {
        // Returning early avoids re-attaching an unchanged map.
        if (!names(server).containsKey(id)) return;
        var updated = new HashMap<>(names(server));
        updated.remove(id);
        server.overworld().setAttached(NAMES, Map.copyOf(updated));
    }

    public static void adopt(MinecraftServer server, ItemStack stack) {
        DeckContents deck = stack.get(DeckItems.CONTENTS);
        if (!stack.is(DeckItems.DECK) || deck == null) return;
        // A stack without an id gets a new UUID. Since that id is unregistered, it is reserved
        // below and written back through update.
        String id = deck.id().isEmpty() ? UUID.randomUUID().toString() : deck.id();
        String registered = names(server).get(id);
        // For a registered id the registry's name wins over the name stored on the stack.
        String name = registered == null ? deck.name() : registered;
        if (registered == null) {
            // Append a numbered suffix until the name is unique, keeping it within 32 characters.
            String base = name.isBlank() ? "Meu deck" : name;
            // Trace: with "Fire" taken, the loop tries "Fire (2)", then "Fire (3)". For a
            // 30-character base the tail " (2)" is 4 characters, so the base is cut to 28
            // characters to make 32.
            for (int i = 2; !available(server, name, id); i++) {
                String tail = " (" + i + ")";
                name = base.substring(0, Math.min(base.length(), 32 - tail.length())) + tail;
            }
            // The result is not checked because the loop has just made the name available for this
            // id.
            reserve(server, new DeckContents(name, deck.cards(), id));
        }
        DeckContents canonical = new DeckContents(name, deck.cards(), id);
        var label = Component.translatable("item.yugiohtcg.named_deck", name);
        boolean incomplete = !DuelRules.validDeck(deck.cards());
        // Records compare by value, including the card list, so a stack that is already in sync is
        // left untouched.
        if (!canonical.equals(deck) || !label.equals(stack.get(DataComponents.CUSTOM_NAME)) || stack.has(DeckItems.INCOMPLETE) != incomplete) DeckItems.update(stack, canonical);
    }

    public static Set<String> ids(ItemStack stack) {
        Set<String> result = new HashSet<>();
        collect(stack, result, 0);
        return result;
    }

    private static void collect(ItemStack stack, Set<String> result, int depth) {
        // Empty stacks add nothing, and the depth limit stops recursion through more than 16
        // levels of nested containers or bundles.
        if (stack.isEmpty() || depth > 16) return;
        DeckContents deck = stack.get(DeckItems.CONTENTS);
        if (deck != null && !deck.id().isEmpty()) result.add(deck.id());
        var container = stack.get(DataComponents.CONTAINER);
        if (container != null) container.nonEmptyItemCopyStream().forEach(child -> collect(child, result, depth + 1));
        var bundle = stack.get(DataComponents.BUNDLE_CONTENTS);
        if (bundle != null) bundle.items().forEach(child -> collect(child.create(), result, depth + 1));
    }

    public static Set<String> heldIds(ServerPlayer player) {
        Set<String> result = new HashSet<>();
        // Menu slots overlap the inventory and the carried stack sits outside both; the set
        // removes duplicate ids.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) result.addAll(ids(player.getInventory().getItem(i)));
        player.containerMenu.slots.forEach(slot -> result.addAll(ids(slot.getItem())));
        result.addAll(ids(player.containerMenu.getCarried()));
        return result;
    }

    public static void releaseDeleted(MinecraftServer server, Set<String> candidates) {
        Set<String> remaining = new HashSet<>(candidates);
        server.getPlayerList().getPlayers().forEach(player -> remaining.removeAll(heldIds(player)));
        // Ids that are keys of the player's DeckVault count as still held.
        server.getPlayerList().getPlayers().forEach(player -> remaining.removeAll(DeckVault.of(player).keySet()));
        for (var level : server.getAllLevels()) {
            // Removed entities are skipped, which excludes an item entity that is being destroyed
            // from keeping its own ids.
            for (Entity entity : level.getAllEntities()) if (entity instanceof ItemEntity item && !item.isRemoved()) remaining.removeAll(ids(item.getItem()));
        }
        remaining.forEach(id -> release(server, id));
    }

    public static void register() {
        ServerChunkEvents.CHUNK_LOAD.register((level, chunk, generated) -> {
            // Each table slot's deck is adopted. The chunk is marked unsaved only when CONTENTS
            // changed, so a new id or name persists.
            for (var entity : chunk.getBlockEntities().values()) if (entity instanceof TableEntity table) for (int i = 0; i < table.slots(); i++) {
                var stack = table.deck(i);
                var before = stack.get(DeckItems.CONTENTS);
                adopt(level.getServer(), stack);
                if (!Objects.equals(before, stack.get(DeckItems.CONTENTS))) chunk.markUnsaved();
            }
        });
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // remove drains the queue, so each batch is checked once.
            var deleted = CREATIVE_DELETIONS.remove(server);
            if (deleted != null) releaseDeleted(server, deleted);
        });
        ServerEntityEvents.ENTITY_LOAD.register((entity, level) -> {
            if (entity instanceof ItemEntity item) adopt(level.getServer(), item.getItem());
        });
        ServerEntityEvents.ENTITY_UNLOAD.register((entity, level) -> {
            var reason = entity.getRemovalReason();
            // Only removals whose reason destroys the entity release ids. Unloads that keep the
            // entity saved do not.
            if (entity instanceof ItemEntity item && reason != null && reason.shouldDestroy()) {
                var lost = ids(item.getItem());
                if (!lost.isEmpty()) releaseDeleted(level.getServer(), lost);
            }
        });
    }

    public static void creativeReplacement(MinecraftServer server, ItemStack old) {
        var ids = ids(old);
        // The check is deferred to the end of the tick. By then releaseDeleted scans what players
        // hold, so an id that reappears in the new inventory is kept.
        if (!ids.isEmpty()) CREATIVE_DELETIONS.computeIfAbsent(server, ignored -> new HashSet<>()).addAll(ids);
    }
}
