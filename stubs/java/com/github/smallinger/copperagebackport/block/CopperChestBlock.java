// Stand-in for the backport's CopperChestBlock (a small replacement written from the mod's calls, not the real class).
package com.github.smallinger.copperagebackport.block;

import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.WeatheringCopper;

public class CopperChestBlock extends ChestBlock implements WeatheringCopper {
    private final WeatherState weatherState;

    public CopperChestBlock(WeatherState weatherState) { this.weatherState = weatherState; }

    public WeatherState getWeatherState() { return weatherState; }
}
