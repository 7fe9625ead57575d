// Stand-in for Minecraft's ChestBlock (not the real class): facing, single/left/right and a 27-slot block entity.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.CompoundContainer;
import net.minecraft.world.Container;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.VoxelShape;

public class ChestBlock extends Block {
    public static final Property<Direction> f_51478_ = BlockStateProperties.f_61374_;
    public static final Property<ChestType> f_51479_ = BlockStateProperties.CHEST_TYPE;

    public ChestBlock() { super(VoxelShape.FULL, f_51478_, f_51479_); }

    public static Direction m_51584_(BlockState state) {
        Direction facing = state.m_61143_(f_51478_);
        return state.m_61143_(f_51479_) == ChestType.LEFT ? facing.m_122427_() : facing.m_122428_();
    }

    /** The chest's items: a double chest's two halves together, the RIGHT half first. */
    public static Container container(Level level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        Container own = (Container) level.m_7702_(pos);
        if (!(state.m_60734_() instanceof ChestBlock) || state.m_61143_(f_51479_) == ChestType.SINGLE) return own;
        BlockPos otherPos = pos.m_121945_(m_51584_(state));
        // Only the other half's block and block entity are checked; Minecraft also needs it to be
        // the opposite half with the same facing.
        if (level.m_8055_(otherPos).m_60734_() != state.m_60734_() || !(level.m_7702_(otherPos) instanceof Container other)) return own;
        return state.m_61143_(f_51479_) == ChestType.RIGHT ? new CompoundContainer(own, other) : new CompoundContainer(other, own);
    }

    @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new ChestBlockEntity(pos); }
}
