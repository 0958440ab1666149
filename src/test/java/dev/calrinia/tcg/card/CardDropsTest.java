/*
 * Kills mobs as a player and counts the card items that land on the ground, then checks
 * CardDrops.roll with fixed random answers. kill clears item entities from a box around the
 * origin, spawns and kills each mob inside it, and returns how many drops lie there. The tests
 * cover hostile vanilla mobs, non-hostile and mod mobs, and the MOB_DROPS rule turned off.
 */
package dev.calrinia.tcg.card;

import static org.junit.jupiter.api.Assertions.*;

import dev.calrinia.tcg.TestHost;
import dev.calrinia.tcg.entity.ModCreatures;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** Mobs killed by a player; the drops are read from the level. */
class CardDropsTest {
    /** Kills count mobs of the type and returns the card items that lie on the ground afterwards. */
    static int kill(ServerPlayer killer, EntityType<? extends Mob> type, int count) {
        ServerLevel level = killer.level();
        var area = new AABB(-10, -10, -10, 10, 10, 10);
        // Items already in the box are discarded first, so the count covers only this call's
        // kills.
        level.getEntitiesOfClass(ItemEntity.class, area).forEach(item -> item.discard());
        for (int i = 0; i < count; i++) {
            var mob = type.create(level, EntitySpawnReason.NATURAL);
            // Each mob is placed at 1, 0, 1, inside the 20-block box the drops are read from.
            mob.setPos(1, 0, 1);
            level.addFreshEntity(mob);
            // 10,000 damage from the player kills in one hit; the hit must be accepted, or the
            // test fails.
            assertTrue(mob.hurtServer(level, killer.damageSources().mobAttack(killer), 10_000));
        }
        var drops = level.getEntitiesOfClass(ItemEntity.class, area);
        // Every drop must be a single card, so the count returned is the number of cards and not
        // of other loot.
        assertTrue(drops.stream().allMatch(item -> item.getItem().getItem() instanceof CardItem && item.getItem().getCount() == 1));
        return drops.size();
    }

    @Test
    void hostileVanillaMobsDropACardOneTimeInTwenty() {
        var server = TestHost.server();
        var player = TestHost.join(server, "Hunter");
        int drops = kill(player, EntityTypes.ZOMBIE, 400);
        // At one in twenty, 400 kills give about 20 cards; the 2 to 50 range leaves room for
        // chance.
        assertTrue(drops >= 2 && drops <= 50, "about 20 cards from 400 zombies, got " + drops);
        // roll takes a function from a bound to a value. Answering 4 for the bound of 100 and the
        // top value for every other bound gives 1999; answering 5 gives -1. So the hundred-sided
        // roll lets a card drop only below 5, i.e. five in a hundred, one in twenty.
        assertEquals(1999, CardDrops.roll(bound -> bound == 100 ? 4 : bound - 1));
        assertEquals(-1, CardDrops.roll(bound -> bound == 100 ? 5 : 0));
        server.stop();
    }

    @Test
    void noCardsWithoutMobDropsOrFromOtherMobs() {
        var server = TestHost.server();
        var player = TestHost.join(server, "Hunter");
        assertEquals(0, kill(player, EntityTypes.VILLAGER, 300), "not hostile");
        assertEquals(0, kill(player, ModCreatures.SCAPEGHOST, 300), "not vanilla");
        // With MOB_DROPS off, even the zombies that dropped cards above must drop none.
        player.level().getGameRules().set(GameRules.MOB_DROPS, false, server);
        assertEquals(0, kill(player, EntityTypes.ZOMBIE, 300), "mob drops off");
        server.stop();
    }
}
