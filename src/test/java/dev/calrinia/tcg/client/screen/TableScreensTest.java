/*
 * Drives the mod's table screens end to end: each test starts a server, joins the player Ana,
 * places table blocks at y 0 on distinct x positions and uses them through TestHost. The opened
 * screen is then worked with the statically imported Client helpers (screen, widget, click, press,
 * type, key). Results are read on both sides: the client's current screen, the server's ui(ana)
 * state, the table's deck slots, and the CardStorage and DeckVault attachments. The card ids A to
 * D are picked from the catalog by property, so the tests follow the catalog's order rather than
 * fixed ids.
 */
package dev.calrinia.tcg.client.screen;

import static dev.calrinia.tcg.client.screen.Client.*;
import static dev.calrinia.tcg.TestHost.ui;
import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.platform.InputConstants;

import dev.calrinia.tcg.TestHost;
import dev.calrinia.tcg.adventure.AdventureData;
import dev.calrinia.tcg.adventure.StageCatalog;
import dev.calrinia.tcg.card.CardCatalog;
import dev.calrinia.tcg.card.CardDefinition;
import dev.calrinia.tcg.deck.DeckContents;
import dev.calrinia.tcg.deck.DeckItems;
import dev.calrinia.tcg.duel.DuelRules;
import dev.calrinia.tcg.network.DuelPackets;
import dev.calrinia.tcg.storage.CardStorage;
import dev.calrinia.tcg.storage.DeckVault;
import dev.calrinia.tcg.storage.StoredCards;
import dev.calrinia.tcg.table.ModTables;
import dev.calrinia.tcg.table.TableEntity;

import java.math.BigInteger;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The table screens opened by using the tables, their controls clicked and typed into, the effects read on the server. */
class TableScreensTest {
    /**
     * Each id is the first catalog entry that passes its test, so the choice follows
     * CardCatalog.ALL's order, and a test with no match throws while the class initialises. D's
     * filter relies on A, B and C already being set, which holds because declarators in one
     * declaration initialise left to right; it also makes the four ids distinct. A's attack floor
     * of 2500 is the value typed into the filter later, so A alone passes that filter.
     */
    static final String A = first(c -> c.isMonster() && c.attack() >= 2500), B = first(c -> c.isMonster() && c.attack() < 1000),
        C = first(CardDefinition::isSpell), D = first(c -> !Set.of(A, B, C).contains(c.id()));
    /**
     * Button labels pressed in more than one test; they are used as they stand.
     */
    static final String EXIT = "ui.yugiohtcg.3ffa2a9e9b", READY = "ui.yugiohtcg.3eefdc97df", CANCEL = "ui.yugiohtcg.15b41b4856";
    /**
     * By default JUnit makes a new instance for each test method, so every test gets its own
     * server, player and inventory from these initialisers.
     */
    final MinecraftServer server = start();
    final ServerPlayer ana = TestHost.join(server, "Ana");
    final Inventory inv = ana.getInventory();

    @AfterEach
    void stop() {
        // Stopping the server here lets the next test's instance start a fresh one.
        server.stop();
    }

    static String first(java.util.function.Predicate<CardDefinition> test) {
        return CardCatalog.ALL.stream().filter(test).findFirst().orElseThrow().id();
    }

    TableEntity table(Block block, int x) {
        // Each test passes a distinct x, so tables placed in one test do not replace each other;
        // the cast fails if the placed block has no TableEntity.
        server.overworld().setBlockAndUpdate(new BlockPos(x, 0, 1), block.defaultBlockState());
        return (TableEntity) server.overworld().getBlockEntity(new BlockPos(x, 0, 1));
    }

    void use(TableEntity table) {
        TestHost.use(ana, table.getBlockPos());
    }

    /** The − and + buttons sit on the left and right edges of a card tile, halfway down. */
    static void minus(String id) {
        var tile = widget("item.yugiohtcg." + id);
        // Clicks 2 pixels outside the tile at its vertical middle: a tile at x 100, y 50 with
        // height 40 is clicked at (98, 70).
        click(tile.getX() - 2, tile.getY() + tile.getHeight() / 2.0);
    }

    static void plus(String id) {
        var tile = widget("item.yugiohtcg." + id);
        // The same point mirrored past the right edge: the tile above gives (getRight() + 2, 70).
        click(tile.getRight() + 2, tile.getY() + tile.getHeight() / 2.0);
    }

    List<DeckContents> decks() {
        // Scans slots 0 to 35, the main inventory and hotbar, and keeps only stacks that carry
        // deck contents, in slot order, so getFirst answers the lowest-slot deck.
        return java.util.stream.IntStream.range(0, 36).mapToObj(i -> inv.getItem(i).get(DeckItems.CONTENTS)).filter(d -> d != null).toList();
    }

    @Test
    void tableViewsOpenUpdateOrCloseTheirScreens() {
        // Six tables on x 1 to 6, with two adventure tables so that one can hold rewards apart
        // from the other.
        var deck = table(ModTables.DECK, 1);
        var duel = table(ModTables.DUEL, 2);
        var adventure = table(ModTables.ADVENTURE, 3);
        var storage = table(ModTables.STORAGE, 4);
        var vault = table(ModTables.DECK_STORAGE, 5);
        var rewards = table(ModTables.ADVENTURE, 6);
        inv.setItem(0, DeckItems.create("Duel", DECK));
        inv.setItem(1, DeckItems.create("Quest", DECK));
        inv.setItem(2, new ItemStack(item(A), 2));
        // Slot 8 holds nothing, so the deck table is used with an empty hand.
        inv.setSelectedSlot(8);
        use(deck);
        screen(DeckEditorScreen.class);
        key(InputConstants.KEY_ESCAPE);
        // Escape reaches the server as a close, and the client is left with no screen.
        assertEquals("close", ui(ana).screen());
        assertNull(screen());

        // Slot 0 holds the Duel deck, so the lobby opens with it in hand.
        inv.setSelectedSlot(0);
        use(duel);
        screen(DuelLobbyScreen.class);
        // Rewards waiting at a table come first, then its screen.
        adventure.addRewards(ana.getUUID(), List.of(B));
        // Slot 1 holds the Quest deck; with it in hand, escaping the rewards leads on to the
        // adventure map.
        inv.setSelectedSlot(1);
        use(adventure);
        screen(RewardsScreen.class);
        key(InputConstants.KEY_ESCAPE);
        screen(AdventureScreen.class);
        rewards.addRewards(ana.getUUID(), List.of(C));
        // With an empty hand the same rewards flow ends with no screen after escape, unlike the
        // held-deck case above.
        inv.setSelectedSlot(8);
        use(rewards);
        assertEquals("rewards", ui(ana).screen());
        screen(RewardsScreen.class);
        key(InputConstants.KEY_ESCAPE);
        assertNull(screen());

        use(storage);
        var open = screen(StorageScreen.class);
        // Using the table again while its screen is open keeps the very same instance instead of
        // opening a new one.
        use(storage);
        assertSame(open, screen());
        // The two copies of A in slot 2 make A one of the storage screen's tiles.
        click(widget("item.yugiohtcg." + A));
        var preview = screen(CardPreviewScreen.class);
        // Using the table does not replace a preview opened over storage either; the preview keeps
        // the storage screen as its parent, and escape returns there.
        use(storage);
        assertSame(preview, screen());
        assertSame(open, preview.parent());
        key(InputConstants.KEY_ESCAPE);
        assertSame(open, screen());

        use(vault);
        var shelf = screen(DeckVaultScreen.class);
        // The vault table keeps its open screen in the same way.
        use(vault);
        assertSame(shelf, screen());
    }

    @Test
    void deckEditorBuildsAndSavesADeckFromTheChosenSource() {
        var table = table(ModTables.DECK, 1);
        // The inventory holds A and B, storage holds C, and slot 8 leaves the hand empty.
        inv.setItem(1, new ItemStack(item(A), 3));
        inv.setItem(2, new ItemStack(item(B), 2));
        ana.setAttached(CardStorage.CONTENTS, StoredCards.EMPTY.add(C, 5));
        inv.setSelectedSlot(8);
        use(table);
        screen(DeckEditorScreen.class);
        assertEquals(Set.of(A, B), cards());
        // The source control cycles: from the inventory list, one click shows storage only and the
        // next shows both.
        var source = widget("storage.yugiohtcg.source.0");
        click(source);
        assertEquals(Set.of(C), cards());
        click(source);
        assertEquals(Set.of(A, B, C), cards());

        // Box 1 is the search field; box 0 is used as the name field before saving.
        var search = boxes().get(1);
        type(search, B);
        assertEquals(Set.of(B), cards());
        // With the search narrowed to B, this adds one B to the deck being built.
        plus(B);
        erase(search);
        // With the search erased, this press leaves B alone, the only card added so far, and the
        // press after it shows all three again.
        press("ui.yugiohtcg.8a3c344036");
        assertEquals(Set.of(B), cards());
        press("ui.yugiohtcg.f3703a6b4c");
        assertEquals(Set.of(A, B, C), cards());

        press("ui.yugiohtcg.dbcf4f737c");
        screen(FiltersScreen.class);
        // The first filter box takes 2500: A passes, since it was chosen with an attack of at
        // least 2500, while B (under 1000) and the spell C drop out.
        type(boxes().get(0), "2500");
        press("gui.done");
        assertEquals(Set.of(A), cards());
        for (int i = 0; i < 5; i++) plus(A);
        minus(A);
        press("ui.yugiohtcg.dbcf4f737c");
        // Clearing the filters brings back the cards from both sources.
        press("filters.yugiohtcg.clear");
        press("gui.done");
        assertEquals(Set.of(A, B, C), cards());

        press("ui.yugiohtcg.177cecc372");
        minus(A);
        minus(A);
        var name = boxes().get(0);
        erase(name);
        type(name, "Dragons");
        // Saving closes the editor, and the new deck lands in the inventory, where decks() finds
        // it.
        press("ui.yugiohtcg.d0d400a0f3");
        assertNull(screen());
        var saved = decks().getFirst();
        assertEquals("Dragons", saved.name());
        // DuelRules.counts turns the saved card list into a map from id to copies.
        assertEquals(Map.of(A, 1, B, 2, C, 3), DuelRules.counts(saved.cards()));
    }

    @Test
    void deckEditorDismantlesAPlacedDeckAndExitGivesItBack() {
        var table = table(ModTables.DECK, 1);
        inv.setItem(0, DeckItems.create("Alpha", List.of(A, A, B)));
        // Slot 0 is the selected slot, so the table is used holding Alpha, which places it in the
        // table's first deck slot.
        use(table);
        // The press empties that slot while the editor stays open, and the same button then goes
        // inactive.
        press("ui.yugiohtcg.d2368524f0");
        assertTrue(table.deck(0).isEmpty());
        screen(DeckEditorScreen.class);
        assertFalse(widget("ui.yugiohtcg.d2368524f0").active);

        inv.setItem(0, DeckItems.create("Beta", List.of(B)));
        // Using the table with Beta in hand places it again, and EXIT hands it back as the screen
        // closes.
        use(table);
        assertFalse(table.deck(0).isEmpty());
        press(EXIT);
        assertNull(screen());
        assertTrue(table.deck(0).isEmpty());
    }

    @Test
    void lobbyReadiesCancelsAndExits() {
        var table = table(ModTables.DUEL, 1);
        inv.setItem(0, DeckItems.create("Duel", DECK));
        // Holding the Duel deck places it on the table, and EXIT takes it off again.
        use(table);
        screen(DuelLobbyScreen.class);
        press(EXIT);
        assertNull(screen());
        assertTrue(table.deck(0).isEmpty());

        use(table);
        // READY and CANCEL set and clear the server-side ready flag.
        press(READY);
        assertTrue(ui(ana).ready());
        press(CANCEL);
        assertFalse(ui(ana).ready());
        press(READY);
        // A second player with a deck joins and uses the same table, then sends a request carrying
        // the token and revision from his own lobby state. After it, Ana's game names Bo as
        // opponent, and her client shows the DuelScreen for her token.
        var bo = TestHost.join(server, "Bo");
        bo.getInventory().setItem(0, DeckItems.create("Bo", DECK));
        TestHost.use(bo, table.getBlockPos());
        var lobby = ui(bo);
        ServerPlayNetworking.receive(bo, new DuelPackets.Request(lobby.token(), lobby.revision(), 103, 0, 0, 0, "", List.of()));
        assertEquals("Bo", ui(ana).game().opponent());
        assertEquals(ui(ana).token(), screen(DuelScreen.class).gameId());
    }

    @Test
    void adventureMapSelectsAStageAndDuelsIt() {
        var table = table(ModTables.ADVENTURE, 1);
        // Wins on stages 0 and 1 are recorded before the map opens.
        AdventureData.firstVictory(ana, 0);
        AdventureData.firstVictory(ana, 1);
        inv.setItem(0, DeckItems.create("Quest", DECK));
        use(table);
        screen(AdventureScreen.class);
        var duel = widget("ui.yugiohtcg.0a524ffc11");
        assertTrue(duel.active);
        // At 960x540 the first row of stage nodes lies at y 83, x 35 + 141 per stage.
        click(35 + 3 * 141, 83);
        assertFalse(duel.active);
        // Clicking the inactive button sends no packet, so the count of sent packets stays the
        // same.
        int sent = ana.sent.size();
        click(duel);
        assertEquals(sent, ana.sent.size());
        // Stage 1 lies at x 176; selecting it enables the button, and the duel that starts names
        // that stage's opponent.
        click(35 + 141, 83);
        assertTrue(duel.active);
        click(duel);
        assertEquals(StageCatalog.ALL.get(1).name(), ui(ana).game().opponent());
        assertEquals(ui(ana).token(), screen(DuelScreen.class).gameId());
    }

    @Test
    void storageDepositsWithdrawsSearchesAndToggles() {
        var table = table(ModTables.STORAGE, 1);
        inv.setItem(0, new ItemStack(item(A), 2));
        inv.setItem(1, new ItemStack(item(B), 1));
        ana.setAttached(CardStorage.CONTENTS, StoredCards.EMPTY.add(C, 5));
        use(table);
        var storage = screen(StorageScreen.class);
        assertEquals(Set.of(A, B, C), cards());
        // plus on a storage tile moves one A from the inventory into storage and keeps the same
        // screen.
        plus(A);
        assertSame(storage, screen());
        assertEquals(BigInteger.ONE, CardStorage.of(ana).count(A));

        var search = boxes().get(0);
        type(search, B);
        assertEquals(Set.of(B), cards());
        erase(search);
        // After the search is erased, this press leaves A and C, and the stored toggle shows all
        // three again.
        press("ui.yugiohtcg.8a3c344036");
        assertEquals(Set.of(A, C), cards());
        press("storage.yugiohtcg.stored");
        assertEquals(Set.of(A, B, C), cards());

        // deposit_all adds to what is already stored: A has 1 stored plus the 1 left in the
        // inventory, giving 2; B is 1 and C stays 5. snapshot reports the counts as strings.
        press("storage.yugiohtcg.deposit_all");
        assertEquals(Map.of(A, "2", B, "1", C, "5"), CardStorage.of(ana).snapshot());
        // minus withdraws one C, taking it from 5 to 4.
        minus(C);
        assertEquals(BigInteger.valueOf(4), CardStorage.of(ana).count(C));
        press(EXIT);
        assertNull(screen());
    }

    @Test
    void vaultDepositsWithdrawsSearchesAndToggles() {
        var table = table(ModTables.DECK_STORAGE, 1);
        inv.setItem(0, DeckItems.create("Alpha", List.of(A)));
        inv.setItem(1, DeckItems.create("Beta", List.of(B)));
        inv.setItem(2, DeckItems.create("Gamma", List.of(C)));
        use(table);
        var vault = screen(DeckVaultScreen.class);
        // The vault view starts on stored decks, and there are none yet.
        assertEquals(Set.of(), names());
        press("vault.yugiohtcg.stored");
        assertEquals(Set.of("Alpha", "Beta", "Gamma"), names());
        // Pressing a deck's button moves it into the vault and removes it from the listed
        // inventory decks.
        press("Alpha");
        assertSame(vault, screen());
        assertEquals(Set.of("Alpha"), stored());
        assertEquals(Set.of("Beta", "Gamma"), names());

        var search = boxes().get(0);
        // The search ignores case: "gam" finds Gamma.
        type(search, "gam");
        assertEquals(Set.of("Gamma"), names());
        erase(search);
        press("storage.yugiohtcg.deposit_all");
        assertEquals(Set.of("Alpha", "Beta", "Gamma"), stored());
        assertEquals(Set.of(), names());
        // This source button lists the stored decks, and pressing Beta there takes it back out.
        press("storage.yugiohtcg.source.0");
        assertEquals(Set.of("Alpha", "Beta", "Gamma"), names());
        press("Beta");
        assertEquals(Set.of("Alpha", "Gamma"), stored());
    }

    Set<String> names() {
        // Reads the labels of the current screen's widgets and keeps only the three deck names, so
        // other buttons are ignored and a repeated name counts once.
        return screen().children().stream().map(w -> w.getMessage().getString())
            .filter(Set.of("Alpha", "Beta", "Gamma")::contains).collect(Collectors.toSet());
    }

    Set<String> stored() {
        // Names of the decks in Ana's vault, read on the server.
        return DeckVault.of(ana).values().stream().map(DeckContents::name).collect(Collectors.toSet());
    }

    @Test
    void rewardsScreenPagesPreviewsAndContinuesToTheTable() throws InterruptedException {
        var table = table(ModTables.ADVENTURE, 1);
        // D is the fourth reward, and it is the one previewed after paging with ›.
        table.addRewards(ana.getUUID(), List.of(A, B, C, D));
        inv.setItem(0, DeckItems.create("Quest", DECK));
        use(table);
        screen(RewardsScreen.class);
        // The first press leaves the rewards screen open; the same press after the preview moves
        // on to the adventure map, since a deck is held.
        press("ui.yugiohtcg.76a111b223");
        screen(RewardsScreen.class);
        Thread.sleep(650);
        press("›");
        Thread.sleep(2150);
        click(480, 200);
        assertEquals(D, screen(CardPreviewScreen.class).card().id());
        key(InputConstants.KEY_ESCAPE);
        press("ui.yugiohtcg.76a111b223");
        screen(AdventureScreen.class);
    }
}
