/*
 * Boots the mod once through the example host and then checks what that start left behind:
 * registry entries, payload codecs, the duel level, the creative tab and card tooltips. start()
 * registers a SERVER_STARTED listener before calling ExampleHost.main, so the started server lands
 * in a static field. It also swaps standard error for a buffer during the start, so the load
 * message can be searched afterwards. Every test reads that shared server and log, so each one
 * depends on @BeforeAll having completed.
 */
package dev.calrinia.tcg;

import static org.junit.jupiter.api.Assertions.*;

import dev.calrinia.tcg.card.CardCatalog;
import dev.calrinia.tcg.card.CardItems;
import dev.calrinia.tcg.dimension.DuelDimension;
import dev.calrinia.tcg.entity.CreatureKind;
import dev.calrinia.tcg.entity.ModCreatures;
import dev.calrinia.tcg.network.CommercePackets;
import dev.calrinia.tcg.network.DuelPackets;
import dev.calrinia.tcg.network.TradePackets;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.loader.ExampleHost;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The mod as the example host starts it: entrypoints from fabric.mod.json, a server, one player, ticks. */
class StartTest {
    /**
     * Everything written to standard error while the host started; the load message is searched
     * for here.
     */
    static String log;
    /**
     * Filled by the SERVER_STARTED listener; if that event never fires, it stays null and the
     * duel-level test fails on it.
     */
    static MinecraftServer server;

    @BeforeAll
    static void start() throws Exception {
        // Registered before main runs, because the event fires during main and a listener added
        // afterwards would miss it.
        ServerLifecycleEvents.SERVER_STARTED.register(started -> server = started);
        var err = System.err;
        var captured = new ByteArrayOutputStream();
        // Autoflush is on so each write reaches the buffer at once rather than sitting in the
        // stream's buffer.
        System.setErr(new PrintStream(captured, true));
        try {
            ExampleHost.main(new String[0]);
        } finally {
            // Restored in finally so that later test output, and JUnit's own reports, still reach
            // the real stream even if main throws.
            System.setErr(err);
        }
        // Read only after the restore; anything printed later is not part of log.
        log = captured.toString();
    }

    @Test
    void startRegistersTheWholeCommonSide() {
        // The whole log is the failure message, so a failed check shows what the start printed
        // instead.
        assertTrue(log.contains("Calrinia TCG loaded: 2000 cards"), log);
        // Each catalog card must have its own item under the mod namespace, keyed by card.id();
        // the failing id is reported.
        CardCatalog.ALL.forEach(card -> assertTrue(BuiltInRegistries.ITEM.containsKey(CalriniaTcg.id(card.id())), card.id()));
        for (String id : List.of("deck", "card_pack", "deck_table", "duel_table", "adventure_table", "card_pc", "deck_pc",
                "trade_machine", "card_counter", "card_vendor_spawn_egg", "duelist_spawn_egg", "starberry")) {
            assertTrue(BuiltInRegistries.ITEM.containsKey(CalriniaTcg.id(id)), id);
        }
        for (String id : List.of("duel_monster_block", "duel_monsters_portal", "duel_farmland", "magic_leaves", "starberry_crop")) {
            assertTrue(BuiltInRegistries.BLOCK.containsKey(CalriniaTcg.id(id)), id);
        }
        // Fluids are counted by namespace rather than named, so any four or more of the mod's
        // fluids pass.
        assertTrue(BuiltInRegistries.FLUID.keySet().stream().filter(id -> id.getNamespace().equals(CalriniaTcg.MOD_ID)).count() >= 4);
        for (CreatureKind kind : CreatureKind.values()) {
            // Each creature kind is checked for an entity type, an egg and a baby egg, with the
            // kind id as message.
            assertNotNull(BuiltInRegistries.ENTITY_TYPE.getKey(ModCreatures.type(kind)), kind.id);
            assertNotNull(BuiltInRegistries.ITEM.getKey(ModCreatures.egg(kind)), kind.id);
            assertNotNull(BuiltInRegistries.ITEM.getKey(ModCreatures.babyEgg(kind)), kind.id);
        }
        // Requests must have a codec for the serverbound play direction and responses for
        // clientbound; a payload registered only in the other direction fails here.
        for (var type : List.of(DuelPackets.Request.TYPE, CommercePackets.Request.TYPE, TradePackets.Request.TYPE)) {
            assertNotNull(PayloadTypeRegistry.serverboundPlay().codec(type), type.toString());
        }
        for (var type : List.of(DuelPackets.Response.TYPE, CommercePackets.Response.TYPE, TradePackets.Response.TYPE)) {
            assertNotNull(PayloadTypeRegistry.clientboundPlay().codec(type), type.toString());
        }
    }

    @Test
    void theServerMadeTheDuelLevelFromTheModsData() {
        // Uses the server kept by start(); the message names the data file the level is expected
        // to come from.
        assertNotNull(server.getLevel(DuelDimension.LEVEL), "the level of data/yugiohtcg/dimension/duel_monsters.json");
    }

    @Test
    void creativeTabListsTheItemsAndCardsShowTheirTooltip() {
        var tab = BuiltInRegistries.CREATIVE_MODE_TAB.getValue(CalriniaTcg.id("cards"));
        // Compared by Item, so the counts and components of the display stacks play no part.
        var items = tab.getDisplayItems().stream().map(ItemStack::getItem).toList();
        assertTrue(items.containsAll(CardItems.ALL));
        assertTrue(items.contains(ModCreatures.BLUE_EYES_EGG) && items.contains(BuiltInRegistries.ITEM.getValue(CalriniaTcg.id("deck_table"))));
        assertTrue(items.containsAll(List.of(ModCreatures.egg(CreatureKind.WINGED_KURIBOH), ModCreatures.babyEgg(CreatureKind.WINGED_KURIBOH),
                DuelDimension.GRASS.asItem(), DuelDimension.STARBERRY)));

        // Takes the first monster in CardItems.ALL order; the expected tooltip keeps translation
        // keys as they stand, so the lines are compared as raw strings.
        var monster = CardItems.ALL.stream().filter(item -> item.card().isMonster()).findFirst().orElseThrow();
        var card = monster.card();
        List<Component> lines = new ArrayList<>();
        monster.appendHoverText(new ItemStack(monster), Item.TooltipContext.EMPTY, TooltipDisplay.DEFAULT, lines::add, TooltipFlag.NORMAL);
        var text = lines.stream().map(Component::getString).toList();
        // A monster shows exactly five lines in this order: number, attribute, race, level, then
        // attack and defense; an extra or reordered line fails.
        assertEquals(List.of("ID #" + card.number(), "attribute.yugiohtcg." + card.attribute(), "race.yugiohtcg." + card.race(),
                "tooltip.yugiohtcg.level", "ATK " + card.attack() + " / DEF " + card.defense()), text);

        // For a spell, only two things are fixed: there is more than one line, and the first line
        // is the number.
        var spell = CardItems.ALL.stream().filter(item -> item.card().isSpell()).findFirst().orElseThrow();
        lines.clear();
        spell.appendHoverText(new ItemStack(spell), Item.TooltipContext.EMPTY, TooltipDisplay.DEFAULT, lines::add, TooltipFlag.NORMAL);
        assertTrue(lines.size() > 1 && lines.get(0).getString().equals("ID #" + spell.card().number()));
    }
}
