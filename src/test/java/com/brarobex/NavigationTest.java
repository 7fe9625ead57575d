/*
 * Checks the golem's ground routing and movement through the PathNavigation returned by m_21573_.
 * Routes must avoid every cell with the tag f_13039_ at or under it, and a line of sunk fences
 * that can only be crossed diagonally gives no route. A route that ends two blocks over its target
 * is refused. A trapdoor-topped ladder is climbed and descended, and a refused ladder is skipped
 * for about 200 ticks. Doors and trapdoors on a route are opened, below-surface routing gives no
 * route to a far target, and a next step touching a fence stops the golem.
 */
package com.brarobex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.smallinger.copperagebackport.entity.CopperGolemEntity;
import com.github.smallinger.copperagebackport.entity.ai.navigation.CopperGolemNavigation;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;

import org.junit.jupiter.api.Test;

class NavigationTest {
    /**
     * Used on every node of a route: a node passes only if neither its own cell nor the one under
     * it carries the tag f_13039_.
     */
    private static boolean fenceAtOrBelow(ServerLevel level, BlockPos pos) {
        return level.m_8055_(pos).m_204336_(BlockTags.f_13039_) || level.m_8055_(pos.m_7495_()).m_204336_(BlockTags.f_13039_);
    }

    @Test
    void groundRoutesGoAroundFencesAndNeverCutAFenceCorner() {
        ServerLevel level = TestWorlds.flat(8);
        // A fence wall at x = 2 from z -3 to 3 on a floor that reaches z ±8, so the route to (4,
        // 64, 0) has to pass round one of the wall's ends.
        TestWorlds.fill(level, new BlockPos(2, 64, -3), new BlockPos(2, 64, 3), Blocks.OAK_FENCE);
        CopperGolemEntity golem = TestWorlds.golem(level, 0.5, 64, 0.5);
        Path around = golem.m_21573_().m_7864_(new BlockPos(4, 64, 0), 0);
        assertTrue(around.m_77403_());
        for (int i = 0; i < around.m_77398_(); i++) assertFalse(fenceAtOrBelow(level, around.m_77396_(i)));

        // Fences sunk into the floor along x + z = 3 leave only diagonal steps between two fence columns.
        ServerLevel corners = TestWorlds.flat(6);
        // For x = 0 the fence is at (0, 63, 3) and for x = 3 at (3, 63, 0); the line runs from
        // (-3, 63, 6) to (6, 63, -3), meeting the floor's edges at z = 6 and x = 6, so there is no
        // way round its ends.
        for (int x = -3; x <= 6; x++) corners.setBlock(new BlockPos(x, 63, 3 - x), Blocks.OAK_FENCE);
        CopperGolemEntity blocked = TestWorlds.golem(corners, 0.5, 64, 0.5);
        // Null means no path at all comes back, not even a partial one ending at the line.
        assertNull(blocked.m_21573_().m_7864_(new BlockPos(3, 64, 3), 0));
    }

    @Test
    void aRouteEndingTwoBlocksAboveTheTargetIsRejected() {
        ServerLevel level = TestWorlds.flat(8);
        // A two-high stone block over x 0..6, z -3..3, whose top is at y 66; the single stone at
        // (-1, 64, 0) is the step that lets the golem climb onto it from the floor.
        TestWorlds.fill(level, new BlockPos(0, 64, -3), new BlockPos(6, 65, 3), Blocks.STONE);
        level.setBlock(new BlockPos(-1, 64, 0), Blocks.STONE);
        CopperGolemEntity golem = TestWorlds.golem(level, -3.5, 64, 0.5);
        assertTrue(golem.m_21573_().m_7864_(new BlockPos(3, 66, 0), 0).m_77403_());
        // The target (3, 64, 0) is inside the stone, and the nearest cell a route reaches, (3, 66,
        // 0), is two blocks above it; even with 2 as the second argument, no route comes back.
        assertNull(golem.m_21573_().m_7864_(new BlockPos(3, 64, 0), 2));
    }

    /**
     * A stone slab at y 68 over x 0..6, z -2..2, whose only opening is the trapdoor at (1, 68, 0)
     * on top of a four-high ladder column facing WEST; this leaves the ladder as the only way onto
     * the slab.
     */
    private static ServerLevel ladderLevel() {
        ServerLevel level = TestWorlds.flat(8);
        TestWorlds.fill(level, new BlockPos(0, 68, -2), new BlockPos(6, 68, 2), Blocks.STONE);
        BlockState ladder = Blocks.f_50155_.m_49966_().m_61124_(LadderBlock.f_54337_, Direction.WEST);
        for (int y = 64; y <= 67; y++) level.m_7731_(new BlockPos(1, y, 0), ladder, 3);
        level.setBlock(new BlockPos(1, 68, 0), Blocks.OAK_TRAPDOOR);
        return level;
    }

    @Test
    void withNoGroundRouteTheGolemClimbsATrapdoorTopLadderAndGoesBackDown() {
        ServerLevel level = ladderLevel();
        CopperGolemEntity golem = TestWorlds.golem(level, -2.5, 64, 0.5);
        // One tick first runs the golem's first AI step, which GolemNetworkTest shows sets the
        // trapdoor malus to 0.
        level.tick();
        BlockPos target = new BlockPos(4, 69, 0);
        Path route = golem.m_21573_().m_7864_(target, 0);
        assertTrue(route.m_77403_());
        // m_77395_ of the route is (1, 69, 0), the cell just above the trapdoor at the top of the
        // climb.
        assertEquals(new Node(1, 69, 0), route.m_77395_());
        golem.m_21573_().m_26536_(route, 1.0);

        level.tick(200);
        assertEquals(target, golem.m_20183_());

        BlockPos trapdoor = new BlockPos(1, 68, 0);
        // Closing the trapdoor before the way back shows that the golem opens it again on the way
        // down, because the last assertion finds it OPEN.
        level.m_7731_(trapdoor, level.m_8055_(trapdoor).m_61124_(BlockStateProperties.OPEN, false), 3);
        BlockPos below = new BlockPos(-2, 64, 0);
        golem.m_21573_().m_26536_(golem.m_21573_().m_7864_(below, 0), 1.0);
        level.tick(200);
        assertEquals(below, golem.m_20183_());
        assertTrue(level.m_8055_(trapdoor).m_61143_(BlockStateProperties.OPEN));
    }

    @Test
    void aFailedLadderIsSkippedForTwoHundredTicks() {
        ServerLevel level = ladderLevel();
        // Only the golem's navigation is used here; the golem is never passed to addFreshEntity.
        CopperGolemEntity golem = new CopperGolemEntity(level);
        golem.m_6034_(-2.5, 64, 0.5);
        PathNavigation navigation = golem.m_21573_();
        BlockPos target = new BlockPos(4, 69, 0);
        assertTrue(navigation.m_7864_(target, 0).m_77403_());

        ((SortingNavigationAccess) navigation).sortingPatch$rejectActiveLadder();
        // After sortingPatch$rejectActiveLadder, 199 ticks still give no route onto the slab but
        // 201 do, so the refusal ends after the 200th or 201st tick.
        level.tick(199);
        assertFalse(navigation.m_7864_(target, 0).m_77403_());
        level.tick(2);
        assertTrue(navigation.m_7864_(target, 0).m_77403_());
    }

    @Test
    void closedDoorsAndTrapdoorsOnTheRouteAreOpened() {
        ServerLevel level = TestWorlds.flat(8);
        // A two-high stone wall at x = 2, z -5..5, with an oak door at z = 0; behind it, a
        // one-wide passage at z = 0 between walls at z = ±1, with a trapdoor at (3, 64, 0).
        TestWorlds.fill(level, new BlockPos(2, 64, -5), new BlockPos(2, 65, 5), Blocks.STONE);
        TestWorlds.fill(level, new BlockPos(3, 64, -1), new BlockPos(4, 65, -1), Blocks.STONE);
        TestWorlds.fill(level, new BlockPos(3, 64, 1), new BlockPos(4, 65, 1), Blocks.STONE);
        BlockState door = Blocks.OAK_DOOR.m_49966_();
        level.m_7731_(new BlockPos(2, 64, 0), door, 3);
        level.m_7731_(new BlockPos(2, 65, 0), door.m_61124_(BlockStateProperties.f_61401_, DoubleBlockHalf.UPPER), 3);
        level.setBlock(new BlockPos(3, 64, 0), Blocks.OAK_TRAPDOOR);
        CopperGolemEntity golem = TestWorlds.golem(level, 0.5, 64, 0.5);
        level.tick();
        // The tick first runs the golem's first AI step; then m_26519_ starts a move to (5.5, 64,
        // 0.5) and returns true.
        assertTrue(golem.m_21573_().m_26519_(5.5, 64, 0.5, 1.0));

        level.tick(60);
        assertEquals(new BlockPos(5, 64, 0), golem.m_20183_());
        // Both door halves and the trapdoor end up OPEN, so the golem opened them on its route
        // rather than walking round the wall's ends.
        assertTrue(level.m_8055_(new BlockPos(2, 64, 0)).m_61143_(BlockStateProperties.OPEN));
        assertTrue(level.m_8055_(new BlockPos(2, 65, 0)).m_61143_(BlockStateProperties.OPEN));
        assertTrue(level.m_8055_(new BlockPos(3, 64, 0)).m_61143_(BlockStateProperties.OPEN));
    }

    @Test
    void belowSurfaceRoutingGivesNoRouteIntoAnUnloadedChunk() {
        ServerLevel level = TestWorlds.flat(8);
        CopperGolemEntity golem = TestWorlds.golem(level, 0.5, 64, 0.5);
        CopperGolemNavigation navigation = (CopperGolemNavigation) golem.m_21573_();
        // (100, 64, 100) lies far beyond the floor of radius 8; setting only the below-surface
        // flag turns the result from a path into null.
        BlockPos unloaded = new BlockPos(100, 64, 100);
        assertNotNull(navigation.m_7864_(unloaded, 1));
        navigation.setCanPathToTargetsBelowSurface(true);
        assertNull(navigation.m_7864_(unloaded, 1));
    }

    @Test
    void aGolemWhoseNextStepTouchesAFenceStops() {
        ServerLevel level = TestWorlds.flat(8);
        level.setBlock(new BlockPos(1, 64, 0), Blocks.OAK_FENCE);
        CopperGolemEntity golem = TestWorlds.golem(level, 0.5, 64, 0.5);
        PathNavigation navigation = golem.m_21573_();
        // Two one-step paths from (0, 64, 0): one goes straight onto the fence cell (1, 64, 0),
        // and one goes diagonally to (1, 64, 1), passing the fence's corner.
        for (List<Node> nodes : List.of(List.of(new Node(0, 64, 0), new Node(1, 64, 0)),
                List.of(new Node(0, 64, 0), new Node(1, 64, 1)))) {
            // Each case starts from the same spot, so the second case does not depend on where the
            // first left the golem.
            golem.m_6034_(0.5, 64, 0.5);
            navigation.m_26536_(new Path(nodes, nodes.get(1).m_77288_(), true), 1.0);
            // After two m_7638_ calls, m_26570_ is null and the golem has not left (0, 64, 0).
            navigation.m_7638_();
            navigation.m_7638_();
            assertNull(navigation.m_26570_());
            assertEquals(new BlockPos(0, 64, 0), golem.m_20183_());
        }
    }
}
