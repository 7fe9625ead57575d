// Stand-in for Minecraft's LadderBlock (not the real class): FACING is the side the ladder is climbed from.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.VoxelShape;

public class LadderBlock extends Block {
    public static final Property<Direction> f_54337_ = BlockStateProperties.f_61374_;

    public LadderBlock() { super(VoxelShape.THIN, f_54337_); }
}
