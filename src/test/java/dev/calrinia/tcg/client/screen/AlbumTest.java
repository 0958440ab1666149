/*
 * Drives the collection album through the in-process client as a player would. Each test starts
 * the shared server, joins Ana, and marks cards discovered on the server. It then opens screens by
 * key press, item use, the command or a pack, and reads back tile labels and the open screen. The
 * Client helpers do the drawing, clicking and typing; tiles here narrows the open screen's widgets
 * to the grid band.
 */
package dev.calrinia.tcg.client.screen;

import static dev.calrinia.tcg.client.screen.Client.*;
import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.platform.InputConstants;

import dev.calrinia.tcg.TestHost;
import dev.calrinia.tcg.card.CardCatalog;
import dev.calrinia.tcg.collection.CardCollection;
import dev.calrinia.tcg.economy.CardVendor;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The collection album (Y key, /calrinia), its filters, search and pages, a pending pack, and the card preview. */
class AlbumTest {
    /**
     * A is the first catalogue card and B the thirty-first, so with both discovered the grid shows
     * A, then the placeholder for card 2, with B further on.
     */
    static final String A = CardCatalog.ALL.get(0).id(), B = CardCatalog.ALL.get(30).id();
    /**
     * Field initialisers run once per test instance, so each test gets a freshly started server
     * with no screen open and a new player named Ana.
     */
    final MinecraftServer server = start();
    final ServerPlayer ana = TestHost.join(server, "Ana");

    @AfterEach
    void stop() {
        server.stop();
    }

    /** A press of the album key, read at the next client tick. */
    static void pressY() {
        // Looks the binding up by its translation key among all key mappings; orElseThrow fails
        // the test if the client entrypoint did not register it.
        var key = Arrays.stream(MC.options.keyMappings).filter(k -> k.getName().equals("key.yugiohtcg.collection")).findFirst().orElseThrow();
        key.setDown(true);
        // The key is held down across one client tick, where the binding is read, and released
        // afterwards so the next call starts from an unpressed key.
        MC.tick();
        key.setDown(false);
    }

    /** Labels of the album tiles in view, top left first. */
    static List<String> tiles() {
        // Drawing a frame first lets the screen lay out its tiles for the current filter, search
        // and page before they are read.
        frame();
        // Keeps visible widgets whose top lies between y 53 and 31 pixels above the scaled window
        // bottom, which leaves out the filter buttons, search box and page buttons outside that
        // band.
        return screen().children().stream().filter(w -> w.visible && w.getY() >= 53 && w.getY() < MC.getWindow().getGuiScaledHeight() - 31)
            .map(w -> w.getMessage().getString()).toList();
    }

    void discover(String... ids) {
        // Each id is discovered through a fresh one-item stack of its card item.
        for (String id : ids) CardCollection.discover(ana, new ItemStack(item(id)));
    }

    @Test
    void albumOpensWithTheKeyAndFiltersSearchesPagesAndPreviews() {
        discover(A, B);
        pressY();
        var album = screen(CollectionScreen.class);
        // A second press while the album is open keeps the same screen instance rather than
        // closing or reopening it.
        pressY();
        assertSame(album, screen());
        // Undiscovered cards show as ID #n instead of an item name.
        assertEquals(List.of("item.yugiohtcg." + A, "ID #2"), tiles().subList(0, 2));

        press("screen.yugiohtcg.filter.owned");
        // The owned filter leaves just the two discovered cards, in catalogue order.
        assertEquals(List.of("item.yugiohtcg." + A, "item.yugiohtcg." + B), tiles());
        press("screen.yugiohtcg.filter.missing");
        // Missing hides both owned cards, so card 2's placeholder comes first.
        assertEquals("ID #2", tiles().getFirst());
        assertFalse(tiles().contains("item.yugiohtcg." + B));
        press("screen.yugiohtcg.filter.all");
        var search = boxes().getFirst();
        type(search, B);
        assertEquals(List.of("item.yugiohtcg." + B), tiles());
        erase(search);
        // A # search keeps only tiles whose label contains #25, with ID #25 first.
        type(search, "#25");
        assertEquals("ID #25", tiles().getFirst());
        assertTrue(tiles().stream().allMatch(t -> t.contains("#25")));
        erase(search);

        // With the search cleared, page two begins at ID #25, so a page holds 24 tiles.
        press(">");
        assertEquals("ID #25", tiles().getFirst());
        press("<");
        assertEquals("item.yugiohtcg." + A, tiles().getFirst());
        // Clicking an undiscovered tile opens nothing.
        press("ID #2");
        assertSame(album, screen());
        press("item.yugiohtcg." + A);
        assertEquals(A, screen(CardPreviewScreen.class).card().id());
        // Opening A's preview marks it seen, leaving only B unseen.
        assertEquals(Set.of(B), CardCollection.of(ana).unseen());
        press("screen.yugiohtcg.album");
        assertSame(album, screen());
        press("gui.done");
        assertNull(screen());
    }

    @Test
    void usingACardOpensItsPreviewAndTheCommandOpensTheAlbumOverIt() {
        discover(A, B);
        MC.level = new ClientLevel(Level.OVERWORLD);
        ana.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.EMERALD));
        // An emerald passes and opens no screen.
        assertEquals(InteractionResult.PASS, UseItemCallback.EVENT.invoker().interact(ana, MC.level, InteractionHand.MAIN_HAND));
        assertNull(screen());
        ana.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item(A)));
        // A card used with the server's level also passes with no screen; only the use with the
        // client level below opens the preview.
        assertEquals(InteractionResult.PASS, UseItemCallback.EVENT.invoker().interact(ana, ana.level(), InteractionHand.MAIN_HAND));
        assertNull(screen());
        UseItemCallback.EVENT.invoker().interact(ana, MC.level, InteractionHand.MAIN_HAND);
        var preview = screen(CardPreviewScreen.class);
        assertEquals(A, preview.card().id());
        assertEquals(Set.of(B), CardCollection.of(ana).unseen());

        // The command returns 1; the album only appears after the next client tick.
        assertEquals(1, ClientCommands.getActiveDispatcher().execute("calrinia", new FabricClientCommandSource() {}));
        MC.tick();
        // The album opened by the command keeps the preview as its parent, and done returns to
        // that preview instead of closing.
        assertSame(preview, screen(CollectionScreen.class).parent());
        press("gui.done");
        assertSame(preview, screen());
    }

    @Test
    void albumReopensAPendingPack() {
        pressY();
        // With no pack pending the album has no pack widget, so the lookup throws its
        // AssertionError.
        assertThrows(AssertionError.class, () -> widget("item.yugiohtcg.card_pack"));
        key(InputConstants.KEY_ESCAPE);
        ana.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CardVendor.PACK));
        server.getPlayerList().connection(ana).useItem(InteractionHand.MAIN_HAND);
        String token = screen(PackScreen.class).token();
        // Escape closes the pack screen, but the pack stays pending, so the album offers it again.
        key(InputConstants.KEY_ESCAPE);
        assertNull(screen());
        pressY();
        press("item.yugiohtcg.card_pack");
        // The same token shows it is the same pending pack reopened.
        assertEquals(token, screen(PackScreen.class).token());
    }
}
