// Stand-in for Minecraft's Level (not the real class): an in-memory world of loaded chunks, block states, block
// entities and entities, with a record of the sounds and events it was asked to send.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Level {
    private final ChunkSource chunkSource = new ChunkSource();
    protected final List<Entity> entities = new ArrayList<>();
    protected long gameTime;
    /** Sounds, level events and block events sent, in order, e.g. "levelEvent 3003 1, 64, 2". */
    public final List<String> events = new ArrayList<>();

    public abstract boolean m_5776_();

    public ChunkSource m_7726_() { return chunkSource; }

    public long m_46467_() { return gameTime; }

    /**
     * Fixed at -64 here, and 320 for the top; in Minecraft both come from the dimension type.
     */
    public int m_141937_() { return -64; }

    public int m_151558_() { return 320; }

    public BlockState m_8055_(BlockPos pos) {
        // A chunk that is not loaded reads as air here; on a server Minecraft loads the chunk
        // instead.
        LevelChunk chunk = chunkSource.m_7131_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
        BlockState state = chunk == null ? null : chunk.states.get(pos);
        return state == null ? Blocks.f_50016_.m_49966_() : state;
    }

    /** Sets the state; a new block drops the old block entity and makes its own, as Minecraft does. */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        pos = pos.m_7949_();
        LevelChunk chunk = chunkSource.load(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
        BlockState old = m_8055_(pos);
        if (old.m_60734_() != state.m_60734_()) chunk.m_62954_().remove(pos);
        if (state.m_60713_(Blocks.f_50016_)) chunk.states.remove(pos);
        else chunk.states.put(pos, state);
        if (!chunk.m_62954_().containsKey(pos)) {
            BlockEntity entity = state.m_60734_().newBlockEntity(pos, state);
            if (entity != null) chunk.m_62954_().put(pos, entity);
        }
        // Always true, and the flags are ignored; Minecraft's setBlock returns false when nothing
        // changed and uses the flags for neighbour updates and client sync.
        return true;
    }

    public boolean setBlock(BlockPos pos, Block block) { return m_7731_(pos, block.m_49966_(), 3); }

    /** A player places a block: the backport's placement listener may build a golem from it. */
    public void placeBlock(BlockPos pos, BlockState state, net.minecraft.core.Direction playerDirection) {
        m_7731_(pos, state, 3);
        com.github.smallinger.copperagebackport.event.CopperGolemSpawnLogic.handleBlockPlaced(this, pos, state, playerDirection);
    }

    public BlockEntity m_7702_(BlockPos pos) {
        LevelChunk chunk = chunkSource.m_7131_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
        return chunk == null ? null : chunk.m_62954_().get(pos);
    }

    /** Neighbour updates: no stand-in block reacts to them. */
    public void m_6289_(BlockPos pos, Block block) {
    }

    public void m_7696_(BlockPos pos, Block block, int type, int data) {
        events.add("blockEvent " + type + " " + data + " " + pos.m_123344_());
    }

    public void m_5898_(Player player, int type, BlockPos pos, int data) {
        events.add("levelEvent " + type + " " + pos.m_123344_());
    }

    public void m_6269_(Player player, Entity entity, String sound, net.minecraft.sounds.SoundSource source, float volume, float pitch) {
        events.add("sound " + sound);
    }

    public <T extends Entity> T addFreshEntity(T entity) {
        chunkSource.load(entity.m_146902_().f_45578_, entity.m_146902_().f_45579_);
        entities.add(entity);
        return entity;
    }

    public void removeEntity(Entity entity) { entities.remove(entity); }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            // Every entity counts as 0.6 wide and 1.0 tall here; Minecraft tests each entity's own
            // bounding box.
            if (type.isInstance(entity) && box.intersectsEntity(entity.m_20182_(), 0.6, 1.0) && predicate.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) { return m_6443_(type, box, entity -> true); }

    /** Walks the blocks the segment passes, in order, and stops at the first one with a collision shape. */
    public BlockHitResult m_45547_(ClipContext context) {
        Vec3 from = context.from(), to = context.to();
        double[] start = {from.f_82479_, from.f_82480_, from.f_82481_};
        double[] delta = {to.f_82479_ - start[0], to.f_82480_ - start[1], to.f_82481_ - start[2]};
        int[] cell = new int[3], step = new int[3];
        double[] next = new double[3], each = new double[3];
        for (int axis = 0; axis < 3; axis++) {
            cell[axis] = (int) Math.floor(start[axis]);
            step[axis] = delta[axis] > 0 ? 1 : -1;
            each[axis] = delta[axis] == 0 ? Double.MAX_VALUE : 1 / Math.abs(delta[axis]);
            double edge = delta[axis] > 0 ? cell[axis] + 1 - start[axis] : start[axis] - cell[axis];
            next[axis] = delta[axis] == 0 ? Double.MAX_VALUE : edge * each[axis];
        }
        while (true) {
            BlockPos pos = new BlockPos(cell[0], cell[1], cell[2]);
            // Any shape that is not empty blocks its whole cell, and the hit point is the block
            // centre; Minecraft tests the real shape and reports the exact point.
            if (!m_8055_(pos).m_60812_(this, pos).m_83281_()) return new BlockHitResult(pos.m_252807_(), HitResult.Type.BLOCK, pos);
            int axis = next[0] <= next[1] && next[0] <= next[2] ? 0 : next[1] <= next[2] ? 1 : 2;
            if (next[axis] > 1) return new BlockHitResult(to, HitResult.Type.MISS, BlockPos.m_274561_(to.f_82479_, to.f_82480_, to.f_82481_));
            cell[axis] += step[axis];
            next[axis] += each[axis];
        }
    }
}
