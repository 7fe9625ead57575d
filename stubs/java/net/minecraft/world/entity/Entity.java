// Stand-in for Minecraft's Entity (not the real class): position, motion, age and saved data.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private final Level level;
    private final UUID uuid = UUID.randomUUID();
    private final RandomSource random = new RandomSource();
    private Vec3 position = Vec3.f_82478_;
    private Vec3 deltaMovement = Vec3.f_82478_;
    public float f_19789_;
    public int f_19797_;

    public Entity(Level level) { this.level = level; }

    public Level m_9236_() { return level; }
    public UUID m_20148_() { return uuid; }
    public Vec3 m_20182_() { return position; }
    public BlockPos m_20183_() { return BlockPos.m_274561_(position.f_82479_, position.f_82480_, position.f_82481_); }
    public double m_20185_() { return position.f_82479_; }
    public double m_20186_() { return position.f_82480_; }
    public double m_20189_() { return position.f_82481_; }
    public void m_6034_(double x, double y, double z) { position = new Vec3(x, y, z); }
    public void m_20256_(Vec3 motion) { deltaMovement = motion; }
    public double m_20238_(Vec3 point) { return position.m_82557_(point); }
    public double m_20275_(double x, double y, double z) { return position.m_82557_(new Vec3(x, y, z)); }
    public ChunkPos m_146902_() { return new ChunkPos(m_20183_()); }
    public RandomSource m_217043_() { return random; }
    public SoundSource m_5720_() { return SoundSource.NEUTRAL; }

    public void m_8119_() { f_19797_++; }

    public void m_7380_(CompoundTag tag) {
    }

    public void m_7378_(CompoundTag tag) {
    }

    /** The host's save: the entity's own data written through addAdditionalSaveData. */
    public CompoundTag save() {
        // Only m_7380_'s entries are saved here; Minecraft's save also writes position, motion and
        // UUID, and its load reads them back.
        CompoundTag tag = new CompoundTag();
        m_7380_(tag);
        return tag;
    }

    /** The host's load of saved data into this entity. */
    public void load(CompoundTag tag) { m_7378_(tag); }
}
