// Stand-in for Minecraft's BlockEntity (not the real class).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;

public class BlockEntity {
    private final BlockPos pos;
    private boolean changed;

    public BlockEntity(BlockPos pos) { this.pos = pos.m_7949_(); }

    public BlockPos m_58899_() { return pos; }

    public CompoundTag m_187480_() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("x", pos.m_123341_());
        tag.putInt("y", pos.m_123342_());
        tag.putInt("z", pos.m_123343_());
        saveAdditional(tag);
        return tag;
    }

    protected void saveAdditional(CompoundTag tag) {
    }

    public void m_142466_(CompoundTag tag) {
    }

    /**
     * Only sets the flag; Minecraft's setChanged also marks the chunk for saving and updates
     * comparators.
     */
    public void m_6596_() { changed = true; }
}
