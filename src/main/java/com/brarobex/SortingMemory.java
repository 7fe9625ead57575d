/*
 * Per-golem sorting state: remembered destination positions, an input position and a flag for
 * returning a held item, implemented by CopperGolemEntityMixin.
 */
package com.brarobex;

import java.util.List;

import net.minecraft.core.BlockPos;

public interface SortingMemory {
    void sortingPatch$remember(BlockPos pos);
    boolean sortingPatch$remembers(BlockPos pos);
    void sortingPatch$forget(BlockPos pos);
    List<BlockPos> sortingPatch$getDestinations();
    BlockPos sortingPatch$getInput();
    void sortingPatch$setInput(BlockPos pos);
    boolean sortingPatch$isReturningHeldItem();
    void sortingPatch$setReturningHeldItem(boolean returning);
}
