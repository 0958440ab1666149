/*
 * Plays duels through DuelScreen as the client player Ana, with Bia driven by server packets, and
 * checks outcomes on the view each player was last sent. The coordinates follow the screen's
 * layout at 960x540: five zones per row, 180 apart; hand cards on pages of seven; and fixed spots
 * for pass, leave, direct attacks and casting. Before each drag, settle waits out the animation of
 * the current view. It remembers the last view it waited for in a static string shared across
 * tests. A drag is a press, optional right clicks to turn the held card, one drag event and a
 * release.
 */
package dev.calrinia.tcg.client.screen;

import static dev.calrinia.tcg.TestHost.ui;
import static dev.calrinia.tcg.TestHost.use;
import static dev.calrinia.tcg.duel.Duels.*;
import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.platform.InputConstants;

import dev.calrinia.tcg.TestHost;
import dev.calrinia.tcg.adventure.StageCatalog;
import dev.calrinia.tcg.card.BattleCards;
import dev.calrinia.tcg.card.CardCatalog;
import dev.calrinia.tcg.card.CardDefinition;
import dev.calrinia.tcg.duel.DuelGame;
import dev.calrinia.tcg.table.ModTables;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The duel screen as a person plays it at 960x540: presses, drags and releases where DuelScreen lays out its cards and zones. */
class DuelScreenTest {
    static final Minecraft MC = Minecraft.getInstance();
    static final BlockPos AT = new BlockPos(0, 0, 0);
    /**
     * PASS and LEAVE are clicked as buttons; a card dropped on DIRECT attacks directly, and a
     * spell dropped on UP is cast with no target.
     */
    static final double[] PASS = {440, 15}, LEAVE = {520, 15}, DIRECT = {700, 20}, UP = {480, 200};
    /** Forty copies of the fourteen weakest monsters. */
    static final List<String> WEAK = CardCatalog.ALL.stream().filter(CardDefinition::isMonster)
        .sorted(Comparator.comparingInt(CardDefinition::attack)).limit(14)
        .flatMap(c -> Stream.of(c.id(), c.id(), c.id())).limit(40).toList();
    /** No monsters: three revive, three raigeki and equipment that fits every weak monster. */
    static final List<String> MAGIC = Stream.concat(Stream.of("revive", "raigeki"), CardCatalog.ALL.stream()
            .filter(c -> c.isEquipment() && WEAK.stream().allMatch(id -> c.equipment().accepts(CardCatalog.BY_ID.get(id)))).map(CardDefinition::id))
        .flatMap(id -> Stream.of(id, id, id)).limit(40).toList();

    static MinecraftServer server;

    @AfterEach
    void stop() {
        server.stop();
        MC.gui.setScreen(null);
    }

    static void click(double[] at, int button) {
        // Button 0 is left, 1 right and 2 middle; no frame is drawn before the click.
        Client.screen().mouseClicked(new MouseButtonEvent(at[0], at[1], button), false);
    }

    static void press(AbstractWidget widget) {
        click(new double[] {widget.getX() + widget.getWidth() / 2.0, widget.getY() + widget.getHeight() / 2.0}, 0);
    }

    /**
     * Token plus revision of the last view waited out, joined as a string.
     */
    static String settled = "";

    /** Waits out the animation of a new view, during which the screen only previews. */
    static void settle(ServerPlayer p) throws InterruptedException {
        // Returns at once if this view was already waited out, so several inputs on one view sleep
        // only once.
        if (settled.equals(ui(p).token() + ui(p).revision())) return;
        settled = ui(p).token() + ui(p).revision();
        // A cast animation runs longer, so it waits 1950 ms instead of 750.
        Thread.sleep(game(p).animation().action() == DuelGame.CAST ? 1950 : 750);
    }

    /** Press, right clicks to turn the held card, move and release. */
    static void drag(ServerPlayer p, double[] from, double[] to, int turns) throws InterruptedException {
        settle(p);
        var s = Client.screen();
        click(from, 0);
        // Each right click at the start point turns the held card one step before it moves.
        for (int i = 0; i < turns; i++) click(from, 1);
        // The whole move is reported as one drag event with a single delta, then released at the
        // target.
        s.mouseDragged(new MouseButtonEvent(to[0], to[1], 0), to[0] - from[0], to[1] - from[1]);
        s.mouseReleased(new MouseButtonEvent(to[0], to[1], 0));
    }

    static double[] own(int zone) {
        // Own zone n is centred at x 119+180n, y 250, so zone 4 is at x 839.
        return new double[] {119 + 180 * zone, 250};
    }

    static double[] enemy(int zone) {
        // The enemy row uses the same x positions at y 137.
        return new double[] {119 + 180 * zone, 137};
    }

    /** Where a hand card lies (scrolling to its page of seven first): DuelScreen.layoutHand and handX. */
    static double[] hand(ServerPlayer p, int index) {
        var v = game(p);
        // Nine scrolls up reach the first page, then one scroll down per seven cards reaches the
        // page holding index.
        for (int i = 0; i < 9; i++) Client.screen().mouseScrolled(0, 0, 0, 1);
        for (int i = 0; i < index / 7; i++) Client.screen().mouseScrolled(0, 0, 0, -1);
        // count is the card count of a full page, and visible the count on index's page; a hand of
        // 9 with index 8 gives count 7 and visible 2.
        int count = Math.min(7, v.hand().size()), visible = Math.min(7, v.hand().size() - index / 7 * 7);
        // Card width lets count cards, each overlapping the next so it starts 97% of a width
        // along, fit 936 pixels, capped at 154; with 7 cards 936/6.82 gives 137.
        int w = Math.min(154, (int) (936 / (1 + 0.97f * (count - 1))));
        // step is the distance between card left edges: width plus 5 if that fits, else the spread
        // that does; with width 137 and 7 visible, (936-137)/6 = 133, below 142.
        int step = Math.min(w + 5, (936 - w) / Math.max(1, visible - 1));
        // The row is centred in 960 and the point lies 10 pixels into the card; in the example,
        // (960-935)/2 = 12, so index 0 is at x 22.
        return new double[] {(960 - (w + step * (visible - 1))) / 2 + index % 7 * step + 10, 500};
    }

    /** Ana (the client) and Bia place decks on a duel table; Bia is ready, Ana presses ready in the lobby. */
    static DuelScreen duel(ServerPlayer a, ServerPlayer b, List<String> deck) {
        table(server, ModTables.DUEL, AT);
        hold(b, "Bia", WEAK);
        use(b, AT);
        // Bia's setup comes first, so the duel starts as soon as Ana presses the lobby's first
        // child.
        send(b, 103, 0, 0, 0);
        hold(a, "Ana", deck);
        use(a, AT);
        press(assertInstanceOf(DuelLobbyScreen.class, Client.screen()).children().getFirst());
        return assertInstanceOf(DuelScreen.class, Client.screen());
    }

    /** Bia summons her first card face up into a free zone and ends her turn. */
    static int opponentTurn(ServerPlayer b) {
        // A negative zone means no free zone; Bia then only ends her turn, and the negative zone
        // is returned.
        int zone = free(game(b).field());
        if (zone >= 0) send(b, 1, 0, zone, 0);
        send(b, 4, 0, 0, 0);
        return zone;
    }

    @Test
    void setSummonChangePositionAttackDirectlyAndPreview() throws Exception {
        server = Client.start();
        var a = TestHost.join(server, "Ana");
        var b = TestHost.join(server, "Bia");
        var duel = duel(a, b, STRONG);
        // If Bia starts, her end-turn packet hands the turn to Ana.
        if (!game(a).yourTurn()) send(b, 4, 0, 0, 0);

        settle(a);
        var v = game(a);
        // A middle click on a hand card opens its preview.
        click(hand(a, 1), 2);
        assertEquals(v.hand().get(1), assertInstanceOf(CardPreviewScreen.class, Client.screen()).card().id(), "a middle click previews");
        // The preview's second child returns to the same duel screen.
        press(Client.screen().children().get(1));
        assertSame(duel, Client.screen());
        drag(a, hand(a, 0), own(0), 3);
        assertEquals(v.hand().get(0), game(a).field().get(0).id());
        assertEquals(3, game(a).field().get(0).mode(), "three right clicks while holding: set face down");
        // Bia's view shows the face-down card with an empty id.
        assertEquals("", game(b).enemyField().get(0).id(), "hidden from Bia");
        int sent = a.sent.size();
        drag(a, hand(a, 0), own(3), 0);
        assertEquals(sent, a.sent.size(), "one summon a turn: nothing is sent");
        // A plain right click on the set card gives mode 2.
        click(own(0), 1);
        assertEquals(2, game(a).field().get(0).mode(), "a right click turns it to attack");
        click(PASS, 0);
        assertFalse(game(a).yourTurn());
        assertTrue(game(b).yourTurn());

        int zone = opponentTurn(b);
        settle(a);
        String weak = game(b).field().get(zone).id();
        // A left click on an enemy monster opens its preview.
        click(enemy(zone), 0);
        assertEquals(weak, assertInstanceOf(CardPreviewScreen.class, Client.screen()).card().id());
        press(Client.screen().children().get(1));
        // With shift held, the right click gives mode 0 instead.
        MC.options.keyShift.setDown(true);
        click(own(0), 1);
        MC.options.keyShift.setDown(false);
        assertEquals(0, game(a).field().get(0).mode(), "with shift it turns face up");
        sent = a.sent.size();
        drag(a, own(0), enemy((zone + 1) % 5), 0);
        assertEquals(sent, a.sent.size(), "no attack on an empty zone while a monster stands");
        drag(a, own(0), DIRECT, 0);
        assertEquals(sent, a.sent.size(), "no direct attack while a monster stands");
        String second = game(a).hand().get(0);
        // A new turn, so a second summon is allowed.
        drag(a, hand(a, 0), own(1), 0);
        assertEquals(second, game(a).field().get(1).id());
        assertEquals(0, game(a).field().get(1).mode());
        // The attack destroys Bia's weak monster: a negative mode marks the emptied zone, and the
        // card goes to her graveyard.
        drag(a, own(0), enemy(zone), 0);
        assertEquals(DuelGame.ATTACK, game(a).animation().action());
        assertTrue(game(a).enemyField().get(zone).mode() < 0, "the weak monster is destroyed");
        assertEquals(List.of(weak), game(a).enemyGraveyard());
        int lp = game(a).opponentLp(), attack = game(a).field().get(1).attack();
        drag(a, own(1), DIRECT, 0);
        // Life points drop by the attacker's attack, floored at zero, and both players' views
        // agree.
        assertEquals(Math.max(0, lp - attack), game(a).opponentLp());
        assertEquals(Math.max(0, lp - attack), game(b).yourLp());
        sent = a.sent.size();
        drag(a, own(1), DIRECT, 0);
        assertEquals(sent, a.sent.size(), "one attack a turn");
    }

    @Test
    void equipCastAndReviveThroughTheGraveyardPicker() throws Exception {
        // Revive and raigeki take six ids, so the fitting equipment must fill the other 34 for the
        // deck to reach forty.
        assertEquals(40, MAGIC.size());
        server = Client.start();
        var a = TestHost.join(server, "Ana");
        var b = TestHost.join(server, "Bia");
        var duel = duel(a, b, MAGIC);
        boolean equipped = false, cast = false, revived = false;
        // Runs at most 80 loop turns, Bia's included, stopping once all three actions have been
        // seen.
        for (int turn = 0; turn < 80 && !(equipped && cast && revived); turn++) {
            if (!game(a).yourTurn()) {
                opponentTurn(b);
                continue;
            }
            var v = game(a);
            int target = -1;
            // Scanning down from zone 4 leaves target at the lowest occupied enemy zone, or -1
            // when the enemy field is empty.
            for (int i = 4; i >= 0; i--) if (v.enemyField().get(i).mode() >= 0) target = i;
            // indexOf of the empty string gives -1 when the hand holds no equipment.
            int equip = v.hand().indexOf(v.hand().stream().filter(id -> CardCatalog.BY_ID.get(id).isEquipment()).findFirst().orElse(""));
            if (!equipped && equip >= 0 && target >= 0) {
                // Equipment dropped on an enemy monster is attached to that monster.
                drag(a, hand(a, equip), enemy(target), 0);
                assertEquals(v.hand().get(equip), game(a).enemyField().get(target).equipment().getFirst().id());
                assertEquals(v.hand().size() - 1, game(a).hand().size());
                equipped = true;
            }
            if (!cast && game(a).hand().contains("raigeki") && target >= 0) {
                // Raigeki dropped on UP is cast and destroys every enemy monster.
                drag(a, hand(a, game(a).hand().indexOf("raigeki")), UP, 0);
                assertEquals("raigeki", game(a).animation().card());
                assertTrue(game(a).enemyField().stream().allMatch(m -> m.mode() < 0));
                assertFalse(game(a).enemyGraveyard().isEmpty());
                cast = true;
            }
            var grave = new ArrayList<>(game(a).graveyard());
            grave.addAll(game(a).enemyGraveyard());
            // The monster expected back is the first one in Ana's graveyard, else the first in
            // Bia's.
            var monster = grave.stream().filter(id -> CardCatalog.BY_ID.get(id).isMonster()).findFirst();
            if (!revived && game(a).hand().contains("revive") && monster.isPresent()) {
                drag(a, hand(a, game(a).hand().indexOf("revive")), UP, 0);
                // Revive opens a picker over the duel; its first child picks the card, and a click
                // on own zone 2 places it there.
                var picker = assertInstanceOf(RebornScreen.class, Client.screen());
                assertSame(duel, picker.parent());
                press(picker.children().getFirst());
                assertSame(duel, Client.screen());
                click(own(2), 0);
                assertEquals(monster.get(), game(a).field().get(2).id(), "the picked card comes back in the zone clicked");
                revived = true;
            }
            // Passing ends Ana's turn on every loop.
            click(PASS, 0);
        }
        assertTrue(equipped && cast && revived, equipped + " " + cast + " " + revived);
    }

    @Test
    void tokensArePreviewedAndEquipped() throws Exception {
        var token = BattleCards.get("sheep_token");
        // Scapegoat plus each equipment that accepts the sheep token, three of each, cut to forty.
        var deck = Stream.concat(Stream.of("scapegoat"), CardCatalog.ALL.stream().filter(c -> c.isEquipment() && c.equipment().accepts(token)).map(CardDefinition::id))
            .flatMap(id -> Stream.of(id, id, id)).limit(40).toList();
        server = Client.start();
        var a = TestHost.join(server, "Ana");
        var b = TestHost.join(server, "Bia");
        duel(a, b, deck);
        // until Ana has drawn her whole deck: the last card comes on her own turn, so a Scapegoat drawn then is still cast
        while ((game(a).yourDeck() > 0 || game(a).yourTurn()) && !game(a).field().getFirst().id().equals(token.id())) {
            if (!game(a).yourTurn()) opponentTurn(b);
            else if (game(a).hand().contains("scapegoat")) drag(a, hand(a, game(a).hand().indexOf("scapegoat")), UP, 0);
            else click(PASS, 0);
        }
        settle(a);
        // A middle click on own zone 0 previews the token's own definition.
        click(own(0), 2);
        assertEquals(token, assertInstanceOf(CardPreviewScreen.class, Client.screen()).card());
        press(Client.screen().children().get(1));
        String equip = game(a).hand().stream().filter(id -> CardCatalog.BY_ID.get(id).isEquipment()).findFirst().orElseThrow();
        // The token takes equipment like any other monster.
        drag(a, hand(a, game(a).hand().indexOf(equip)), own(0), 0);
        assertEquals(equip, game(a).field().getFirst().equipment().getFirst().id());
    }

    @Test
    void adventureDuelIsSurrenderedAndLeft() {
        server = Client.start();
        table(server, ModTables.ADVENTURE, AT);
        var a = TestHost.join(server, "Ana");
        hold(a, "Ana", STRONG);
        use(a, AT);
        // The adventure screen's first child starts the first stage's duel.
        press(assertInstanceOf(AdventureScreen.class, Client.screen()).children().getFirst());
        var duel = assertInstanceOf(DuelScreen.class, Client.screen());
        assertEquals(StageCatalog.ALL.get(0).name(), game(a).opponent());
        int sent = a.sent.size();
        Client.screen().keyPressed(new KeyEvent(InputConstants.KEY_ESCAPE, 0, 0));
        assertSame(duel, Client.screen(), "Esc does not leave a running duel");
        // Escape sends nothing and leaves the duel screen open.
        assertEquals(sent, a.sent.size());

        click(LEAVE, 0);
        // The first LEAVE surrenders, giving result 0 while the result stays shown; the second
        // closes the screen.
        assertEquals(0, game(a).result(), "surrendered");
        assertSame(duel, Client.screen(), "the result stays shown");
        click(LEAVE, 0);
        assertNull(Client.screen());
    }
}
