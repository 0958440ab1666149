/*
 * Tests the duel portal in the overworld. The portal must light from fire placed inside a whole
 * frame of the right size, go out when the frame breaks, and carry a player to the duel level and
 * back. Three static helpers do the work: frame builds a ring of frame blocks around an inner
 * space, light places fire, and portals counts the portal blocks in a box while checking their
 * axis. Each test takes a fresh server from TestHost and stops it afterwards.
 */
package dev.calrinia.tcg.dimension;

import static org.junit.jupiter.api.Assertions.*;

import dev.calrinia.tcg.TestHost;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The duel portal: lit by fire set against its frame, taken down with it, and travelled through. */
class DuelPortalTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own server and
     * overworld from these initialisers.
     */
    final MinecraftServer server = TestHost.server();
    final ServerLevel overworld = server.overworld();

    @AfterEach
    void stop() {
        // Stops the server after every test so the next test does not see this one's blocks or
        // players.
        server.stop();
    }

    /** A frame of duel_monster_block around a width x height space whose bottom left is at bottom. */
    static void frame(ServerLevel level, BlockPos bottom, Direction.Axis axis, int width, int height) {
        // The width runs east for an X-axis frame and south for a Z-axis frame, and the height
        // always runs up.
        Direction right = axis == Direction.Axis.X ? Direction.EAST : Direction.SOUTH;
        // The loops run from -1 to width or height inclusive, one cell outside the space on each
        // side. Only the border cells are set, so a 2 x 3 space takes 4 * 5 - 2 * 3 = 14 frame
        // blocks.
        for (int x = -1; x <= width; x++) {
            for (int y = -1; y <= height; y++) {
                if (x == -1 || x == width || y == -1 || y == height) {
                    level.setBlockAndUpdate(bottom.relative(right, x).above(y), DuelDimension.FRAME.defaultBlockState());
                }
            }
        }
    }

    /** What flint and steel does: fire set in the frame's space, beside the frame. */
    static void light(ServerLevel level, BlockPos pos) {
        // setBlockAndUpdate sends block updates to the neighbours, and the tests expect portal
        // blocks to appear right after this call.
        level.setBlockAndUpdate(pos, Blocks.FIRE.defaultBlockState());
    }

    /**
     * Counts the portal blocks in the inclusive box from..to. An assertion fails on the first one
     * whose axis is not the expected one.
     */
    static int portals(ServerLevel level, BlockPos from, BlockPos to, Direction.Axis axis) {
        int n = 0;
        for (BlockPos p : BlockPos.betweenClosed(from, to)) {
            BlockState state = level.getBlockState(p);
            if (state.is(DuelDimension.PORTAL)) {
                assertEquals(axis, state.getValue(DuelPortalBlock.AXIS));
                n++;
            }
        }
        return n;
    }

    @Test
    void fireLightsTheFrameAndABrokenFrameTakesThePortalDown() {
        // The inner space of a 2 x 3 frame here is x 0..1, y 1..3 at z 0, which is the six cells
        // counted from bottom to bottom.offset(1, 2, 0).
        BlockPos bottom = new BlockPos(0, 1, 0);
        frame(overworld, bottom, Direction.Axis.X, 2, 3);
        light(overworld, bottom);
        assertEquals(6, portals(overworld, bottom, bottom.offset(1, 2, 0), Direction.Axis.X));

        // (2, 2, 0) is a block of the right-hand pillar, since x equals the width of 2. Removing
        // any one frame block must clear all six portal blocks.
        overworld.setBlockAndUpdate(new BlockPos(2, 2, 0), Blocks.AIR.defaultBlockState());
        assertEquals(0, portals(overworld, bottom, bottom.offset(1, 2, 0), Direction.Axis.X));
    }

    @Test
    void onlyAWholeFrameOfTheRightSizeLightsOnItsOwnAxis() {
        BlockPos z = new BlockPos(20, 1, 0);
        // A 21 x 21 frame is lit from the middle of its bottom row and fills all 441 cells. The
        // 22-wide frame below must stay unlit, so 21 is the widest that lights.
        frame(overworld, z, Direction.Axis.Z, 21, 21);
        light(overworld, z.relative(Direction.SOUTH, 10));
        assertEquals(21 * 21, portals(overworld, z, z.offset(0, 20, 20), Direction.Axis.Z));

        BlockPos narrow = new BlockPos(40, 1, 0), low = new BlockPos(50, 1, 0), wide = new BlockPos(0, 1, 40);
        // Widths of 1 and heights of 2 stay unlit as well, so these checks show 2 x 3 is the
        // smallest size that lights.
        frame(overworld, narrow, Direction.Axis.X, 1, 3);
        frame(overworld, low, Direction.Axis.X, 2, 2);
        frame(overworld, wide, Direction.Axis.X, 22, 3);
        BlockPos gap = new BlockPos(60, 1, 0);
        frame(overworld, gap, Direction.Axis.X, 2, 3);
        // gap.above(3) is the top-row frame block over the space's first column, so this frame is
        // open at the top.
        overworld.setBlockAndUpdate(gap.above(3), Blocks.AIR.defaultBlockState());
        for (BlockPos p : new BlockPos[]{narrow, low, wide, gap}) {
            light(overworld, p);
            // If the fire is still fire, no portal formed in that frame.
            assertTrue(overworld.getBlockState(p).is(Blocks.FIRE), "lit at " + p);
        }

        // A complete 2 x 3 frame in a level under the nether key keeps its fire, so a frame there
        // does not light.
        ServerLevel other = new ServerLevel(server, ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_nether")));
        frame(other, BlockPos.ZERO, Direction.Axis.X, 2, 3);
        light(other, BlockPos.ZERO);
        assertTrue(other.getBlockState(BlockPos.ZERO).is(Blocks.FIRE));
    }

    @Test
    void anEntityInsideTravelsToANewExitWithItsPlatformAndBackThroughTheLinkedPortal() {
        ServerPlayer ana = TestHost.join(server, "Ana");
        BlockPos bottom = new BlockPos(100, 70, 200);
        // Stone floor at y 69 under the frame and around it, spanning x 97..104 and z 197..203.
        for (BlockPos p : BlockPos.betweenClosed(bottom.offset(-3, -1, -3), bottom.offset(4, -1, 3))) {
            overworld.setBlockAndUpdate(p, Blocks.STONE.defaultBlockState());
        }
        frame(overworld, bottom, Direction.Axis.X, 2, 3);
        light(overworld, bottom);
        // Puts the player in the portal's bottom-left cell. One tick must be enough to carry her
        // to the duel level.
        ana.setPos(100.5, 70, 200.5);
        TestHost.tick(server, 1);

        ServerLevel duel = server.getLevel(DuelDimension.LEVEL);
        assertSame(duel, ana.level());
        BlockPos feet = ana.blockPosition();
        // The duel level gets a platform of frame blocks under the player's arrival spot.
        assertTrue(duel.getBlockState(feet.below()).is(DuelDimension.FRAME), "platform under " + feet);
        BlockPos exit = null;
        // betweenClosed reuses one mutable position, so the first portal found is copied with
        // immutable(). The exit == null check keeps that first hit.
        for (BlockPos p : BlockPos.betweenClosed(feet.offset(-3, -1, -2), feet.offset(3, 4, 2))) {
            if (duel.getBlockState(p).is(DuelDimension.PORTAL) && exit == null) exit = p.immutable();
        }
        assertNotNull(exit, "exit portal near " + feet);
        // The exit is also a 2 x 3 portal on the X axis. The box reaches two blocks out on each
        // side and four up, enough to hold it whichever of its cells exit is.
        assertEquals(6, portals(duel, exit.offset(-2, -2, -2), exit.offset(2, 4, 2), Direction.Axis.X));
        // The exit must be within 4 blocks of the entry's x and z, so coordinates carry over
        // between the levels without scaling.
        assertEquals(100, exit.getX(), 4);
        assertEquals(200, exit.getZ(), 4);
        assertTrue(ana.isOnPortalCooldown());

        // The player is on portal cooldown after arriving. The test waits 300 ticks before
        // stepping back into the exit.
        TestHost.tick(server, 300);
        ana.setPos(exit.getX() + 0.5, exit.getY(), exit.getZ() + 0.5);
        TestHost.tick(server, 1);
        assertSame(overworld, ana.level());
        // She must land beside the linked overworld portal, about one block south of its plane at
        // z 200 and on the floor level at y 71.
        assertEquals(201.5, ana.getZ(), 1.01, "beside the linked portal");
        assertEquals(71, ana.getY(), 1.01);
        int frames = 0;
        for (BlockPos p : BlockPos.betweenClosed(bottom.offset(-8, -8, -8), bottom.offset(8, 8, 8))) {
            if (overworld.getBlockState(p).is(DuelDimension.FRAME)) frames++;
        }
        // 14 is exactly the original frame. Any new exit frame or platform built in the overworld
        // would raise the count.
        assertEquals(14, frames, "no new exit in the overworld");
    }
}
