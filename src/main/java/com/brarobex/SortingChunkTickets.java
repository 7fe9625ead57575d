/*
 * Keeps forced chunk tickets, per level and per input block, over the chunk rectangle that spans a
 * sorting input, its destination positions and its golems. Each update call recomputes that
 * rectangle, and when the bounds are unchanged it only refreshes a heartbeat; otherwise it
 * releases chunks that left the rectangle and forces new ones through ForgeChunkManager. restore
 * rebuilds entries from the tickets Forge returns on load, and maintain releases entries whose
 * heartbeat is too old. All state lives in one static map keyed weakly by level, so a level no
 * longer referenced elsewhere can be garbage-collected.
 */
package com.brarobex;

import com.github.smallinger.copperagebackport.entity.CopperGolemEntity;
import com.mojang.datafixers.util.Pair;

import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.common.world.ForgeChunkManager;

public final class SortingChunkTickets {
    /**
     * maintain releases an entry once now minus its heartbeat exceeds 400, and it only checks
     * every 200 ticks, so an entry can outlive its last update by up to 600 ticks (heartbeat 0:
     * checks at 400 keep it, 600 releases it).
     */
    private static final long STALE_NETWORK_TICKS = 400L;

    /**
     * Inner map key is the input block position packed into a long, so one input always maps to at
     * most one entry.
     */
    private static final Map<ServerLevel, Map<Long, NetworkTickets>> LEVEL_TICKETS = new WeakHashMap<>();

    private SortingChunkTickets() {
    }

    /**
     * Callers must keep calling this as a heartbeat or maintain releases the tickets; the box
     * starts at the input chunk so it is never empty, e.g. input chunk (0,0), a destination in
     * (2,-1) and a golem in (1,3) give x 0..2, z -1..3, 15 chunks.
     */
    public static void update(ServerLevel level, BlockPos input, Collection<Long> destinationPositions, Collection<CopperGolemEntity> golems) {
        ChunkPos inputChunk = new ChunkPos(input);
        int minX = inputChunk.f_45578_;
        int maxX = inputChunk.f_45578_;
        int minZ = inputChunk.f_45579_;
        int maxZ = inputChunk.f_45579_;
        for (long raw : destinationPositions) {
            ChunkPos chunk = new ChunkPos(BlockPos.m_122022_(raw));
            minX = Math.min(minX, chunk.f_45578_);
            maxX = Math.max(maxX, chunk.f_45578_);
            minZ = Math.min(minZ, chunk.f_45579_);
            maxZ = Math.max(maxZ, chunk.f_45579_);
        }
        for (CopperGolemEntity golem : golems) {
            ChunkPos chunk = golem.m_146902_();
            minX = Math.min(minX, chunk.f_45578_);
            maxX = Math.max(maxX, chunk.f_45578_);
            minZ = Math.min(minZ, chunk.f_45579_);
            maxZ = Math.max(maxZ, chunk.f_45579_);
        }

        Map<Long, NetworkTickets> networks = LEVEL_TICKETS.computeIfAbsent(level, ignored -> new HashMap<>());
        NetworkTickets current = networks.get(input.m_121878_());
        long now = level.m_46467_();
        // Only the bounds are compared, not the chunk set, because update builds the set entirely
        // from those bounds.
        if (current != null && current.hasBounds(minX, maxX, minZ, maxZ)) {
            current.lastHeartbeat = now;
            return;
        }
        // Capacity is the rectangle area, so destinations spread far apart make this set, and the
        // forced area, large.
        Set<Long> desired = new HashSet<>((maxX - minX + 1) * (maxZ - minZ + 1));
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                desired.add(ChunkPos.m_45589_(x, z));
            }
        }
        // Releasing before forcing, with both loops skipping chunks present in the other set,
        // leaves tickets on overlapping chunks untouched.
        Set<Long> previous = current == null ? Set.of() : current.chunks;
        for (long old : previous) {
            if (!desired.contains(old)) force(level, input, old, false);
        }
        for (long chunk : desired) {
            if (!previous.contains(chunk)) force(level, input, chunk, true);
        }
        // A fresh entry replaces the old one, which also resets the heartbeat to now.
        networks.put(input.m_121878_(), new NetworkTickets(input.m_7949_(), desired, now, minX, maxX, minZ, maxZ));
    }

    /**
     * The second set of each pair holds the ticking tickets, matching the true ticking flag that
     * force passes; owners with none are skipped.
     */
    public static void restore(ServerLevel level, ForgeChunkManager.TicketHelper helper) {
        Map<Long, NetworkTickets> networks = LEVEL_TICKETS.computeIfAbsent(level, ignored -> new HashMap<>());
        long now = level.m_46467_();
        for (Map.Entry<BlockPos, Pair<LongSet, LongSet>> entry : helper.getBlockTickets().entrySet()) {
            Set<Long> chunks = new HashSet<>();
            entry.getValue().getSecond().forEach((long chunk) -> chunks.add(chunk));
            if (chunks.isEmpty()) continue;
            BlockPos owner = entry.getKey().m_7949_();
            // Bounds come from the saved chunk set itself, so the next update with the same
            // rectangle just heartbeats instead of re-forcing.
            int minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE;
            int minZ = Integer.MAX_VALUE, maxZ = Integer.MIN_VALUE;
            for (long chunk : chunks) {
                minX = Math.min(minX, ChunkPos.m_45592_(chunk));
                maxX = Math.max(maxX, ChunkPos.m_45592_(chunk));
                minZ = Math.min(minZ, ChunkPos.m_45602_(chunk));
                maxZ = Math.max(maxZ, ChunkPos.m_45602_(chunk));
            }
            // Restored entries get heartbeat now, so if no update follows they are released by
            // maintain like any stale network.
            networks.put(owner.m_121878_(), new NetworkTickets(owner, chunks, now, minX, maxX, minZ, maxZ));
        }
    }

    public static void maintain(ServerLevel level) {
        long now = level.m_46467_();
        // Only game times divisible by 200 do any work, keeping the scan cheap.
        if (now % 200L != 0L) return;
        Map<Long, NetworkTickets> networks = LEVEL_TICKETS.get(level);
        if (networks == null) return;
        for (Iterator<NetworkTickets> iterator = networks.values().iterator(); iterator.hasNext(); ) {
            NetworkTickets network = iterator.next();
            if (now - network.lastHeartbeat <= STALE_NETWORK_TICKS) continue;
            for (long chunk : network.chunks) force(level, network.owner, chunk, false);
            // Removing through the iterator avoids a concurrent modification while scanning the
            // values.
            iterator.remove();
        }
        // Drops the level's empty inner map so the outer map does not keep it.
        if (networks.isEmpty()) LEVEL_TICKETS.remove(level);
    }

    /**
     * Tickets are tied to the owner block under this mod's id and requested as ticking, so add and
     * release must use the same owner.
     */
    private static void force(ServerLevel level, BlockPos owner, long packed, boolean add) {
        ForgeChunkManager.forceChunk(level, BraroBex.MOD_ID, owner,
                ChunkPos.m_45592_(packed), ChunkPos.m_45602_(packed), add, true);
    }

    /**
     * Chunks forced for one input, the bounds they were built from and the game time of the last
     * update or restore.
     */
    private static final class NetworkTickets {
        private final BlockPos owner;
        private final Set<Long> chunks;
        private final int minX;
        private final int maxX;
        private final int minZ;
        private final int maxZ;
        private long lastHeartbeat;

        private NetworkTickets(BlockPos owner, Set<Long> chunks, long lastHeartbeat, int minX, int maxX, int minZ, int maxZ) {
            this.owner = owner; this.chunks = chunks; this.lastHeartbeat = lastHeartbeat;
            this.minX = minX; this.maxX = maxX; this.minZ = minZ; this.maxZ = maxZ;
        }

        private boolean hasBounds(int minX, int maxX, int minZ, int maxZ) {
            return this.minX == minX && this.maxX == maxX && this.minZ == minZ && this.maxZ == maxZ;
        }
    }
}
