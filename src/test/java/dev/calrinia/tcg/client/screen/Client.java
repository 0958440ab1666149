/*
 * Gathers the input and query helpers the screen tests share, all acting on whatever screen the
 * single Minecraft client has open. The mouse helpers draw a frame before clicking, so positions
 * reflect the current state, and then click a widget's centre with the left button. Typing first
 * clicks a box to focus it and then sends one character event per code point. Lookups go through
 * the open screen's children and match on the label string.
 */
package dev.calrinia.tcg.client.screen;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.platform.InputConstants;

import dev.calrinia.tcg.TestHost;
import dev.calrinia.tcg.card.CardCatalog;
import dev.calrinia.tcg.card.CardItems;
import dev.calrinia.tcg.client.CalriniaTcgClient;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Item;

/** The person at the in-process client: starts it once per JVM, draws a frame, clicks, types and reads the open screen. */
final class Client {
    static final Minecraft MC = Minecraft.getInstance();
    /** A valid 40-card deck. */
    static final List<String> DECK = CardCatalog.ALL.stream().limit(14).flatMap(c -> List.of(c.id(), c.id(), c.id()).stream()).limit(40).toList();
    /**
     * Set once the client entrypoint has run, so later starts in the same JVM do not run it again.
     */
    private static boolean started;

    private Client() {
    }

    /** A started server (the mod loaded) and the client entrypoint run once, with no screen open. */
    static MinecraftServer start() {
        var server = TestHost.server();
        if (!started) new CalriniaTcgClient().onInitializeClient();
        started = true;
        // Clears any screen a previous test left open.
        MC.gui.setScreen(null);
        return server;
    }

    static Item item(String id) {
        // CardItems.ALL is indexed by catalogue number minus one, so card #1 is element 0; an id
        // missing from BY_ID fails here with a null pointer.
        return CardItems.ALL.get(CardCatalog.BY_ID.get(id).number() - 1);
    }

    static Screen screen() {
        return MC.gui.screen();
    }

    static <T> T screen(Class<T> type) {
        // Fails the test unless the open screen has the given type, and returns it typed.
        return assertInstanceOf(type, screen());
    }

    /** Draws one frame, as the host does between inputs. */
    static void frame() {
        // The mouse position -1,-1 and a partial tick of 0 are passed to the screen's render-state
        // extraction.
        screen().extractRenderState(new GuiGraphicsExtractor(), -1, -1, 0);
    }

    static void click(double x, double y) {
        frame();
        // Button 0 is the left button.
        screen().mouseClicked(new MouseButtonEvent(x, y, 0), false);
    }

    static void click(AbstractWidget w) {
        click(w.getX() + w.getWidth() / 2.0, w.getY() + w.getHeight() / 2.0);
    }

    static AbstractWidget widget(String label) {
        // Only visible widgets count, and among equal labels the first in child order wins; a
        // missing label fails with the label and screen in the message.
        return screen().children().stream().filter(w -> w.visible && w.getMessage().getString().equals(label))
            .findFirst().orElseThrow(() -> new AssertionError("no widget " + label + " on " + screen()));
    }

    static void press(String label) {
        click(widget(label));
    }

    static void key(int key) {
        screen().keyPressed(new KeyEvent(key, 0, 0));
    }

    static List<EditBox> boxes() {
        return screen().children().stream().filter(EditBox.class::isInstance).map(EditBox.class::cast).toList();
    }

    static void type(EditBox box, String text) {
        click(box);
        // Each code point goes to the screen, which routes it to the box focused by the click just
        // before.
        text.codePoints().forEach(c -> screen().charTyped(new CharacterEvent(c, 0)));
    }

    static void erase(EditBox box) {
        click(box);
        // Sends one backspace for each character the box held at the start.
        for (int n = box.getValue().length(); n > 0; n--) key(InputConstants.KEY_BACKSPACE);
    }

    /** Ids of the card tiles shown, in order. */
    static Set<String> cards() {
        // A LinkedHashSet keeps tiles in first-seen order and drops repeated ids.
        var ids = new LinkedHashSet<String>();
        for (var w : screen().children()) {
            String label = w.getMessage().getString();
            // Fifteen is the length of the item.yugiohtcg. prefix, so substring(15) is the card
            // id; labels whose remainder is not in BY_ID are skipped.
            if (w.visible && label.startsWith("item.yugiohtcg.") && CardCatalog.BY_ID.containsKey(label.substring(15))) ids.add(label.substring(15));
        }
        return ids;
    }
}
