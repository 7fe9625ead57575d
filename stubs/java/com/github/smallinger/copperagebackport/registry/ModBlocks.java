// Stand-in for the backport's ModBlocks (a small replacement written from the mod's calls, not the real class):
// copper chests, lightning rods and copper doors, registered under the backport's names.
package com.github.smallinger.copperagebackport.registry;

import com.github.smallinger.copperagebackport.block.CopperChestBlock;
import com.github.smallinger.copperagebackport.block.WeatheringCopperLightningRodBlock;

import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.WeatheringCopper;
import net.minecraft.world.level.block.WeatheringCopper.WeatherState;

public final class ModBlocks {
    public static final Supplier<Block> COPPER_CHEST = register("copper_chest", new CopperChestBlock(WeatherState.UNAFFECTED));
    public static final Supplier<Block> EXPOSED_COPPER_CHEST = register("exposed_copper_chest", new CopperChestBlock(WeatherState.EXPOSED));
    public static final Supplier<Block> WEATHERED_COPPER_CHEST = register("weathered_copper_chest", new CopperChestBlock(WeatherState.WEATHERED));
    public static final Supplier<Block> OXIDIZED_COPPER_CHEST = register("oxidized_copper_chest", new CopperChestBlock(WeatherState.OXIDIZED));
    public static final Supplier<Block> WAXED_COPPER_CHEST = register("waxed_copper_chest", new CopperChestBlock(WeatherState.UNAFFECTED));
    public static final Supplier<Block> EXPOSED_LIGHTNING_ROD = register("exposed_lightning_rod", new WeatheringCopperLightningRodBlock());
    public static final Supplier<Block> WEATHERED_LIGHTNING_ROD = register("weathered_lightning_rod", new WeatheringCopperLightningRodBlock());
    public static final Supplier<Block> OXIDIZED_LIGHTNING_ROD = register("oxidized_lightning_rod", new WeatheringCopperLightningRodBlock());
    public static final Supplier<Block> COPPER_DOOR = register("copper_door", new CopperDoorBlock());
    public static final Supplier<Block> EXPOSED_COPPER_DOOR = register("exposed_copper_door", new CopperDoorBlock());
    public static final Supplier<Block> WEATHERED_COPPER_DOOR = register("weathered_copper_door", new CopperDoorBlock());
    public static final Supplier<Block> OXIDIZED_COPPER_DOOR = register("oxidized_copper_door", new CopperDoorBlock());

    private ModBlocks() {
    }

    private static Supplier<Block> register(String name, Block block) {
        BuiltInRegistries.f_256975_.register(new ResourceLocation("copperagebackport", name), block);
        return () -> block;
    }

    public static class CopperDoorBlock extends DoorBlock implements WeatheringCopper {
    }
}
