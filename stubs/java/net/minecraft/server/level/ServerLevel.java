// Stand-in for Minecraft's ServerLevel (not the real class): ticks its entities and posts the level tick events.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.world.ForgeChunkManager;
import net.minecraftforge.event.TickEvent;

public class ServerLevel extends Level {
    private static final AtomicInteger LEVELS = new AtomicInteger();

    /** The saved world this level was loaded from; forced chunk tickets are kept under it. */
    public final String name;
    /** The particle counts sent, in order. */
    public final List<Integer> particles = new ArrayList<>();

    public ServerLevel() { this("level-" + LEVELS.incrementAndGet()); }

    /** Loads the named world; the mods' forced-chunk callbacks get the tickets it kept. */
    public ServerLevel(String name) {
        this.name = name;
        ForgeChunkManager.levelLoaded(this);
    }

    @Override public boolean m_5776_() { return false; }

    /**
     * Counts are only recorded here; Minecraft sends them to nearby players and returns how many
     * got them.
     */
    public int m_8767_(ParticleTypes type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        particles.add(count);
        return count;
    }

    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.START, this));
        gameTime++;
        for (Entity entity : List.copyOf(entities)) entity.m_8119_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.END, this));
    }

    public void tick(int times) {
        for (int i = 0; i < times; i++) tick();
    }
}
