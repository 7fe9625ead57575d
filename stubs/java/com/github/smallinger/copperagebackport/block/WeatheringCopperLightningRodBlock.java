// Stand-in for the backport's WeatheringCopperLightningRodBlock (a small replacement written from the mod's calls,
// not the real class).
package com.github.smallinger.copperagebackport.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.WeatheringCopper;
import net.minecraft.world.phys.shapes.VoxelShape;

public class WeatheringCopperLightningRodBlock extends Block implements WeatheringCopper {
    public WeatheringCopperLightningRodBlock() { super(VoxelShape.THIN); }
}
