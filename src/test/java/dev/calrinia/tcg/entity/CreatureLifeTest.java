/*
 * Exercises creature behaviour on a fresh test server. Each test builds its server through
 * TestHost, places blocks, players and creatures, then advances game time with TestHost.tick. It
 * asserts on targets, health, positions, resting and breeding, and stops the server at the end.
 * Creatures come from the Creatures helpers, so a hit arrives as a mob attack credited to a
 * player. The tests share no state apart from the AROUND box that entity counts search.
 */
package dev.calrinia.tcg.entity;

import static dev.calrinia.tcg.entity.Creatures.hit;
import static dev.calrinia.tcg.entity.Creatures.sheep;
import static dev.calrinia.tcg.entity.Creatures.spawn;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.calrinia.tcg.TestHost;
import dev.calrinia.tcg.dimension.DuelDimension;
import dev.calrinia.tcg.dimension.DuelFluids;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

class CreatureLifeTest {
    /**
     * Covers x and z from -50 to 50 and y from 0 to 128. That includes every spawn point used
     * here, whose x runs from -22.5 to 40.5 and z from -20.5 to 0.5, so counts of creatures,
     * babies and orbs see all of them.
     */
    private static final AABB AROUND = new AABB(-50, 0, -50, 50, 128, 50);

    @Test
    void neutralCreatureTurnsOnItsAttackerAndStrikesAfterItsWindUp() {
        var server = TestHost.server();
        ServerLevel level = server.overworld();
        ServerPlayer player = TestHost.join(server, "Yugi");
        player.setPos(2, 64, 0.5);
        DuelCreature kuriboh = spawn(level, CreatureKind.KURIBOH, 0.5, 64, 0.5);
        // One point of damage at tick zero sets off the timing checked below. After 10 ticks the
        // Kuriboh already targets the player but has not struck; the blow lands on the 11th tick.
        hit(level, kuriboh, player, 1);
        TestHost.tick(server, 10);
        assertSame(player, kuriboh.getTarget());
        // 20 is a player's full health, so any strike before the wind-up ends would fail here.
        assertEquals(20, player.getHealth(), "still winding up");
        TestHost.tick(server, 1);
        assertEquals(20 - CreatureKind.KURIBOH.damage, player.getHealth(), 1e-4);
        server.stop();
    }

    @Test
    void passiveCreaturesFleeInsteadOfFighting() {
        var server = TestHost.server();
        ServerLevel level = server.overworld();
        ServerPlayer player = TestHost.join(server, "Yugi");
        player.setPos(2, 64, 0.5);
        DuelCreature mushroom = spawn(level, CreatureKind.MUSHROOM_MAN, 0.5, 64, 0.5);
        // This sheep starts 30 blocks from the player, too far to scare it during the first 30
        // ticks.
        ScapegoatEntity sheep = sheep(level, ScapegoatVariant.PINK_LIGHT, 30.5, 64, 0.5);
        ScapegoatEntity tame = sheep(level, ScapegoatVariant.RED_LIGHT, 30.5, 64, -4.5);
        // Being in love is the only difference between the two sheep, and the final assertion
        // relies on it.
        tame.setInLove(player);
        hit(level, mushroom, player, 1);
        // After 30 ticks the passive mushroom has taken no target and is more than 3 blocks from
        // its spawn, since a squared distance of 9 means 3 blocks.
        TestHost.tick(server, 30);
        assertNull(mushroom.getTarget());
        assertTrue(mushroom.distanceToSqr(0.5, 64, 0.5) > 9, "it ran off");
        assertEquals(20, player.getHealth());
        assertFalse(sheep.fleeing(), "nothing to fear yet");
        // A player walking up to a sheep scares it off, unhurt.
        player.setPos(25, 64, 0.5);
        TestHost.tick(server, 10);
        assertTrue(sheep.fleeing());
        assertTrue(sheep.distanceTo(player) > 7.5, "it keeps its distance");
        // A squared distance under 0.01 means the tame sheep stayed within 0.1 blocks of where it
        // was placed.
        assertTrue(tame.distanceToSqr(30.5, 64, -4.5) < 0.01, "a sheep in love does not fear players");
        server.stop();
    }

    @Test
    void waterCreatureSwimsInDuelWater() {
        var server = TestHost.server();
        ServerLevel level = server.overworld();
        // Fills a 17 by 11 by 17 box with duel water over a stone floor at y 56. The fish spawns
        // at y 62 in the middle, so it starts fully submerged.
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(-8, 56, -8), new BlockPos(8, 66, 8))) {
            level.setBlockAndUpdate(pos, (pos.getY() == 56 ? Blocks.STONE : DuelFluids.WATER_BLOCK).defaultBlockState());
        }
        DuelCreature fish = spawn(level, CreatureKind.MEOTOKO, 0.5, 62, 0.5);
        TestHost.tick(server, 100);
        // A squared distance above 1 means it moved more than one block in 100 ticks while staying
        // in water.
        assertTrue(fish.distanceToSqr(0.5, 62, 0.5) > 1, "it swam off");
        assertTrue(fish.isInWater());
        server.stop();
    }

    @Test
    void calmLoneCreatureRestsUntilDisturbed() {
        var server = TestHost.server();
        ServerLevel level = server.overworld();
        // Lays a stone strip 47 blocks long and 7 wide at y 63, so creatures and players at y 64
        // stand on it.
        for (int x = -3; x <= 43; x++) {
            for (int z = -3; z <= 3; z++) level.setBlockAndUpdate(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState());
        }
        ServerPlayer yugi = TestHost.join(server, "Yugi"), kaiba = TestHost.join(server, "Kaiba");
        kaiba.creative = true; // watching from creative is no company
        kaiba.setPos(2, 64, 0.5);
        // Yugi is 1.5 blocks from the watched Kuriboh, just as Kaiba is from the lone one; only
        // their game modes differ.
        yugi.setPos(42, 64, 0.5);
        DuelCreature lone = spawn(level, CreatureKind.KURIBOH, 0.5, 64, 0.5);
        DuelCreature watched = spawn(level, CreatureKind.KURIBOH, 40.5, 64, 0.5);
        // Waits at most 60 000 ticks for the lone Kuriboh to settle, counting the ticks spent so
        // the next wait tops the total up to 4000.
        int ticks = 0;
        while (!lone.isResting() && ticks < 60_000) {
            TestHost.tick(server, 1);
            ticks++;
        }
        assertTrue(lone.isResting());
        // Math.max stops the count going negative when settling took longer than 4000 ticks.
        // Either way both checks then run at tick 4000 or later.
        TestHost.tick(server, Math.max(0, 4000 - ticks));
        assertTrue(lone.isResting());
        assertFalse(watched.isResting(), "a survival player nearby keeps it awake");
        // A single hit wakes it at once, with no tick in between.
        hit(level, lone, yugi, 1);
        assertFalse(lone.isResting());
        server.stop();
    }

    @Test
    void babyHasAThirdOfTheStatsUntilItGrowsUp() {
        var server = TestHost.server();
        ServerLevel level = server.overworld();
        ServerPlayer player = TestHost.join(server, "Yugi");
        // At x 1.7 the player is 1.2 blocks from the baby.
        player.setPos(1.7, 64, 0.5);
        DuelCreature baby = spawn(level, CreatureKind.KURIBOH, 0.5, 64, 0.5);
        baby.setBaby(true);
        assertEquals(CreatureKind.KURIBOH.health / 3, baby.getMaxHealth(), 1e-4);
        assertEquals(baby.getMaxHealth(), baby.getHealth(), 1e-4);
        hit(level, baby, player, 1);
        TestHost.tick(server, 11);
        // The baby's strike does a third of the adult damage.
        assertEquals(20 - CreatureKind.KURIBOH.damage / 3, player.getHealth(), 1e-4);
        player.spectator = true;
        // Records health as a share of maximum before growth. If the baby were at half health and
        // KURIBOH.health were 30, the grown creature would have to sit at 15.
        float fraction = baby.getHealth() / baby.getMaxHealth();
        // Waits 24 000 ticks, long enough for the baby to grow up in this test.
        TestHost.tick(server, 24_000);
        assertFalse(baby.isBaby());
        assertEquals(CreatureKind.KURIBOH.health, baby.getMaxHealth(), 1e-4);
        assertEquals(fraction * CreatureKind.KURIBOH.health, baby.getHealth(), 1e-3);
        server.stop();
    }

    @Test
    void deathPlaysItsAnimationBeforeTheBodyGoes() {
        var server = TestHost.server();
        ServerLevel level = server.overworld();
        ServerPlayer player = TestHost.join(server, "Yugi");
        DuelCreature kuriboh = spawn(level, CreatureKind.KURIBOH, 0.5, 64, 0.5);
        // A hit of 100 points kills the Kuriboh, but its body stays in the level for DEATH_TICKS -
        // 1 ticks and goes on the next one.
        hit(level, kuriboh, player, 100);
        TestHost.tick(server, DuelCreature.DEATH_TICKS - 1);
        assertEquals(1, level.getEntitiesOfClass(DuelCreature.class, AROUND).size());
        TestHost.tick(server, 1);
        assertTrue(kuriboh.isRemoved());
        assertEquals(0, level.getEntitiesOfClass(DuelCreature.class, AROUND).size());
        server.stop();
    }

    @Test
    void twoKuribohInLoveMakeABabyAfterTheirCourtship() {
        var server = TestHost.server();
        ServerLevel level = server.overworld();
        ServerPlayer player = TestHost.join(server, "Yugi");
        // The player stands between the two Kuriboh, which are 2 blocks apart.
        player.setPos(1.5, 64, 4);
        DuelCreature mother = spawn(level, CreatureKind.KURIBOH, 0.5, 64, 0.5);
        DuelCreature father = spawn(level, CreatureKind.KURIBOH, 2.5, 64, 0.5);
        var connection = server.getPlayerList().connection(player);
        // Two starberries, one for each interact call, put both Kuriboh in love.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(DuelDimension.STARBERRY, 2));
        connection.interact(mother, InteractionHand.MAIN_HAND, mother.position());
        connection.interact(father, InteractionHand.MAIN_HAND, father.position());
        assertTrue(mother.isInLove() && father.isInLove());
        // No baby exists one tick before COURTSHIP_TICKS, and exactly one exists at it.
        TestHost.tick(server, CreatureBreeding.COURTSHIP_TICKS - 1);
        assertEquals(0, babies(level), "still courting");
        TestHost.tick(server, 1);
        assertEquals(1, babies(level));
        DuelCreature baby = level.getEntitiesOfClass(DuelCreature.class, AROUND, DuelCreature::isBaby).getFirst();
        assertSame(CreatureKind.KURIBOH, baby.kind());
        assertEquals(CreatureKind.KURIBOH.health / 3, baby.getHealth(), 1e-4);
        // The birth drops exactly one experience orb and adds one to the player's animals-bred
        // statistic.
        assertEquals(1, level.getEntitiesOfClass(ExperienceOrb.class, AROUND).size());
        assertEquals(1, player.stats.get(Stats.ANIMALS_BRED));
        assertFalse(mother.isInLove() || father.isInLove());
        // The mother's age becomes COOLDOWN_TICKS, give or take 2, and the father cannot fall in
        // love again.
        assertEquals(CreatureBreeding.COOLDOWN_TICKS, mother.getAge(), 2);
        assertFalse(father.canFallInLove(), "parents rest before breeding again");
        server.stop();
    }

    @Test
    void onlyEligiblePairsOfOneKindBreed() {
        var server = TestHost.server();
        ServerLevel level = server.overworld();
        ServerPlayer player = TestHost.join(server, "Yugi");
        // The player stands 40 blocks away so that closeness to it does not affect the creatures.
        player.setPos(0, 64, 40);
        // Winged Kuriboh fly to each other; Scapegoat lambs take a parent's colour.
        DuelCreature[] pairs = {
                spawn(level, CreatureKind.WINGED_KURIBOH, 0.5, 66, 0.5), spawn(level, CreatureKind.WINGED_KURIBOH, 6.5, 66, 0.5),
                sheep(level, ScapegoatVariant.RED_DARK, 20.5, 64, 0.5), sheep(level, ScapegoatVariant.BLUE_DARK, 22.5, 64, 0.5),
                spawn(level, CreatureKind.KURIBOH, -20.5, 64, 0.5), spawn(level, CreatureKind.WINGED_KURIBOH, -22.5, 64, 0.5),
                sheep(level, ScapegoatVariant.GHOST_RED, 0.5, 64, -20.5), sheep(level, ScapegoatVariant.GHOST_PINK, 2.5, 64, -20.5)};
        // Array slots pair up as 0 and 1 for winged, 2 and 3 for differently coloured sheep, 4 and
        // 5 for a mixed-kind pair, and 6 and 7 for ghost sheep.
        for (DuelCreature creature : pairs) creature.setInLove(player);
        assertFalse(pairs[6].isInLove() || pairs[7].isInLove(), "ghosts never fall in love");
        // After 200 ticks only the winged pair and the sheep pair have produced a baby, so there
        // are exactly two.
        TestHost.tick(server, 200);
        var babies = level.getEntitiesOfClass(DuelCreature.class, AROUND, DuelCreature::isBaby);
        assertEquals(2, babies.size(), "a Kuriboh and a Winged Kuriboh don't mate");
        assertTrue(babies.stream().anyMatch(b -> b.kind() == CreatureKind.WINGED_KURIBOH));
        var lamb = (ScapegoatEntity) babies.stream().filter(b -> b.kind() == CreatureKind.SCAPEGOAT).findFirst().orElseThrow();
        // The lamb's variant must match one of its two parents.
        assertTrue(lamb.variant() == ScapegoatVariant.RED_DARK || lamb.variant() == ScapegoatVariant.BLUE_DARK);
        server.stop();
    }

    /**
     * Counts baby creatures inside AROUND, widening the int list size to long.
     */
    private static long babies(ServerLevel level) {
        return level.getEntitiesOfClass(DuelCreature.class, AROUND, DuelCreature::isBaby).size();
    }
}
