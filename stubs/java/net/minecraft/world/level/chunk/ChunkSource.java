// Stand-in for Minecraft's ChunkSource (not the real class).
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.ChunkPos;

public class ChunkSource {
    private final Map<Long, LevelChunk> loaded = new HashMap<>();

    /** The chunk when it is loaded, else null; nothing is loaded by asking. */
    public LevelChunk m_7131_(int x, int z) { return loaded.get(ChunkPos.m_45589_(x, z)); }

    public LevelChunk load(int x, int z) { return loaded.computeIfAbsent(ChunkPos.m_45589_(x, z), ignored -> new LevelChunk()); }
}
