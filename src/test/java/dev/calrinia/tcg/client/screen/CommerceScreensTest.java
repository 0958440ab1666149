/*
 * Opens the shop, pack and trade screens through the same server calls a player's actions trigger.
 * It then clicks fixed coordinates or widget centres and checks server state: inventories,
 * attachments and the packets recorded in each player's sent list. Unlike Client.click, the click
 * helper here draws no frame first. The static server is replaced by each test, and the after-each
 * hook stops it and clears the screen.
 */
package dev.calrinia.tcg.client.screen;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.platform.InputConstants;

import dev.calrinia.tcg.TestHost;
import dev.calrinia.tcg.card.CardCatalog;
import dev.calrinia.tcg.card.CardDefinition;
import dev.calrinia.tcg.card.CardItem;
import dev.calrinia.tcg.card.CardItems;
import dev.calrinia.tcg.economy.CardPacks;
import dev.calrinia.tcg.economy.CardVendor;
import dev.calrinia.tcg.economy.Starchips;
import dev.calrinia.tcg.network.DuelPackets;
import dev.calrinia.tcg.network.TradePackets;
import dev.calrinia.tcg.storage.CardStorage;
import dev.calrinia.tcg.storage.StoredCards;
import dev.calrinia.tcg.table.ModTables;

import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Shop, pack and trade screens opened from their real starts and used with the mouse and keys at 960x540. */
class CommerceScreensTest {
    static final Minecraft MC = Minecraft.getInstance();

    static MinecraftServer server;

    @AfterEach
    void stop() {
        server.stop();
        MC.gui.setScreen(null);
    }

    static void click(double x, double y) {
        Client.screen().mouseClicked(new MouseButtonEvent(x, y, 0), false);
    }

    static void press(AbstractWidget widget) {
        click(widget.getX() + widget.getWidth() / 2.0, widget.getY() + widget.getHeight() / 2.0);
    }

    /** The nth widget (from 0) after the one labelled `after` whose label is `text`. */
    static AbstractWidget widget(String after, String text, int nth) {
        var all = Client.screen().children();
        // An empty after starts at the first child; otherwise the search starts at the first
        // widget labelled after, which is itself included, and either label missing fails through
        // orElseThrow.
        int from = after.isEmpty() ? 0 : all.indexOf(all.stream().filter(w -> w.getMessage().getString().equals(after)).findFirst().orElseThrow());
        // skip(nth) makes nth zero-based among the matches from that start.
        return all.subList(from, all.size()).stream().filter(w -> w.getMessage().getString().equals(text)).skip(nth).findFirst().orElseThrow();
    }

    static int cards(ServerPlayer p, String id) {
        int n = 0;
        // Counts only the 36 main inventory slots, summing the stack counts of card items with the
        // given id.
        for (int i = 0; i < 36; i++)
            if (p.getInventory().getItem(i).getItem() instanceof CardItem c && c.card().id().equals(id)) n += p.getInventory().getItem(i).getCount();
        return n;
    }

    static CardDefinition card(Villager villager, int offer) {
        return ((CardItem) villager.getOffers().get(offer).getResult().getItem()).card();
    }

    @Test
    void shopSelectsBuysAndCloses() {
        server = Client.start();
        var p = TestHost.join(server, "Buyer");
        p.getInventory().setItem(0, new ItemStack(Items.EMERALD, 2));
        var villager = EntityTypes.VILLAGER.create(p.level(), EntitySpawnReason.SPAWN_ITEM_USE);
        villager.setVillagerData(villager.getVillagerData().withProfession(null, CardVendor.PROFESSION));
        villager.setPos(2, 0, 0);
        p.level().addFreshEntity(villager);
        server.getPlayerList().connection(p).interact(villager, InteractionHand.MAIN_HAND, villager.position());
        var shop = assertInstanceOf(ShopScreen.class, Client.screen());

        // Rows are 34 pixels apart from y 42, so 42+15 is the middle of row 0; the click at
        // 720,523 is the buy.
        click(200, 42 + 15);
        click(720, 523);
        // Two emeralds minus the one row 0 trades leave one.
        assertEquals(1, p.getInventory().countItem(Items.EMERALD), "row 0 trades an emerald");
        click(200, 42 + 34 + 15);
        click(720, 523);
        assertEquals(1, p.getInventory().countItem(CardVendor.PACK), "row 1 sells a pack");
        assertSame(shop, Client.screen(), "the open shop is updated in place");

        // From row 2, searches for the first card costing more than 20 Starchips, so the balance
        // the screen shows before the update cannot pay for it.
        int row = 2;
        while (Starchips.price(card(villager, row)) <= 20) row++;
        String card = card(villager, row).id();
        // The balance is raised on the server only; until an update reaches the client, the screen
        // still shows the old one.
        p.setAttached(Starchips.BALANCE, 1_000_000L);
        click(200, 42 + row * 34 + 15);
        // The number of packets sent tells whether the buy click sent anything.
        int sent = p.sent.size();
        click(720, 523);
        assertEquals(sent, p.sent.size(), "the balance shown is too low: the buy button is off");
        // Twenty server ticks let the new balance reach the open shop.
        TestHost.tick(server, 20);
        click(720, 523);
        assertEquals(1, cards(p, card), "the card sells once the new balance is shown");

        // 49,523 is the done button at the bottom left.
        click(49, 523);
        assertNull(Client.screen());
        assertNull(villager.getTradingPlayer(), "done closes the shop on the server");
    }

    @Test
    void packRevealsEachCardPreviewsAndCloses() throws Exception {
        server = Client.start();
        var p = TestHost.join(server, "Opener");
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CardVendor.PACK));
        server.getPlayerList().connection(p).useItem(InteractionHand.MAIN_HAND);
        var pack = assertInstanceOf(PackScreen.class, Client.screen());
        var cards = p.getAttached(CardPacks.STATE).cards();

        // Card centres lie at y 269, and x is 166 plus 314 per card.
        double y = 56 + 213;
        click(166, y);
        // A click during the fly-in reveals nothing.
        assertEquals(0, p.getAttached(CardPacks.STATE).revealed(), "not while the cards fly in");
        // 950 ms outlasts the fly-in.
        Thread.sleep(950);
        for (int i = 0; i < 3; i++) {
            click(166 + 314 * i, y);
            // revealed is a bit mask: after clicking card i, bits 0 to i are set, giving 1, 3,
            // then 7.
            assertEquals((2 << i) - 1, p.getAttached(CardPacks.STATE).revealed());
        }
        Thread.sleep(700);
        // Once revealed, clicking a card opens its preview instead.
        click(166 + 314, y);
        assertEquals(cards.get(1), assertInstanceOf(CardPreviewScreen.class, Client.screen()).card().id());
        Client.screen().keyPressed(new KeyEvent(InputConstants.KEY_ESCAPE, 0, 0));
        assertSame(pack, Client.screen());
        // 480,523 is the close button at the bottom centre; closing after every card is revealed
        // clears the pack state.
        click(480, 523);
        assertNull(Client.screen());
        assertNull(p.getAttached(CardPacks.STATE), "a fully revealed pack is done");
    }

    @Test
    void tradeTabsCardsCoinsConfirmAndCancel() {
        server = Client.start();
        var at = new BlockPos(0, 0, 0);
        // Flag 3 makes setBlock update neighbours and send the change to clients.
        server.overworld().setBlock(at, ModTables.TRADE.defaultBlockState(), 3);
        var a = TestHost.join(server, "Ann");
        var b = TestHost.join(server, "Bob");
        String x = CardCatalog.ALL.get(10).id(), y = CardCatalog.ALL.get(20).id();
        String keyX = "item.yugiohtcg." + x, keyY = "item.yugiohtcg." + y;
        // Ann holds two of x in slot 3 and 10 Starchips; Bob's one y sits in card storage, not in
        // his inventory.
        a.getInventory().setItem(3, new ItemStack(CardItems.ALL.get(10), 2));
        a.setAttached(Starchips.BALANCE, 10L);
        b.setAttached(CardStorage.CONTENTS, StoredCards.EMPTY.add(y, 1));
        TestHost.use(a, at);
        var trade = assertInstanceOf(TradeScreen.class, Client.screen());
        // Only Ann is the client, so only her screen is driven; Bob acts through server packets.
        TestHost.use(b, at);

        // The first + after x's tile is its add button.
        press(widget(keyX, "+", 0));
        press(widget(keyX, "+", 0));
        // own is Ann's offer in the last view sent to her.
        assertEquals(Map.of(x, 2), view(a).own());
        int sent = a.sent.size();
        press(widget(keyX, "+", 0));
        // A third + would exceed the two Ann holds, so nothing is sent.
        assertEquals(sent, a.sent.size(), "no more than Ann has: + is off");
        press(widget(keyX, "−", 0));
        // After the minus, Bob sees one x as the other side's offer.
        assertEquals(Map.of(x, 1), view(b).other());

        // The first coins widget is focused, cleared with backspace and given a 7; the second
        // widget with that label sends it.
        press(widget("", "trade.yugiohtcg.coins", 0));
        Client.screen().keyPressed(new KeyEvent(InputConstants.KEY_BACKSPACE, 0, 0));
        Client.screen().charTyped(new CharacterEvent('7', 0));
        press(widget("", "trade.yugiohtcg.coins", 1));
        assertEquals(7, view(b).otherCoins());

        var shown = view(b);
        // Bob offers one y by its catalogue number, with the token and revision of his latest
        // view.
        ServerPlayNetworking.receive(b, new TradePackets.Request(shown.token(), shown.revision(), TradePackets.CARD, CardCatalog.BY_ID.get(y).number(), 1, 0));
        press(widget("", "trade.yugiohtcg.tab.2", 0));
        // Tab 2 shows Bob's offer without − and + buttons.
        assertEquals(List.of(keyY), labels(), "Bob's offer, without - and +");
        press(widget("", "trade.yugiohtcg.tab.1", 0));
        assertEquals(List.of(keyX, "−", "+"), labels());

        press(widget("", "trade.yugiohtcg.confirm", 0));
        assertTrue(view(a).confirmed());
        shown = view(b);
        ServerPlayNetworking.receive(b, new TradePackets.Request(shown.token(), shown.revision(), TradePackets.CONFIRM, 0, 0, 0));
        // With both confirmed the trade completes and Ann's screen closes.
        assertNull(Client.screen(), "the finished trade closes the screen");

        TestHost.use(a, at);
        TestHost.use(b, at);
        // Using the table again opens a new trade screen.
        assertNotSame(trade, Client.screen());
        press(widget("", "ui.yugiohtcg.3ffa2a9e9b", 0));
        assertNull(Client.screen());
        // Closing this way also sends Bob a closed view.
        assertTrue(view(b).closed(), "cancel ends it for Bob too");
    }

    static TradePackets.View view(ServerPlayer p) {
        // Searches backwards so the latest trade response wins; returns null if none was sent.
        for (int i = p.sent.size() - 1; i >= 0; i--)
            if (p.sent.get(i) instanceof TradePackets.Response r) return DuelPackets.GSON.fromJson(r.json(), TradePackets.View.class);
        return null;
    }

    /** The labels of the card tiles and their buttons, after the ten fixed widgets. */
    static List<String> labels() {
        var all = Client.screen().children();
        // The first ten children are fixed widgets; the rest are the card tiles and their buttons
        // in order.
        return all.subList(10, all.size()).stream().map(w -> w.getMessage().getString()).toList();
    }
}
