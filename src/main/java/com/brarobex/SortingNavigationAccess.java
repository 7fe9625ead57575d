/*
 * Navigation hooks for sorting: ground and ladder probe paths to a position at a given accuracy,
 * rejecting the active ladder and clearing a staged route.
 */
package com.brarobex;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.pathfinder.Path;

public interface SortingNavigationAccess {
    Path sortingPatch$createGroundProbe(BlockPos pos, int accuracy);
    Path sortingPatch$createLadderProbe(BlockPos pos, int accuracy);
    void sortingPatch$rejectActiveLadder();
    void sortingPatch$clearStagedRoute();
}
