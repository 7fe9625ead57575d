// Stand-in for Minecraft's TrapDoorBlock (not the real class): a horizontal facing; low when closed, thin and upright when open.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.VoxelShape;

public class TrapDoorBlock extends Block {
    public static final Property<Boolean> f_57514_ = BlockStateProperties.OPEN;

    public TrapDoorBlock() { super(VoxelShape.LOW, f_57514_, BlockStateProperties.f_61374_); }

    @Override public VoxelShape shape(BlockState state) { return state.m_61143_(f_57514_) ? VoxelShape.THIN : VoxelShape.LOW; }
}
