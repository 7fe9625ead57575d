// Stand-in for Minecraft's WeatheringCopper (not the real interface): the vanilla copper chain and the stages.
package net.minecraft.world.level.block;

import java.util.Map;
import java.util.Optional;

public interface WeatheringCopper {
    static Optional<Block> m_154904_(Block block) {
        Map<Block, Block> next = Map.of(Blocks.COPPER_BLOCK, Blocks.EXPOSED_COPPER,
                Blocks.EXPOSED_COPPER, Blocks.WEATHERED_COPPER, Blocks.WEATHERED_COPPER, Blocks.OXIDIZED_COPPER);
        return Optional.ofNullable(next.get(block));
    }

    enum WeatherState { UNAFFECTED, EXPOSED, WEATHERED, OXIDIZED }
}
