// Stand-in for the backport's CopperGolemSpawnLogic (a small replacement written from the mod's calls, not the real
// class): a carved pumpkin placed on a copper block turns the block into a copper chest and a golem appears on it.
package com.github.smallinger.copperagebackport.event;

import com.github.smallinger.copperagebackport.block.CopperChestBlock;
import com.github.smallinger.copperagebackport.entity.CopperGolemEntity;
import com.github.smallinger.copperagebackport.registry.ModBlocks;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.BlockState;

public final class CopperGolemSpawnLogic {
    private CopperGolemSpawnLogic() {
    }

    public static void handleBlockPlaced(Level level, BlockPos pos, BlockState state, Direction direction) {
        if (level.m_5776_() || !state.m_60713_(Blocks.f_50143_)) return;
        BlockPos below = pos.m_7495_();
        Block chest = Map.of(Blocks.COPPER_BLOCK, ModBlocks.COPPER_CHEST, Blocks.EXPOSED_COPPER, ModBlocks.EXPOSED_COPPER_CHEST,
                Blocks.WEATHERED_COPPER, ModBlocks.WEATHERED_COPPER_CHEST, Blocks.OXIDIZED_COPPER, ModBlocks.OXIDIZED_COPPER_CHEST)
                .getOrDefault(level.m_8055_(below).m_60734_(), () -> null).get();
        if (chest == null) return;
        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        Direction facing = direction.m_122434_() == Direction.Axis.Y ? Direction.NORTH : direction;
        level.m_7731_(below, chest.m_49966_().m_61124_(ChestBlock.f_51478_, facing), 3);
        CopperGolemEntity golem = new CopperGolemEntity(level);
        golem.setWeatherState(((CopperChestBlock) chest).getWeatherState());
        golem.m_6034_(below.m_123341_() + 0.5, below.m_123342_() + 1, below.m_123343_() + 0.5);
        level.addFreshEntity(golem);
    }
}
