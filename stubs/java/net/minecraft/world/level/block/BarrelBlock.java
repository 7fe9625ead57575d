// Stand-in for Minecraft's BarrelBlock (not the real class).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BarrelBlock extends Block {
    public static final Property<Boolean> f_49043_ = BlockStateProperties.OPEN;

    /**
     * Only OPEN here; Minecraft's barrel also has a FACING property.
     */
    public BarrelBlock() { super(VoxelShape.FULL, f_49043_); }

    @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new ChestBlockEntity(pos); }
}
