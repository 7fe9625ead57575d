/*
 * Checks the chunk tickets the mod forces for a sorting network. The forced chunks span the
 * rectangle over its chests, golems and destinations, and they move when the destinations change.
 * They are dropped more than 400 and at most 600 ticks after no golem refreshes them, and this
 * also holds when the tickets carry over into a new level of the same name. Each test builds a
 * network, ticks the level, and compares the ticking tickets read by forced with a rectangle of
 * chunk keys.
 */
package com.brarobex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.smallinger.copperagebackport.entity.CopperGolemEntity;
import com.github.smallinger.copperagebackport.registry.ModBlocks;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.world.ForgeChunkManager;

import org.junit.jupiter.api.Test;

class ChunkTicketsTest {
    /**
     * Fails if the mod holds any non-ticking ticket, and returns a copy of its ticking tickets as
     * chunk keys.
     */
    private static Set<Long> forced(ServerLevel level) {
        assertTrue(ForgeChunkManager.forcedChunks(level, BraroBex.MOD_ID, false).isEmpty());
        return new HashSet<>(ForgeChunkManager.forcedChunks(level, BraroBex.MOD_ID, true));
    }

    /**
     * Both bounds are inclusive, so rectangle(0, 2, -1, 0) holds 3 by 2 = 6 chunks.
     */
    private static Set<Long> rectangle(int minX, int maxX, int minZ, int maxZ) {
        Set<Long> chunks = new HashSet<>();
        for (int x = minX; x <= maxX; x++) for (int z = minZ; z <= maxZ; z++) chunks.add(ChunkPos.m_45589_(x, z));
        return chunks;
    }

    /**
     * Builds a stone floor, a copper chest at the origin as input, one plain chest as destination
     * and a golem at (0.5, 64, 2.5); the golem lies in chunk (0, 0), like the input.
     */
    private static CopperGolemEntity network(ServerLevel level, BlockPos destination) {
        TestWorlds.fill(level, new BlockPos(-6, 63, -6), new BlockPos(6, 63, 6), Blocks.STONE);
        level.setBlock(new BlockPos(0, 64, 0), ModBlocks.COPPER_CHEST.get());
        level.setBlock(destination, Blocks.CHEST);
        return TestWorlds.golem(level, 0.5, 64, 2.5);
    }

    /** Ticks until the mod forces no chunk; returns how many ticks after the start that was. */
    private static long ticksUntilReleased(ServerLevel level) {
        // The 1000-tick cap ends the loop if the tickets are never released, and the count it
        // returns then fails the range check.
        long start = level.m_46467_();
        while (!forced(level).isEmpty() && level.m_46467_() - start < 1000) level.tick();
        return level.m_46467_() - start;
    }

    @Test
    void aNetworkForcesTheRectangleOverItsChestsAndGolemsAndFollowsItsDestinations() {
        ServerLevel level = new ServerLevel();
        network(level, new BlockPos(32, 64, -5));
        level.tick();
        // Destination (32, 64, -5) is in chunk (32 >> 4, -5 >> 4) = (2, -1), and the input and
        // golem are in (0, 0), so the rectangle is x 0..2, z -1..0.
        assertEquals(rectangle(0, 2, -1, 0), forced(level));

        level.setBlock(new BlockPos(32, 64, -5), Blocks.f_50016_);
        level.setBlock(new BlockPos(-20, 64, 20), Blocks.CHEST);
        level.tick(40);
        // With the old chest replaced and a new one at (-20, 64, 20), in chunk (-2, 1), the 40
        // ticks let the rectangle move to x -2..0, z 0..1, which drops chunk (2, -1).
        assertEquals(rectangle(-2, 0, 0, 1), forced(level));
    }

    @Test
    void aNetworkNoGolemRefreshesIsReleasedFourToSixHundredTicksLater() {
        ServerLevel level = new ServerLevel();
        CopperGolemEntity golem = network(level, new BlockPos(4, 64, 0));
        level.tick();
        // Input, golem and destination (4, 64, 0) all lie in chunk (0, 0), so the network forces
        // that single chunk.
        assertEquals(rectangle(0, 0, 0, 0), forced(level));

        level.removeEntity(golem);
        long released = ticksUntilReleased(level);
        assertTrue(released > 400 && released <= 600, "released after " + released);
    }

    @Test
    void ticketsKeptOverARestartAreTrackedAgainAndReleasedWhenStale() {
        // Both levels share a name. The second one starts with the tickets the first left, and
        // nothing is built in it to refresh them.
        ServerLevel before = new ServerLevel("restarted world");
        network(before, new BlockPos(20, 64, 0));
        before.tick();
        assertEquals(rectangle(0, 1, 0, 0), forced(before));

        ServerLevel after = new ServerLevel("restarted world");
        assertEquals(rectangle(0, 1, 0, 0), forced(after));
        long released = ticksUntilReleased(after);
        assertTrue(released > 400 && released <= 600, "released after " + released);
    }
}
