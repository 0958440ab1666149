/*
 * Spawns duel creatures in a test server, provokes them at a player with Creatures.hit and
 * advances ticks to check their attacks. Casters charge for CHARGE_TICKS and release one tick
 * later. The tests check the damage to the target, that the blast spares bystanders and blocks,
 * that a wall stops the bolt, that close targets are struck in melee, that babies deal a third and
 * that a dragon too far away closes in. The sheep tests cover colours dealt within a spawned
 * flock, a King defending a struck sheep, and ghosts hunting players within range.
 */
package dev.calrinia.tcg.entity;

import static dev.calrinia.tcg.entity.Creatures.hit;
import static dev.calrinia.tcg.entity.Creatures.sheep;
import static dev.calrinia.tcg.entity.Creatures.spawn;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.calrinia.tcg.TestHost;
import dev.calrinia.tcg.dimension.DuelDimension;
import dev.calrinia.tcg.dimension.DuelEcology;

import java.util.HashSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

class CreatureCombatTest {
    /**
     * Large enough to catch any bolt spawned near the origin in these tests.
     */
    private static final AABB AROUND = new AABB(-100, -64, -100, 100, 200, 100);

    @Test
    void darkMagiciansChargeAndFireABoltAtATargetInSight() {
        // Each type gets a fresh server, so one run cannot leave bolts or damage for the next.
        for (EntityType<? extends DuelCreature> type : List.of(ModCreatures.DARK_MAGICIAN, ModCreatures.DARK_MAGICIAN_GIRL)) {
            var server = TestHost.server();
            ServerLevel level = server.overworld();
            ServerPlayer player = TestHost.join(server, "Yugi");
            // The target stands 10 blocks along x from the mage, with stone placed just past it at
            // (11, 64, 0) to show the burst breaks no blocks.
            player.setPos(10.5, 64, 0.5);
            DuelCreature mage = spawn(level, type, 0.5, 64, 0.5);
            // The bystander stands 2 blocks to the side of the target.
            DuelCreature bystander = spawn(level, CreatureKind.KURIBOH, 10.5, 64, 2.5);
            level.setBlockAndUpdate(new BlockPos(11, 64, 0), Blocks.STONE.defaultBlockState());
            hit(level, mage, player, 1);
            // After exactly CHARGE_TICKS the mage is charging and no bolt exists yet; the next
            // tick releases it.
            TestHost.tick(server, DarkMagicCasting.CHARGE_TICKS);
            assertTrue(((StaffMagicCaster) mage).casting(), type.getDescriptionId() + " charges");
            assertEquals(0, level.getEntitiesOfClass(DarkMagicBolt.class, AROUND).size());
            TestHost.tick(server, 1);
            DarkMagicBolt bolt = level.getEntitiesOfClass(DarkMagicBolt.class, AROUND).getFirst();
            // Only the girl's bolt is pink.
            assertSame(type == ModCreatures.DARK_MAGICIAN_GIRL, bolt.pinkMagic());
            TestHost.tick(server, 20);
            assertTrue(bolt.impactAge(0) >= 0, "the bolt burst");
            // Twenty ticks let the bolt cross the 10 blocks and burst; the player, starting at 20
            // health, loses exactly ADULT_DAMAGE.
            assertEquals(20 - DarkMagicBolt.ADULT_DAMAGE, player.getHealth(), 1e-4);
            assertEquals(CreatureKind.KURIBOH.health, bystander.getHealth(), 1e-4, "the blast spares bystanders");
            assertTrue(bystander.getDeltaMovement().lengthSqr() < 1e-6, "and does not push them");
            assertSame(Blocks.STONE, level.getBlockState(new BlockPos(11, 64, 0)).getBlock(), "nor breaks blocks");
            TestHost.tick(server, 10);
            // The bolt entity removes itself within ten ticks of bursting.
            assertTrue(bolt.isRemoved());
            server.stop();
        }
    }

    @Test
    void aWallBetweenACasterAndItsTargetStopsTheBolt() {
        var server = TestHost.server();
        ServerLevel level = server.overworld();
        ServerPlayer player = TestHost.join(server, "Yugi");
        player.setPos(10.5, 64, 0.5);
        // A stone wall at x 9, four blocks high and five wide, stands between the mage at x 0.5
        // and the player at 10.5.
        for (int y = 64; y < 68; y++) {
            for (int z = -2; z <= 2; z++) level.setBlockAndUpdate(new BlockPos(9, y, z), Blocks.STONE.defaultBlockState());
        }
        DuelCreature mage = spawn(level, ModCreatures.DARK_MAGICIAN, 0.5, 64, 0.5);
        hit(level, mage, player, 1);
        // One tick past the charge no bolt exists, and the player keeps full health.
        TestHost.tick(server, DarkMagicCasting.CHARGE_TICKS + 1);
        assertEquals(0, level.getEntitiesOfClass(DarkMagicBolt.class, AROUND).size());
        assertEquals(20, player.getHealth());
        server.stop();
    }

    @Test
    void darkMagiciansStrikeCloseTargetsInsteadOfCasting() {
        for (CreatureKind kind : List.of(CreatureKind.DARK_MAGICIAN, CreatureKind.DARK_MAGICIAN_GIRL)) {
            var server = TestHost.server();
            ServerLevel level = server.overworld();
            ServerPlayer player = TestHost.join(server, "Yugi");
            // At 1.5 blocks the mage strikes in melee: within 11 ticks the player loses exactly
            // the kind's damage, and no bolt appears over the next 60.
            player.setPos(2, 64, 0.5);
            DuelCreature mage = spawn(level, kind, 0.5, 64, 0.5);
            hit(level, mage, player, 1);
            TestHost.tick(server, 11);
            assertEquals(20 - kind.damage, player.getHealth(), 1e-4, kind.id);
            TestHost.tick(server, 60);
            assertEquals(0, level.getEntitiesOfClass(DarkMagicBolt.class, AROUND).size());
            server.stop();
        }
    }

    @Test
    void blueEyesChargesAndFiresItsBreath() {
        var server = TestHost.server();
        ServerLevel level = server.overworld();
        ServerPlayer yugi = TestHost.join(server, "Yugi"), kaiba = TestHost.join(server, "Kaiba");
        for (ServerPlayer player : List.of(yugi, kaiba)) {
            // Max health of 200 keeps both players alive through the breath, so damage is measured
            // as 200 minus health.
            player.getAttribute(Attributes.MAX_HEALTH).setBaseValue(200);
            player.setHealth(200);
        }
        yugi.setPos(16.5, 64, 0.5);
        // The second player stands 4 blocks from the target, so only the blast should reach them.
        kaiba.setPos(16.5, 64, 4.5);
        BlueEyesDragon dragon = spawn(level, ModCreatures.BLUE_EYES, 0.5, 70, 0.5);
        hit(level, dragon, yugi, 1);
        TestHost.tick(server, BlueEyesDragon.CHARGE_TICKS);
        assertTrue(dragon.charging());
        assertEquals(200, yugi.getHealth());
        TestHost.tick(server, 1);
        float direct = 200 - yugi.getHealth(), blast = 200 - kaiba.getHealth();
        // The target takes more than DIRECT_DAMAGE from beam and blast together, and the bystander
        // takes something but less than that.
        assertTrue(direct > BlueEyesBreath.DIRECT_DAMAGE, "the beam and its blast: " + direct);
        assertTrue(blast > 0 && blast < BlueEyesBreath.DIRECT_DAMAGE, "the blast alone: " + blast);
        // The beam must end within 1.5 blocks of the target's centre.
        assertTrue(dragon.beamEnd().distanceTo(yugi.getBoundingBox().getCenter()) < 1.5, "the beam ends on its target");
        server.stop();
    }

    @Test
    void babiesMagicAndBreathDealAThirdAndBreathNeedsRange() {
        var server = TestHost.server();
        ServerLevel level = server.overworld();
        ServerPlayer yugi = TestHost.join(server, "Yugi"), kaiba = TestHost.join(server, "Kaiba"), joey = TestHost.join(server, "Joey");
        for (ServerPlayer player : List.of(yugi, kaiba, joey)) {
            player.getAttribute(Attributes.MAX_HEALTH).setBaseValue(200);
            player.setHealth(200);
        }
        yugi.setPos(16.5, 64, 0.5);
        DuelCreature dragon = spawn(level, ModCreatures.BLUE_EYES, 0.5, 70, 0.5);
        // The baby mage and its target sit 60 blocks along z from the baby dragon's fight, so the
        // two fights stay apart.
        kaiba.setPos(10.5, 64, -60.5);
        DuelCreature mage = spawn(level, ModCreatures.DARK_MAGICIAN, 0.5, 64, -60.5);
        dragon.setBaby(true);
        mage.setBaby(true);
        hit(level, dragon, yugi, 1);
        hit(level, mage, kaiba, 1);
        joey.setPos(0.5, 64, 70.5); // 50 blocks from a grown dragon: too far to breathe at
        BlueEyesDragon grown = spawn(level, ModCreatures.BLUE_EYES, 0.5, 64, 120.5);
        hit(level, grown, joey, 1);
        TestHost.tick(server, 10);
        // After 10 ticks the grown dragon is not charging and is under 49 blocks from its target,
        // so it has moved closer.
        assertTrue(!grown.charging() && grown.distanceTo(joey) < 49, "it flies closer instead");
        // Ten plus CHARGE_TICKS - 9 makes CHARGE_TICKS + 1 ticks, the point at which the adult
        // dragon in the earlier test had already breathed.
        TestHost.tick(server, BlueEyesDragon.CHARGE_TICKS - 9);
        float breath = 200 - yugi.getHealth();
        // The baby's beam plus blast must fall strictly between a third of DIRECT_DAMAGE and
        // DIRECT_DAMAGE.
        assertTrue(breath > BlueEyesBreath.DIRECT_DAMAGE / 3 && breath < BlueEyesBreath.DIRECT_DAMAGE, "a baby's breath: " + breath);
        TestHost.tick(server, 20);
        // Twenty more ticks let the baby's bolt cross its 10 blocks; it takes exactly a third of
        // ADULT_DAMAGE off 200.
        assertEquals(200 - DarkMagicBolt.ADULT_DAMAGE / 3, kaiba.getHealth(), 1e-4);
        server.stop();
    }

    @Test
    void scapegoatFlocksShareTheirColours() {
        var server = TestHost.server();
        ServerLevel level = server.getLevel(DuelDimension.LEVEL);
        // Twenty-four flocks, 20 blocks apart on x, each on an 11 by 11 grass patch at y 63, give
        // many draws of the colour list.
        for (int flock = 0; flock < 24; flock++) {
            int ox = flock * 20;
            for (int x = -5; x <= 5; x++) {
                for (int z = -5; z <= 5; z++) level.setBlockAndUpdate(new BlockPos(ox + x, 63, z), DuelDimension.GRASS.defaultBlockState());
            }
            // Asks for four scapegoats at the patch centre; the flock may come out smaller, but
            // never empty.
            var group = DuelEcology.spawnGroup(level, CreatureKind.SCAPEGOAT, new BlockPos(ox, 64, 0), 4);
            assertTrue(!group.isEmpty(), "a flock");
            var colours = new HashSet<ScapegoatVariant>();
            group.forEach(sheep -> colours.add(((ScapegoatEntity) sheep).variant()));
            // A set of variants as large as the flock means no two sheep in it share a colour.
            assertEquals(group.size(), colours.size(), "one colour list, dealt in turn: " + colours);
            assertTrue(colours.stream().noneMatch(ScapegoatVariant::ghost));
            // A flock that holds a King has only the King.
            assertTrue(!colours.contains(ScapegoatVariant.KING) || group.size() == 1, "a King comes alone");
        }
        server.stop();
    }

    @Test
    void kingDefendsAStruckSheep() {
        var server = TestHost.server();
        ServerLevel level = server.overworld();
        ServerPlayer player = TestHost.join(server, "Yugi");
        player.setPos(2, 64, 0.5);
        ScapegoatEntity sheep = sheep(level, ScapegoatVariant.YELLOW_DARK, 0.5, 64, 0.5);
        ScapegoatEntity king = sheep(level, ScapegoatVariant.KING, 6.5, 64, 0.5);
        ScapegoatEntity farKing = sheep(level, ScapegoatVariant.KING, 13, 64, 13); // 17.7 blocks off
        // Hitting the sheep sets the King 6 blocks away on the player, while the far King and the
        // struck sheep itself get no target.
        hit(level, sheep, player, 1);
        assertSame(player, king.getTarget());
        assertNull(farKing.getTarget());
        assertNull(sheep.getTarget());
        // Within 40 ticks the King crosses the 4.5 blocks to the player and lands exactly one
        // scapegoat hit.
        TestHost.tick(server, 40);
        assertEquals(20 - CreatureKind.SCAPEGOAT.damage, player.getHealth(), 1e-4);
        server.stop();
    }

    @Test
    void ghostsHuntPlayers() {
        var server = TestHost.server();
        ServerLevel level = server.overworld();
        ServerPlayer player = TestHost.join(server, "Yugi");
        player.setPos(20.5, 64, 0.5);
        ScapegoatEntity ghost = sheep(level, ScapegoatVariant.GHOST_RED, 0.5, 64, 0.5);
        // At 20 blocks the ghost takes no target in 100 ticks; moved to 12 blocks, it targets and
        // damages the player within the next 100.
        TestHost.tick(server, 100);
        assertNull(ghost.getTarget(), "out of its range");
        player.setPos(12.5, 64, 0.5);
        TestHost.tick(server, 100);
        assertSame(player, ghost.getTarget());
        assertTrue(player.getHealth() < 20, "caught and struck");
        server.stop();
    }
}
