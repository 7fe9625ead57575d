// Stand-in for Forge's ForgeChunkManager (not the real class): forced-chunk tickets per saved level, mod id and
// owner position, ticking and not; a forced chunk is loaded; the tickets a level kept go to the mod's callback
// when that level loads again.
package net.minecraftforge.common.world;

import com.mojang.datafixers.util.Pair;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;

public final class ForgeChunkManager {
    private static final Map<String, LoadingValidationCallback> CALLBACKS = new HashMap<>();
    /** level name -> mod id -> owner -> (non-ticking chunks, ticking chunks) */
    private static final Map<String, Map<String, Map<BlockPos, Pair<LongSet, LongSet>>>> TICKETS = new HashMap<>();

    private ForgeChunkManager() {
    }

    public static void setForcedChunkLoadingCallback(String modId, LoadingValidationCallback callback) {
        CALLBACKS.put(modId, callback);
    }

    public static boolean hasCallback(String modId) { return CALLBACKS.containsKey(modId); }

    public static boolean forceChunk(ServerLevel level, String modId, BlockPos owner, int x, int z, boolean add, boolean ticking) {
        Map<BlockPos, Pair<LongSet, LongSet>> owners = tickets(level, modId);
        Pair<LongSet, LongSet> sets = owners.computeIfAbsent(owner.m_7949_(), ignored -> Pair.of(new LongOpenHashSet(), new LongOpenHashSet()));
        LongSet chunks = ticking ? sets.getSecond() : sets.getFirst();
        long chunk = ChunkPos.m_45589_(x, z);
        boolean changed = add ? chunks.add(chunk) : chunks.remove(chunk);
        // Only adding loads anything: removing a ticket leaves the chunk loaded here, whereas
        // Forge stops forcing it.
        if (add) level.m_7726_().load(x, z);
        if (sets.getFirst().isEmpty() && sets.getSecond().isEmpty()) owners.remove(owner);
        return changed;
    }

    /** The chunks the mod forces in the level, ticking or not. */
    public static LongSet forcedChunks(ServerLevel level, String modId, boolean ticking) {
        LongSet all = new LongOpenHashSet();
        tickets(level, modId).values().forEach(sets -> all.addAll(ticking ? sets.getSecond() : sets.getFirst()));
        return all;
    }

    public static void levelLoaded(ServerLevel level) {
        // Mods without a callback keep their tickets untouched here, while Forge drops such
        // tickets when a level loads.
        CALLBACKS.forEach((modId, callback) -> {
            for (boolean ticking : new boolean[] {false, true}) {
                forcedChunks(level, modId, ticking).forEach((long chunk) -> level.m_7726_().load(ChunkPos.m_45592_(chunk), ChunkPos.m_45602_(chunk)));
            }
            callback.validateTickets(level, new TicketHelper(tickets(level, modId)));
        });
    }

    private static Map<BlockPos, Pair<LongSet, LongSet>> tickets(ServerLevel level, String modId) {
        return TICKETS.computeIfAbsent(level.name, ignored -> new HashMap<>()).computeIfAbsent(modId, ignored -> new HashMap<>());
    }

    @FunctionalInterface
    public interface LoadingValidationCallback {
        void validateTickets(ServerLevel level, TicketHelper helper);
    }

    public static class TicketHelper {
        private final Map<BlockPos, Pair<LongSet, LongSet>> blockTickets;

        TicketHelper(Map<BlockPos, Pair<LongSet, LongSet>> blockTickets) { this.blockTickets = blockTickets; }

        /**
         * Only a read-only copy is offered, while Forge's helper can also remove tickets.
         */
        public Map<BlockPos, Pair<LongSet, LongSet>> getBlockTickets() { return Map.copyOf(blockTickets); }
    }
}
