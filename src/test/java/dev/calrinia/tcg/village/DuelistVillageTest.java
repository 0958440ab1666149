/*
 * Drives the duelist villager on an in-process test server. The first test spawns one from the
 * egg, duels it with a held deck, and checks that the deck sits in escrow during the duel and
 * comes back with a starchip reward after a win. The second test covers refused challenges and
 * duels that end without a win, down to an escrow restored when a player joins. Each test builds
 * its own server and stops it at the end.
 */
package dev.calrinia.tcg.village;

import static dev.calrinia.tcg.TestHost.ui;
import static dev.calrinia.tcg.TestHost.use;
import static dev.calrinia.tcg.duel.Duels.*;
import static org.junit.jupiter.api.Assertions.*;

import dev.calrinia.tcg.TestHost;
import dev.calrinia.tcg.deck.DeckContents;
import dev.calrinia.tcg.duel.DuelRules;
import dev.calrinia.tcg.economy.Starchips;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class DuelistVillageTest {
    /**
     * Spawns a villager carrying the duelist tag; the second test relies on the tag alone to give
     * it the duelist profession.
     */
    static Villager tagged(MinecraftServer server) {
        var villager = new Villager(EntityTypes.VILLAGER, server.overworld());
        villager.entityTags().add(DuelistVillage.TAG);
        server.overworld().addFreshEntity(villager);
        return villager;
    }

    /**
     * Sends the interact through the player's server connection, as a client click would, aimed at
     * the villager's own position.
     */
    static void challenge(ServerPlayer p, Villager villager) {
        p.level().getServer().getPlayerList().connection(p).interact(villager, InteractionHand.MAIN_HAND, villager.position());
    }

    @Test
    void eggMakesADuelistThatDuelsForStarchips() {
        var server = TestHost.server();
        var p = TestHost.join(server, "Ana");
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(DuelistVillage.DUELIST_EGG));
        var below = new BlockPos(0, -1, 0);
        server.getPlayerList().connection(p).useItemOn(InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(below), Direction.UP, below, false));
        // getFirst throws if the egg, used on the block below the origin, spawned nothing within
        // four blocks of the player.
        var villager = server.overworld().getEntitiesOfClass(Villager.class, p.getBoundingBox().inflate(4)).getFirst();
        assertTrue(villager.getVillagerData().profession().is(DuelistVillage.PROFESSION));
        assertTrue(DuelRules.validDeck(villager.getAttached(DuelistVillage.DECK)));
        // Swaps in the WEAK deck so the graveyard check below can tell the duelist's cards apart.
        villager.setAttached(DuelistVillage.DECK, WEAK);

        hold(p, "Forte", STRONG);
        challenge(p, villager);
        assertEquals("duel", ui(p).screen());
        assertEquals(villager.getName().getString(), game(p).opponent());
        // Starting the duel empties the hand and moves the deck's cards into the player's ESCROW
        // attachment.
        assertTrue(p.getItemInHand(InteractionHand.MAIN_HAND).isEmpty());
        assertEquals(STRONG, p.getAttached(DuelistVillage.ESCROW).cards());
        assertFalse(holds(p, STRONG));
        var end = win(server, p);
        assertEquals(1, end.result());
        assertFalse(end.enemyGraveyard().isEmpty());
        assertTrue(WEAK.containsAll(end.enemyGraveyard()), "the duelist plays its own deck");
        // The win pays 10 starchips, clears the escrow, returns the deck and releases the villager
        // from trading.
        assertEquals(10L, Starchips.of(p));
        assertEquals("reward.yugiohtcg.starchips", ui(p).message());
        assertNull(p.getAttached(DuelistVillage.ESCROW));
        assertTrue(holds(p, STRONG));
        assertNull(villager.getTradingPlayer());
        server.stop();
    }

    @Test
    void refusalsAndLossesGiveTheDeckBack() {
        var server = TestHost.server();
        var villager = tagged(server);
        assertTrue(villager.getVillagerData().profession().is(DuelistVillage.PROFESSION));
        var a = TestHost.join(server, "Ana");
        var b = TestHost.join(server, "Bia");
        challenge(a, villager);
        assertEquals(Component.translatable("ui.yugiohtcg.8a31d9d965"), a.messages.getLast());
        hold(a, "Curto", STRONG.subList(0, 39));
        challenge(a, villager);
        assertEquals(Component.translatable("deck.yugiohtcg.invalid"), a.messages.getLast());
        var baby = tagged(server);
        baby.setBaby(true);
        hold(a, "Forte", STRONG);
        challenge(a, baby);
        // A baby duelist opens no screen at all.
        assertNull(ui(a));

        // Ana's duel keeps the villager busy, so Bia's challenge is refused.
        challenge(a, villager);
        hold(b, "Bia", STRONG);
        challenge(b, villager);
        assertEquals(Component.translatable("ui.yugiohtcg.ebca2255c8"), b.messages.getLast(), "the duelist is busy");
        // Twenty blocks away, one tick is enough to end the duel with result 0, return the deck
        // and pay nothing.
        a.setPos(20, 0, 0);
        TestHost.tick(server, 1);
        assertEquals(0, game(a).result(), "walked away");
        assertTrue(holds(a, STRONG));
        assertEquals(0L, Starchips.of(a));

        challenge(b, villager);
        assertEquals("duel", ui(b).screen());
        // Leaving the server mid-duel clears the escrow and puts the deck back.
        server.getPlayerList().remove(b);
        assertNull(b.getAttached(DuelistVillage.ESCROW));
        assertTrue(holds(b, STRONG));

        // The escrow is set before placeNewPlayer, so joining must restore the deck from it.
        var c = new ServerPlayer(server, server.overworld(), "Caio");
        c.setAttached(DuelistVillage.ESCROW, new DeckContents("Forte", STRONG, ""));
        server.getPlayerList().placeNewPlayer(c);
        assertTrue(holds(c, STRONG), "an escrow left from a crash comes back on join");
        server.stop();
    }
}
