/*
 * Exercises DeckRegistry's server-wide name table. Decks come into the world as item entities or
 * as adopted stacks, and a clashing name gets a numbered suffix. A name is freed once no copy of
 * its deck is left after a clear, a discarded entity or a creative slot replacement.
 */
package dev.calrinia.tcg.deck;

import static org.junit.jupiter.api.Assertions.*;

import dev.calrinia.tcg.TestHost;
import dev.calrinia.tcg.card.CardCatalog;
import dev.calrinia.tcg.storage.DeckVault;

import java.util.List;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Deck names stay unique server-wide and are released when their deck is gone. */
class DeckNamesTest {
    /**
     * Every deck here holds just the first catalog card.
     */
    static final List<String> CARDS = List.of(CardCatalog.ALL.get(0).id());
    final MinecraftServer server = TestHost.server();
    final ServerLevel level = server.overworld();

    @AfterEach
    void stop() {
        server.stop();
    }

    /** Drops the stack as an item entity (the host fires ENTITY_LOAD) and answers the deck it holds then. */
    DeckContents drop(ItemStack stack) {
        var entity = new ItemEntity(level, 0, 0, 0, stack);
        level.addFreshEntity(entity);
        // The item is read back after adding, since the load may rename the stack's deck.
        return entity.getItem().get(DeckItems.CONTENTS);
    }

    @Test
    void decksThatAppearWithATakenNameGetANumberedOne() {
        var first = DeckItems.create("Alpha", CARDS);
        var alpha = drop(first);
        assertEquals("Alpha", alpha.name());
        assertEquals("Alpha", DeckRegistry.names(server).get(alpha.id()));
        // A copy shares the deck's id, so it keeps its name instead of taking a new one.
        assertEquals(alpha, drop(first.copy()));
        // Names clash regardless of case, and the suffixed name keeps the new deck's casing.
        assertEquals("ALPHA (2)", drop(DeckItems.create("ALPHA", CARDS)).name());
        // A deck with an empty id is given an id and the next free number, 3.
        var legacy = drop(DeckItems.create(new DeckContents("Alpha", CARDS, "")));
        assertFalse(legacy.id().isEmpty());
        assertEquals("Alpha (3)", legacy.name());
        assertEquals("Alpha (3)", DeckRegistry.names(server).get(legacy.id()));
        String full = "L".repeat(32);
        assertEquals(full, drop(DeckItems.create(full, CARDS)).name());
        // The 32-character name has no room for a suffix, so it is cut to 28 characters and " (2)"
        // is appended, giving 32 again.
        assertEquals("L".repeat(28) + " (2)", drop(DeckItems.create(full, CARDS)).name());
    }

    @Test
    void clearedAndDestroyedDecksReleaseTheirNamesUnlessACopyIsLeft() {
        var ana = TestHost.join(server, "Ana");
        var bo = TestHost.join(server, "Bo");
        var inv = ana.getInventory();
        // Gone lives only in Ana's inventory; each of the others also has a copy in the vault, on
        // the ground or in Bo's inventory.
        String[] names = {"Gone", "Vaulted", "Dropped", "Lent"};
        for (int i = 0; i < names.length; i++) {
            var stack = DeckItems.create(names[i], CARDS);
            DeckRegistry.adopt(server, stack);
            inv.setItem(i, stack);
        }
        DeckVault.put(ana, inv.getItem(1).get(DeckItems.CONTENTS));
        var dropped = new ItemEntity(level, 0, 0, 0, inv.getItem(2).copy());
        level.addFreshEntity(dropped);
        bo.getInventory().setItem(5, inv.getItem(3).copy());

        // DeckClearMixin: heldIds before /clear, releaseDeleted after it
        var before = DeckRegistry.heldIds(ana);
        assertEquals(4, before.size());
        inv.clearOrCountMatchingItems(stack -> true, -1, null);
        // Only Gone is released, because each of the other names still has a copy elsewhere.
        DeckRegistry.releaseDeleted(server, before);
        assertEquals(List.of("Dropped", "Lent", "Vaulted"), DeckRegistry.names(server).values().stream().sorted().toList());

        dropped.discard();
        // Once the dropped entity is discarded and a tick passes, Dropped is released too.
        TestHost.tick(server, 1);
        assertEquals(List.of("Lent", "Vaulted"), DeckRegistry.names(server).values().stream().sorted().toList());
    }

    @Test
    void aDeckReplacedInTheCreativeInventoryReleasesItsNameAtTheEndOfTheTick() {
        var ana = TestHost.join(server, "Ana");
        var stack = DeckItems.create("Gone", CARDS);
        DeckRegistry.adopt(server, stack);
        ana.getInventory().setItem(0, stack);

        // CreativeSlotMixin: the stack the slot held is handed on, then the host replaces it
        DeckRegistry.creativeReplacement(server, stack);
        ana.getInventory().setItem(0, ItemStack.EMPTY);
        assertEquals("Gone (2)", drop(DeckItems.create("Gone", CARDS)).name());
        TestHost.tick(server, 1);
        assertEquals("Gone", drop(DeckItems.create("Gone", CARDS)).name());
    }
}
