// Stand-in for Minecraft's BlockHitResult (not the real class).
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

public class BlockHitResult extends HitResult {
    private final BlockPos pos;

    public BlockHitResult(Vec3 location, Type type, BlockPos pos) {
        super(location, type);
        this.pos = pos;
    }

    public BlockPos m_82425_() { return pos; }
}
