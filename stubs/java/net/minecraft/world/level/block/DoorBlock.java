// Stand-in for Minecraft's DoorBlock (not the real class): two halves that open and close together.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.shapes.VoxelShape;

public class DoorBlock extends Block {
    public DoorBlock() { super(VoxelShape.THIN, BlockStateProperties.f_61374_, BlockStateProperties.f_61401_, BlockStateProperties.OPEN); }

    public boolean m_52815_(BlockState state) { return state.m_61143_(BlockStateProperties.OPEN); }

    public void m_153165_(Entity entity, Level level, BlockState state, BlockPos pos, boolean open) {
        if (!state.m_60713_(this) || m_52815_(state) == open) return;
        BlockPos other = state.m_61143_(BlockStateProperties.f_61401_) == DoubleBlockHalf.LOWER ? pos.m_7494_() : pos.m_7495_();
        // No sound or game event here, unlike Minecraft; the other half is set directly, as
        // neighbour updates do nothing.
        level.m_7731_(pos, state.m_61124_(BlockStateProperties.OPEN, open), 10);
        BlockState otherState = level.m_8055_(other);
        if (otherState.m_60713_(this)) level.m_7731_(other, otherState.m_61124_(BlockStateProperties.OPEN, open), 10);
    }
}
