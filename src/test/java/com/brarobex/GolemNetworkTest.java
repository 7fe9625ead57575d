/*
 * Checks how golems join a sorting network and what they keep. Golems are built by placing
 * f_50143_ on a copper block. The first golem's input becomes that block's position, a golem built
 * next to it turns the pair into a double chest, and a golem built farther off keeps a single
 * chest but takes the double chest's position as input. Further tests cover the first AI step's
 * cooldown and path malus changes, and the save and load round trip of SortingMemory.
 */
package com.brarobex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.github.smallinger.copperagebackport.ModMemoryTypes;
import com.github.smallinger.copperagebackport.entity.CopperGolemEntity;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class GolemNetworkTest {
    /**
     * Places the f_50143_ state facing NORTH on top of the copper block and expects a golem in the
     * cell above it; get(0) needs at least one.
     */
    private static CopperGolemEntity build(ServerLevel level, BlockPos copper) {
        level.setBlock(copper, Blocks.COPPER_BLOCK);
        level.placeBlock(copper.m_7494_(), Blocks.f_50143_.m_49966_(), Direction.NORTH);
        CopperGolemEntity golem = level.m_6443_(CopperGolemEntity.class, new AABB(copper.m_7494_()), entity -> true).get(0);
        assertNotNull(golem);
        return golem;
    }

    /**
     * Reads the input through the SortingMemory interface, which the golem carries once the mod is
     * loaded.
     */
    private static BlockPos input(CopperGolemEntity golem) { return ((SortingMemory) golem).sortingPatch$getInput(); }

    @Test
    void builtGolemsTakeTheirChestJoinANeighbourIntoADoubleChestOrShareTheNearestDouble() {
        ServerLevel level = TestWorlds.flat(16);
        BlockPos first = new BlockPos(0, 64, 0);
        BlockPos second = new BlockPos(1, 64, 0);
        CopperGolemEntity a = build(level, first);
        assertEquals(first, input(a));

        CopperGolemEntity b = build(level, second);
        // The first chest, west of the second, becomes the LEFT half and the second the RIGHT
        // half, and both face NORTH as placed.
        assertEquals(ChestType.LEFT, level.m_8055_(first).m_61143_(ChestBlock.f_51479_));
        assertEquals(ChestType.RIGHT, level.m_8055_(second).m_61143_(ChestBlock.f_51479_));
        assertEquals(Direction.NORTH, level.m_8055_(first).m_61143_(ChestBlock.f_51478_));
        assertEquals(Direction.NORTH, level.m_8055_(second).m_61143_(ChestBlock.f_51478_));
        assertEquals(first, input(a));
        // Both golems point at the LEFT half, so the double chest has a single input position.
        assertEquals(first, input(b));

        // At (10, 64, 3) no chest is adjacent, so this chest stays SINGLE, yet the golem takes the
        // double chest at (0, 64, 0) as input.
        CopperGolemEntity c = build(level, new BlockPos(10, 64, 3));
        assertEquals(first, input(c));
        assertEquals(ChestType.SINGLE, level.m_8055_(new BlockPos(10, 64, 3)).m_61143_(ChestBlock.f_51479_));
    }

    @Test
    void theFirstAiStepClearsTheCooldownAndSetsTheMalusOnce() {
        ServerLevel level = TestWorlds.flat(4);
        CopperGolemEntity golem = TestWorlds.golem(level, 0.5, 64, 0.5);
        var cooldown = ModMemoryTypes.TRANSPORT_ITEMS_COOLDOWN_TICKS.get();
        // Stores 100 ticks of cooldown before the first tick, so the test can see whether the
        // first step clears it.
        golem.m_6274_().m_21879_(cooldown, 100);

        level.tick();
        // The cleared cooldown let the transport behaviour look at once; finding nothing, it waits the 10 idle ticks.
        assertEquals(Optional.of(10), golem.m_6274_().getMemory(cooldown));
        // After the first step FENCE carries -1, while both door kinds and TRAPDOOR carry 0.
        assertEquals(-1.0F, golem.getPathfindingMalus(BlockPathTypes.FENCE));
        assertEquals(0.0F, golem.getPathfindingMalus(BlockPathTypes.DOOR_WOOD_CLOSED));
        assertEquals(0.0F, golem.getPathfindingMalus(BlockPathTypes.DOOR_OPEN));
        assertEquals(0.0F, golem.getPathfindingMalus(BlockPathTypes.TRAPDOOR));

        // Setting a door malus and the cooldown again shows that the first-step work runs only
        // once: the cooldown just counts down from 100 to 99, and the 8 is kept.
        golem.m_21441_(BlockPathTypes.DOOR_WOOD_CLOSED, 8.0F);
        golem.m_6274_().m_21879_(cooldown, 100);
        level.tick();
        assertEquals(Optional.of(99), golem.m_6274_().getMemory(cooldown));
        assertEquals(8.0F, golem.getPathfindingMalus(BlockPathTypes.DOOR_WOOD_CLOSED));
    }

    @Test
    void sortingMemoryIsSavedAndLoadedBackReplacingWhatWasHeld() {
        ServerLevel level = TestWorlds.flat(4);
        SortingMemory saved = (SortingMemory) TestWorlds.golem(level, 0.5, 64, 0.5);
        saved.sortingPatch$setInput(new BlockPos(1, 64, 1));
        saved.sortingPatch$remember(new BlockPos(5, 64, -3));
        saved.sortingPatch$remember(new BlockPos(-7, 70, 2));

        CopperGolemEntity loaded = TestWorlds.golem(level, 2.5, 64, 0.5);
        SortingMemory memory = (SortingMemory) loaded;
        memory.sortingPatch$setInput(new BlockPos(9, 64, 9));
        memory.sortingPatch$remember(new BlockPos(9, 64, 8));
        // Loading into a golem that already holds input (9, 64, 9) and destination (9, 64, 8)
        // replaces both; the destinations come back exactly in remember order, and the old one is
        // gone.
        loaded.load(((CopperGolemEntity) saved).save());

        assertEquals(new BlockPos(1, 64, 1), memory.sortingPatch$getInput());
        assertEquals(List.of(new BlockPos(5, 64, -3), new BlockPos(-7, 70, 2)), memory.sortingPatch$getDestinations());
    }
}
