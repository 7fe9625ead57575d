/*
 * After a block placement handled by the golem spawn logic, this finds the golem that just spawned
 * on a server level and sets its sorting input, stored through SortingMemory, to the copper chest
 * at the spawn spot. If that chest is single and sits beside a single chest of the same block that
 * another nearby golem already uses as input, the two are merged into a double chest. Both golems,
 * and any golem within range using either half, are then pointed at one shared half. Otherwise the
 * new golem adopts the nearest double copper chest that another golem already uses.
 */
package com.brarobex.mixin;

import com.brarobex.SortingMemory;
import com.github.smallinger.copperagebackport.ModMemoryTypes;
import com.github.smallinger.copperagebackport.block.CopperChestBlock;
import com.github.smallinger.copperagebackport.entity.CopperGolemEntity;
import com.github.smallinger.copperagebackport.event.CopperGolemSpawnLogic;

import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * With remap set to false, Mixin looks up the target members by the names written here, without
 * remapping them.
 */
@Mixin(value = CopperGolemSpawnLogic.class, remap = false)
public abstract class CopperGolemSpawnLogicMixin {

    /**
     * This runs at the tail of handleBlockPlaced, so any golem that method spawned already exists
     * in the level.
     */
    @Inject(method = "handleBlockPlaced", at = @At("TAIL"))
    private static void sortingPatch$initializeSpawnNetwork(
            Level level,
            BlockPos pumpkinPos,
            BlockState placedState,
            Direction playerDirection,
            CallbackInfo ci
    ) {
        // Client levels and placements of any other block are ignored.
        if (!(level instanceof ServerLevel serverLevel) || !placedState.m_60713_(Blocks.f_50143_)) return;

        BlockPos spawnedChest = pumpkinPos.m_7495_();
        BlockState spawnedState = serverLevel.m_8055_(spawnedChest);
        if (!(spawnedState.m_60734_() instanceof CopperChestBlock)) return;

        // A golem counts as new only if its tick count is at most 2 and it is inside the chest box
        // grown by 2. Ties are broken by distance to the point one block up from the chest's
        // centre; for a chest at (10,64,10) that point is (10.5,65,10.5).
        CopperGolemEntity newGolem = serverLevel.m_6443_(
                CopperGolemEntity.class,
                new AABB(spawnedChest).m_82400_(2.0),
                golem -> golem.f_19797_ <= 2
        ).stream().min(Comparator.comparingDouble(golem ->
                golem.m_20275_(spawnedChest.m_123341_() + 0.5, spawnedChest.m_123342_() + 1, spawnedChest.m_123343_() + 0.5)
        )).orElse(null);
        // If no fresh golem is found, nothing is changed.
        if (newGolem == null) return;

        // Clear the transport cooldown so the new golem can start working right away.
        newGolem.m_6274_().m_21936_(ModMemoryTypes.TRANSPORT_ITEMS_COOLDOWN_TICKS.get());
        SortingMemory newMemory = (SortingMemory) newGolem;
        // The spawn chest is set as input first; a successful pairing or the shared-double
        // fallback below overwrites it.
        newMemory.sortingPatch$setInput(spawnedChest);

        // When a merge happens, other golems on the merged halves are pointed at the canonical
        // half as well.
        BlockPos paired = sortingPatch$pairWithOwnedSpawnChest(serverLevel, newGolem, spawnedChest, spawnedState);
        if (paired != null) {
            sortingPatch$joinNetwork(serverLevel, spawnedChest, paired);
            return;
        }

        BlockPos sharedDouble = sortingPatch$nearestOwnedDouble(serverLevel, newGolem, spawnedChest);
        if (sharedDouble != null) newMemory.sortingPatch$setInput(sharedDouble);
    }

    @Unique
    private static BlockPos sortingPatch$pairWithOwnedSpawnChest(
            ServerLevel level,
            CopperGolemEntity newGolem,
            BlockPos newPos,
            BlockState newState
    ) {
        // Only single chests can be merged, and states without the chest type property are
        // skipped.
        if (!newState.m_61138_(ChestBlock.f_51479_) || newState.m_61143_(ChestBlock.f_51479_) != ChestType.SINGLE) {
            return null;
        }

        // These are candidate owners of a neighbouring chest: every golem within 4 blocks except
        // the new one.
        List<CopperGolemEntity> nearby = level.m_6443_(
                CopperGolemEntity.class,
                new AABB(newPos).m_82400_(4.0),
                golem -> golem != newGolem
        );

        // The sides are tried in plane order and the first side that merges wins.
        for (Direction side : Direction.Plane.HORIZONTAL) {
            BlockPos neighborPos = newPos.m_121945_(side);
            BlockState neighbor = level.m_8055_(neighborPos);
            if (neighbor.m_60734_() != newState.m_60734_()
                    || !neighbor.m_61138_(ChestBlock.f_51479_)
                    || neighbor.m_61143_(ChestBlock.f_51479_) != ChestType.SINGLE) {
                continue;
            }

            // A neighbour qualifies only if some nearby golem's input is exactly that neighbour;
            // the closest such golem becomes the owner.
            CopperGolemEntity owner = nearby.stream()
                    .filter(golem -> {
                        BlockPos memory = ((SortingMemory) golem).sortingPatch$getInput();
                        return neighborPos.equals(memory);
                    })
                    .min(Comparator.comparingDouble(golem -> golem.m_20275_(
                            neighborPos.m_123341_() + 0.5,
                            neighborPos.m_123342_() + 1.0,
                            neighborPos.m_123343_() + 0.5
                    )))
                    .orElse(null);
            if (owner == null) continue;

            Direction facing = neighbor.m_61143_(ChestBlock.f_51478_);
            // If the neighbour faces along the axis of the join side, the halves could not sit
            // side by side, so the facing is replaced by the side turned by m_122427_.
            if (facing.m_122434_() == side.m_122434_()) facing = side.m_122427_();
            ChestType newType = side == facing.m_122427_() ? ChestType.LEFT : ChestType.RIGHT;
            // The neighbour always gets the opposite half, so the pair never ends up with two
            // halves of the same type.
            ChestType neighborType = newType == ChestType.LEFT ? ChestType.RIGHT : ChestType.LEFT;

            BlockState pairedNew = newState.m_61124_(ChestBlock.f_51478_, facing).m_61124_(ChestBlock.f_51479_, newType);
            BlockState pairedNeighbor = neighbor.m_61124_(ChestBlock.f_51478_, facing).m_61124_(ChestBlock.f_51479_, neighborType);
            // Flag 3 combines the neighbour-update and client-sync bits, and both halves are
            // written before their neighbours are notified.
            level.m_7731_(neighborPos, pairedNeighbor, 3);
            level.m_7731_(newPos, pairedNew, 3);
            level.m_6289_(neighborPos, pairedNeighbor.m_60734_());
            level.m_6289_(newPos, pairedNew.m_60734_());

            // Both golems share the half with the lower packed position as their input.
            BlockPos canonical = newPos.m_121878_() <= neighborPos.m_121878_() ? newPos : neighborPos;
            ((SortingMemory) owner).sortingPatch$setInput(canonical);
            ((SortingMemory) newGolem).sortingPatch$setInput(canonical);
            return canonical;
        }

        return null;
    }

    @Unique
    private static BlockPos sortingPatch$nearestOwnedDouble(ServerLevel level, CopperGolemEntity newGolem, BlockPos origin) {
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;

        // The search box reaches 32 blocks horizontally and 16 vertically from the origin.
        for (CopperGolemEntity other : level.m_6443_(
                CopperGolemEntity.class,
                new AABB(origin).m_82377_(32.0, 16.0, 32.0),
                golem -> golem != newGolem
        )) {
            BlockPos input = ((SortingMemory) other).sortingPatch$getInput();
            if (input == null) continue;

            BlockState state = level.m_8055_(input);
            if (!(state.m_60734_() instanceof CopperChestBlock)) continue;
            // Only double chests qualify, so single chests used by other golems are never shared
            // this way.
            if (!state.m_61138_(ChestBlock.f_51479_) || state.m_61143_(ChestBlock.f_51479_) == ChestType.SINGLE) continue;

            // The canonical half is compared, so golems on either half of one chest yield the same
            // target.
            BlockPos canonical = sortingPatch$canonical(input, state);
            double distance = canonical.m_123331_(origin);
            if (distance < bestDistance) {
                best = canonical;
                bestDistance = distance;
            }
        }

        return best;
    }

    @Unique
    private static void sortingPatch$joinNetwork(ServerLevel level, BlockPos newPos, BlockPos canonical) {
        BlockState state = level.m_8055_(canonical);
        // The other half is found through the chest's connected direction; if the state is not a
        // double chest, newPos stands in so the check below still matches the new chest.
        BlockPos otherHalf = state.m_61138_(ChestBlock.f_51479_) && state.m_61143_(ChestBlock.f_51479_) != ChestType.SINGLE
                ? canonical.m_121945_(ChestBlock.m_51584_(state))
                : newPos;

        for (CopperGolemEntity golem : level.m_45976_(
                CopperGolemEntity.class,
                new AABB(canonical).m_82377_(32.0, 16.0, 32.0)
        )) {
            SortingMemory memory = (SortingMemory) golem;
            BlockPos input = memory.sortingPatch$getInput();
            // Golems using newPos, the canonical half or the other half all converge on the
            // canonical position.
            if (newPos.equals(input) || canonical.equals(input) || otherHalf.equals(input)) {
                memory.sortingPatch$setInput(canonical);
            }
        }
    }

    @Unique
    private static BlockPos sortingPatch$canonical(BlockPos pos, BlockState state) {
        // A single chest, or a state without the type property, is its own canonical position.
        if (!state.m_61138_(ChestBlock.f_51479_) || state.m_61143_(ChestBlock.f_51479_) == ChestType.SINGLE) return pos;
        BlockPos other = pos.m_121945_(ChestBlock.m_51584_(state));
        // The half with the smaller packed long wins; the two positions always differ, so the
        // choice is fixed for any given pair.
        return pos.m_121878_() <= other.m_121878_() ? pos : other;
    }

}
