package com.brarobex.mixin;

import com.brarobex.BraroBex;
import com.brarobex.SortingCategories;
import com.brarobex.SortingChunkTickets;
import com.brarobex.SortingMemory;
import com.brarobex.SortingNavigationAccess;
import com.github.smallinger.copperagebackport.ModMemoryTypes;
import com.github.smallinger.copperagebackport.config.CommonConfig;
import com.github.smallinger.copperagebackport.entity.CopperGolemEntity;
import com.github.smallinger.copperagebackport.entity.CopperGolemState;
import com.github.smallinger.copperagebackport.entity.ai.behavior.TransportItemsBetweenContainers;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.behavior.BehaviorUtils;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BarrelBlock;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * With remap disabled, the injector method strings and shadow names must match the target class's
 * own member names exactly as written.
 */
@Mixin(value = TransportItemsBetweenContainers.class, remap = false)
public abstract class TransportItemsMixin {
    /**
     * Replaces the 140-tick cooldown that follows a search in which no matching target was found,
     * so an idle golem searches again after 10 ticks.
     */
    @Unique
    private static final int SORTING_PATCH_IDLE_RETRY_TICKS = 10;
    /**
     * Replaces the 60-tick interaction length in onReachedTarget.
     * sortingPatch$finishShortInteraction also compares ticksSinceReachingTarget against this
     * value to decide when to close the container.
     */
    @Unique
    private static final int SORTING_PATCH_INTERACTION_TICKS = 12;
    /**
     * Lower bound on horizontal discovery reach. The behavior's own horizontalSearchDistance is
     * used instead when it is larger.
     */
    @Unique
    private static final int SORTING_PATCH_DISCOVERY_HORIZONTAL = 32;
    /**
     * Lower bound on vertical discovery reach, applied with Math.max in the same way as the
     * horizontal value.
     */
    @Unique
    private static final int SORTING_PATCH_DISCOVERY_VERTICAL = 24;
    /**
     * Five blocks squared. It is shared by the offset table and by the reach check in
     * sortingPatch$acceptValidatedApproach, so both use the same geometry.
     */
    @Unique
    private static final double SORTING_PATCH_REACH_SQUARED = 25.0D;
    /**
     * Built once when the class is initialized and ordered nearest-first, so probing tries close
     * standing spots before distant ones.
     */
    @Unique
    private static final List<BlockPos> SORTING_PATCH_REACH_OFFSETS = sortingPatch$createReachOffsets();
    /**
     * Maps each level to the tick of the last rebalance per packed input position. The weak keys
     * let an unloaded level's entry be dropped.
     */
    @Unique
    private static final Map<ServerLevel, Map<Long, SortingPatchBalanceState>> SORTING_PATCH_BALANCE_STATE = new WeakHashMap<>();
    /**
     * Maps each level to the approach reservations per packed standing position, so golems in one
     * level see one another's claims.
     */
    @Unique
    private static final Map<Level, Map<Long, SortingPatchApproachReservation>> SORTING_PATCH_APPROACH_RESERVATIONS = new WeakHashMap<>();
    /**
     * Packed approach position mapped to the tick until which this instance will not use it.
     * Entries are written by the stall monitor.
     */
    @Unique
    private final Map<Long, Long> sortingPatch$blockedApproaches = new HashMap<>();
    /**
     * Log key mapped to the tick it was last logged. It limits repeats of one debug decision to
     * one every 200 ticks.
     */
    @Unique
    private final Map<String, Long> sortingPatch$decisionLogs = new HashMap<>();

    /**
     * The shadowed fields read and write the transport behavior's own state, so changes made here
     * are seen by its unmodified code.
     */
    @Shadow
    private Predicate<BlockState> sourceBlockType;
    @Shadow
    private Predicate<BlockState> destinationBlockType;
    @Shadow
    private float speedModifier;
    /**
     * The current trip target. It is written directly by sortingPatch$continueCycle to start the
     * next trip without waiting for the next tick.
     */
    @Shadow
    private TransportItemsBetweenContainers.TransportItemTarget target;
    /**
     * Counts ticks since arrival. Equality with SORTING_PATCH_INTERACTION_TICKS marks the last
     * tick of the shortened interaction.
     */
    @Shadow
    private int ticksSinceReachingTarget;
    @Shadow
    private int horizontalSearchDistance;
    @Shadow
    private int verticalSearchDistance;
    @Shadow
    protected abstract void clearMemoriesAfterMatchingTargetFound(PathfinderMob mob);
    @Shadow
    protected abstract void stopTargetingCurrentTarget(PathfinderMob mob);
    @Shadow
    protected abstract void setVisitedBlockPos(PathfinderMob mob, Level level, BlockPos pos);
    /**
     * Shadowed private methods get a body only to compile. Mixin routes calls to the target
     * class's implementation, so the AssertionError is never reached.
     */
    @Shadow
    private void startOnReachedTargetInteraction(TransportItemsBetweenContainers.TransportItemTarget target, PathfinderMob mob) {
        throw new AssertionError();
    }
    @Shadow
    private Optional<TransportItemsBetweenContainers.TransportItemTarget> getTransportTarget(ServerLevel level, PathfinderMob mob) {
        throw new AssertionError();
    }
    @Shadow
    private void onStartTravelling(PathfinderMob mob) {
        throw new AssertionError();
    }
    @Shadow
    private void walkTowardsTarget(PathfinderMob mob) {
        throw new AssertionError();
    }
    /**
     * The standing block chosen for the current trip. While it is set it replaces the target
     * container as the place walked to and checked against.
     */
    @Unique
    private BlockPos sortingPatch$approach;
    /**
     * The approach that the stall counters belong to. A change of approach resets them.
     */
    @Unique
    private BlockPos sortingPatch$lastMonitoredApproach;
    /**
     * The golem position at the last tick it was seen to move.
     */
    @Unique
    private Vec3 sortingPatch$lastMovementPosition;
    /**
     * Consecutive walk ticks with less than 0.1 blocks of movement.
     */
    @Unique
    private int sortingPatch$stationaryTicks;

    /**
     * Enumerates standing offsets around a container whose interaction point, half a block above
     * the standing block's center, lies within five blocks of the container's center.
     */
    @Unique
    private static List<BlockPos> sortingPatch$createReachOffsets() {
        List<BlockPos> offsets = new ArrayList<>(640);
        // Because the vertical term is (y + 0.5)^2, y ranges from -5 to 4. For y = 5 the term
        // alone is 30.25, which is over 25.
        for (int y = -5; y <= 4; y++) {
            for (int x = -5; x <= 5; x++) {
                for (int z = -5; z <= 5; z++) {
                    // The container's own block cannot be a standing spot.
                    if (x == 0 && y == 0 && z == 0) continue;
                    // Example: offset (3, -1, 3) gives 9 + 9 + 0.25 = 18.25 and is kept, while (3,
                    // 0, 4) gives 9 + 16 + 0.25 = 25.25 and is dropped.
                    double reach = x * x + z * z + (y + 0.5D) * (y + 0.5D);
                    if (reach <= SORTING_PATCH_REACH_SQUARED) offsets.add(new BlockPos(x, y, z));
                }
            }
        }
        // Sorts by the same squared distance. List.sort is stable, so ties keep the y, x, z loop
        // order.
        offsets.sort(Comparator.comparingDouble(offset -> offset.m_123341_() * offset.m_123341_()
                + offset.m_123343_() * offset.m_123343_()
                + (offset.m_123342_() + 0.5D) * (offset.m_123342_() + 0.5D)));
        // The table is shared by every instance, so it is exposed as an unmodifiable list.
        return List.copyOf(offsets);
    }

    /**
     * Only the literal 140 in that method is swapped. Any other cooldown value there is
     * unaffected.
     */
    @ModifyConstant(method = "enterCooldownAfterNoMatchingTargetFound", constant = @Constant(intValue = 140))
    private int sortingPatch$shorterIdleRetry(int original) {
        return SORTING_PATCH_IDLE_RETRY_TICKS;
    }

    /**
     * Shortens the stay at a container from 60 ticks to 12 ticks.
     */
    @ModifyConstant(method = "onReachedTarget", constant = @Constant(intValue = 60))
    private int sortingPatch$fasterContainerInteraction(int original) {
        return SORTING_PATCH_INTERACTION_TICKS;
    }

    /**
     * Runs after every interaction tick. It renews the approach reservation, which lasts 40 ticks,
     * and on the last tick of the short interaction closes the container itself.
     */
    @Inject(method = "onTargetInteraction", at = @At("RETURN"))
    private void sortingPatch$finishShortInteraction(
            TransportItemsBetweenContainers.TransportItemTarget target,
            PathfinderMob mob,
            CallbackInfo ci
    ) {
        // Without this renewal, a reservation taken at arrival could expire while the golem is
        // still working at the container.
        if (this.sortingPatch$approach != null) this.sortingPatch$reserveApproach(mob, this.sortingPatch$approach);
        // Only the exact final tick does the close, and only for copper golems.
        if (this.ticksSinceReachingTarget != SORTING_PATCH_INTERACTION_TICKS
                || !(mob instanceof CopperGolemEntity golem)) {
            return;
        }
        BlockState state = mob.m_9236_().m_8055_(target.pos());
        // A state that has the BarrelBlock.f_49043_ property gets it set to false with update flag
        // 3. Any other block receives a block event with id 1 and parameter 0.
        if (state.m_61138_(BarrelBlock.f_49043_)) {
            mob.m_9236_().m_7731_(target.pos(), state.m_61124_(BarrelBlock.f_49043_, false), 3);
        } else {
            mob.m_9236_().m_7696_(target.pos(), state.m_60734_(), 1, 0);
        }
        // Resetting the opened-chest position and the golem state to IDLE ends the open-container
        // display that the shortened interaction would otherwise leave.
        golem.clearOpenedChestPos();
        golem.setState(CopperGolemState.IDLE);
    }

    /**
     * Takes over target selection for copper golems and always cancels the original search. An
     * empty result therefore means no trip, never a fallback to the original choice.
     */
    @Inject(method = "getTransportTarget", at = @At("HEAD"), cancellable = true)
    private void sortingPatch$selectTarget(
            ServerLevel level,
            PathfinderMob mob,
            CallbackInfoReturnable<Optional<TransportItemsBetweenContainers.TransportItemTarget>> cir
    ) {
        if (!(mob instanceof CopperGolemEntity golem)) return;
        SortingMemory memory = (SortingMemory) golem;
        // A stored input that still holds a source block is kept in canonical form. Otherwise the
        // nearest source within the discovery box becomes the input.
        if (!this.sortingPatch$refreshInput(level, memory)) this.sortingPatch$assignNearestInput(level, memory, this.sortingPatch$containers(level, mob.m_20183_()), mob.m_20183_());
        // Rebalancing runs before choosing, so the destination list used below is the one shared
        // across the input's golems.
        this.sortingPatch$rebalanceNetwork(level, memory);
        // The flag is cleared first so that the deposit and wanted-block hooks see only this
        // search's decision.
        memory.sortingPatch$setReturningHeldItem(false);
        SortingPatchChoice choice;
        // With an empty hand the only possible trip is to the input to fetch an item.
        if (mob.m_21205_().m_41619_()) {
            choice = this.sortingPatch$inputChoice(level, mob, memory);
        } else {
            choice = this.sortingPatch$destinationChoice(level, mob, memory, mob.m_21205_());
            if (choice == null) {
                // When no destination accepts the carried stack, the stack goes back to the input.
                // The flag makes sortingPatch$allowSmartDeposit and
                // sortingPatch$allowInputAsReturnTarget accept the input for this trip.
                choice = this.sortingPatch$returnInputChoice(level, mob, memory, mob.m_21205_());
                memory.sortingPatch$setReturningHeldItem(choice != null);
            }
        }
        // The approach chosen here is kept for walking, so probing is not repeated on the next
        // tick; the previous trip's reservation is released first.
        this.sortingPatch$releaseApproach(mob);
        this.sortingPatch$approach = choice == null ? null : choice.approach();
        if (this.sortingPatch$approach != null) this.sortingPatch$reserveApproach(mob, this.sortingPatch$approach);
        cir.setReturnValue(choice == null ? Optional.empty() : Optional.of(choice.target()));
    }

    /**
     * Returns true only when a remembered input still holds a source block. In that case it is
     * rewritten to its canonical position so both halves of a double chest compare equal.
     */
    @Unique
    private boolean sortingPatch$refreshInput(ServerLevel level, SortingMemory memory) {
        BlockPos input = memory.sortingPatch$getInput();
        if (input == null) return false;
        TransportItemsBetweenContainers.TransportItemTarget current =
                TransportItemsBetweenContainers.TransportItemTarget.tryCreatePossibleTarget(input, level);
        // A missing or changed block clears the memory, so the caller searches for a new input.
        if (current == null || !this.sourceBlockType.test(current.state())) {
            memory.sortingPatch$setInput(null);
            return false;
        }
        memory.sortingPatch$setInput(sortingPatch$canonical(current));
        return true;
    }

    /**
     * Scans the given block entities for the first source block at the smallest distance from
     * origin. A strictly smaller distance is needed to replace the current best, so the earliest
     * one found wins a tie.
     */
    @Unique
    private void sortingPatch$assignNearestInput(ServerLevel level, SortingMemory memory, List<BlockEntity> entities, BlockPos origin) {
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;
        for (BlockEntity entity : entities) {
            TransportItemsBetweenContainers.TransportItemTarget possible =
                    TransportItemsBetweenContainers.TransportItemTarget.tryCreatePossibleTarget(entity, level);
            if (possible == null || !this.sourceBlockType.test(possible.state())) continue;
            BlockPos candidate = sortingPatch$canonical(possible);
            double distance = candidate.m_123331_(origin);
            if (distance >= bestDistance) continue;
            best = candidate;
            bestDistance = distance;
        }
        // When no source is found the input stays null, and the choosers later return null for
        // want of an input.
        if (best != null) memory.sortingPatch$setInput(best);
    }

    /**
     * Gives every golem within 64 blocks that shares this input the same destination set: each
     * destination-type container in the discovery box around the input, with a double chest
     * counted once. The work runs at most once every 20 ticks per input and level.
     */
    @Unique
    private void sortingPatch$rebalanceNetwork(ServerLevel level, SortingMemory memory) {
        BlockPos input = memory.sortingPatch$getInput();
        if (input == null) return;
        Map<Long, SortingPatchBalanceState> levelState =
                SORTING_PATCH_BALANCE_STATE.computeIfAbsent(level, ignored -> new HashMap<>());
        long now = level.m_46467_();
        // Pruning runs only on ticks divisible by 200 and only when the map exceeds 64 inputs. It
        // drops entries last written more than 1200 ticks ago.
        if (levelState.size() > 64 && now % 200L == 0L) {
            levelState.entrySet().removeIf(entry -> now - entry.getValue().tick() > 1_200L);
        }
        SortingPatchBalanceState previous = levelState.get(input.m_121878_());
        // Example: a rebalance at tick 1000 makes a call at tick 1015 return here, and a call at
        // tick 1020 runs again.
        if (previous != null && now - previous.tick() < 20L) return;
        List<CopperGolemEntity> network = level.m_6443_(
                CopperGolemEntity.class,
                new AABB(input).m_82377_(64.0D, 64.0D, 64.0D),
                candidate -> input.equals(((SortingMemory) candidate).sortingPatch$getInput())
        );
        // No timestamp is stored for an empty network, so the next call retries immediately.
        if (network.isEmpty()) return;

        Map<Long, TransportItemsBetweenContainers.TransportItemTarget> logicalChests = new HashMap<>();
        for (BlockEntity entity : this.sortingPatch$containers(level, input)) {
            TransportItemsBetweenContainers.TransportItemTarget possible =
                    TransportItemsBetweenContainers.TransportItemTarget.tryCreatePossibleTarget(entity, level);
            if (possible == null || !this.sortingPatch$isDestination(possible.state())) continue;
            // Keyed by canonical packed position, so the second half of a double chest found is
            // skipped.
            logicalChests.putIfAbsent(sortingPatch$canonical(possible).m_121878_(), possible);
        }
        List<TransportItemsBetweenContainers.TransportItemTarget> destinations = new ArrayList<>(logicalChests.values());

        // The positions are kept both as BlockPos for membership tests on memories and as packed
        // longs for the chunk ticket update.
        Set<BlockPos> desiredDestinations = new HashSet<>();
        Set<Long> desiredPositions = new HashSet<>();
        for (TransportItemsBetweenContainers.TransportItemTarget destination : destinations) {
            BlockPos canonical = sortingPatch$canonical(destination);
            desiredDestinations.add(canonical);
            desiredPositions.add(canonical.m_121878_());
        }
        for (CopperGolemEntity member : network) {
            SortingMemory memberMemory = (SortingMemory) member;
            List<BlockPos> remembered = memberMemory.sortingPatch$getDestinations();
            // A member whose list already has the same size and every desired position is left
            // alone.
            if (remembered.size() == desiredDestinations.size()
                    && desiredDestinations.containsAll(remembered)) {
                continue;
            }
            // Stale positions are forgotten before the desired ones are added, so the member ends
            // with exactly the desired set when its list holds no duplicates.
            for (BlockPos existing : remembered) if (!desiredDestinations.contains(existing)) memberMemory.sortingPatch$forget(existing);
            for (BlockPos destination : desiredDestinations) memberMemory.sortingPatch$remember(destination);
        }

        // The ticket update runs only after all members are synced, using the same position set.
        SortingChunkTickets.update(level, input, desiredPositions, network);
        // The timestamp is written only after a full pass, so the early returns above do not start
        // the 20-tick wait.
        levelState.put(input.m_121878_(), new SortingPatchBalanceState(now));
    }

    /**
     * Targets the remembered input when one of its items has a known destination.
     */
    @Unique
    private SortingPatchChoice sortingPatch$inputChoice(ServerLevel level, PathfinderMob mob, SortingMemory memory) {
        BlockPos input = memory.sortingPatch$getInput();
        if (input == null) return null;
        TransportItemsBetweenContainers.TransportItemTarget possible =
                TransportItemsBetweenContainers.TransportItemTarget.tryCreatePossibleTarget(input, level);
        if (possible == null || !this.sourceBlockType.test(possible.state())) return null;
        // The trip is only worth making if at least one item type in the input has a remembered
        // destination that scores and has room.
        if (!this.sortingPatch$hasAvailableItem(level, memory, possible.container())) return null;
        BlockPos approach = this.sortingPatch$findApproach(mob, possible);
        // Score, distance and capacity are zero because pickup recomputes the amount from a
        // destination choice for the actual slot.
        return approach == null ? null : new SortingPatchChoice(possible, approach, 0, 0.0D, 0);
    }

    /**
     * Builds a trip back to the input for a stack no destination accepts. The capacity is the
     * input's free room for that stack, capped at its count.
     */
    @Unique
    private SortingPatchChoice sortingPatch$returnInputChoice(ServerLevel level, PathfinderMob mob, SortingMemory memory, ItemStack carried) {
        BlockPos input = memory.sortingPatch$getInput();
        if (input == null) return null;
        TransportItemsBetweenContainers.TransportItemTarget possible =
                TransportItemsBetweenContainers.TransportItemTarget.tryCreatePossibleTarget(input, level);
        if (possible == null || !this.sourceBlockType.test(possible.state())) return null;
        int capacity = sortingPatch$availableCapacity(possible.container(), carried);
        // A full input means no trip at all, and the golem keeps the item.
        if (capacity == 0) return null;
        BlockPos approach = this.sortingPatch$findApproach(mob, possible);
        return approach == null ? null : new SortingPatchChoice(possible, approach, 0, 0.0D, capacity);
    }

    /**
     * Ranks the remembered destinations for the carried stack and returns the first reachable
     * approach in the best allowed tier, or null when the golem should return the item or wait.
     */
    @Unique
    private SortingPatchChoice sortingPatch$destinationChoice(ServerLevel level, PathfinderMob mob, SortingMemory memory, ItemStack carried) {
        List<SortingPatchDestinationCandidate> candidates = new ArrayList<>();
        for (BlockPos pos : memory.sortingPatch$getDestinations()) {
            TransportItemsBetweenContainers.TransportItemTarget possible =
                    TransportItemsBetweenContainers.TransportItemTarget.tryCreatePossibleTarget(pos, level);
            if (possible == null || !this.sortingPatch$isDestination(possible.state())) continue;
            SortingPatchInventoryMatch match = sortingPatch$inspectInventory(possible.container(), carried);
            // Zero capacity means no room, and score zero means a non-empty container with nothing
            // related to the item.
            if (match.capacity() == 0 || match.score() == 0) continue;
            double distance = possible.pos().m_203193_(mob.m_20182_());
            candidates.add(new SortingPatchDestinationCandidate(
                    possible,
                    match.score(),
                    match.affinity(),
                    distance,
                    match.capacity()
            ));
        }
        if (candidates.isEmpty()) {
            sortingPatch$logDecision(level, mob, carried, "no_candidate", null);
            return null;
        }
        // Order: higher score first, then more matching items (affinity), then nearer.
        candidates.sort(Comparator.comparingInt(SortingPatchDestinationCandidate::score).reversed()
                .thenComparing(Comparator.comparingInt(SortingPatchDestinationCandidate::affinity).reversed())
                .thenComparingDouble(SortingPatchDestinationCandidate::distance));

        // The strongest score decides which weaker tiers may ever be used.
        int strongestScore = candidates.get(0).score();
        for (int tierStart = 0; tierStart < candidates.size();) {
            int tierScore = candidates.get(tierStart).score();
            // Example: with an exact match present (score 6), a tier scoring 4 or lower ends the
            // search instead of being tried.
            if (strongestScore >= 4 && tierScore < strongestScore) return null;
            // Empty containers (score 1) are used only when no container scores at least 2.
            if (strongestScore >= 2 && tierScore == 1) return null;

            int tierAffinity = candidates.get(tierStart).affinity();
            // A tier is the run of candidates with the same score and affinity, already sorted by
            // distance within it.
            int tierEnd = tierStart + 1;
            while (tierEnd < candidates.size()
                    && candidates.get(tierEnd).score() == tierScore
                    && candidates.get(tierEnd).affinity() == tierAffinity) {
                tierEnd++;
            }

            SortingPatchDestinationCandidate temporarilyUnavailable = null;
            for (int index = tierStart; index < tierEnd; index++) {
                SortingPatchDestinationCandidate candidate = candidates.get(index);
                // The probe reports both an approach and whether reachable spots were rejected
                // because they were reserved or blocked.
                SortingPatchApproachProbe probe = this.sortingPatch$probeApproach(mob, candidate.target());
                if (probe.approach() != null) {
                    sortingPatch$logDecision(level, mob, carried, "selected", candidate);
                    return new SortingPatchChoice(
                            candidate.target(),
                            probe.approach(),
                            candidate.score(),
                            candidate.distance(),
                            candidate.capacity()
                    );
                }
                // Only the first reserved candidate is kept, and it is used only for the debug
                // log.
                if (probe.temporarilyUnavailable() && temporarilyUnavailable == null) {
                    temporarilyUnavailable = candidate;
                }
            }

            // A reserved target of this tier is not replaced by another
            // target; the caller returns the item to the input instead.
            if (temporarilyUnavailable != null) {
                sortingPatch$logDecision(level, mob, carried, "reserved_wait", temporarilyUnavailable);
                return null;
            }

            // When no approach reaches a matching tier, do not divert to a
            // weaker one.
            if (tierScore >= 2 && tierAffinity > 0) {
                sortingPatch$logDecision(level, mob, carried, "route_wait", candidates.get(tierStart));
                return null;
            }
            tierStart = tierEnd;
        }
        return null;
    }

    /**
     * Writes one debug line per decision, at most once every 200 ticks for each combination of
     * golem, item, result and target, and does nothing unless debug logging is enabled.
     */
    @Unique
    private void sortingPatch$logDecision(
            ServerLevel level,
            PathfinderMob mob,
            ItemStack carried,
            String result,
            SortingPatchDestinationCandidate candidate
    ) {
        if (!BraroBex.LOGGER.isDebugEnabled()) return;
        // The item's registry key names the item in both the throttle key and the message.
        String item = BuiltInRegistries.f_257033_.m_7981_(carried.m_41720_()).toString();
        String target = candidate == null ? "none" : candidate.target().pos().m_123344_();
        String key = mob.m_20148_() + "|" + item + "|" + result + "|" + target;
        long now = level.m_46467_();
        Long previous = this.sortingPatch$decisionLogs.get(key);
        if (previous != null && now - previous < 200L) return;
        // Above 128 keys, entries at least 200 ticks old are removed before the new key is added.
        if (this.sortingPatch$decisionLogs.size() > 128) {
            this.sortingPatch$decisionLogs.entrySet()
                    .removeIf(entry -> now - entry.getValue() >= 200L);
        }
        this.sortingPatch$decisionLogs.put(key, now);
        // The message also reports how many destinations the golem remembers, which shows whether
        // the network sync has reached it.
        BraroBex.LOGGER.debug(
                "Copper golem sorting decision: golem={} item={} result={} target={} score={} affinity={} capacity={} remembered={}",
                mob.m_20148_(),
                item,
                result,
                target,
                candidate == null ? 0 : candidate.score(),
                candidate == null ? 0 : candidate.affinity(),
                candidate == null ? 0 : candidate.capacity(),
                ((SortingMemory) mob).sortingPatch$getDestinations().size()
        );
    }

    /**
     * Returns true at the first distinct item in the input that has a usable destination. Slots
     * whose item matches an already checked one are skipped, so each item type is scanned once.
     */
    @Unique
    private boolean sortingPatch$hasAvailableItem(ServerLevel level, SortingMemory memory, Container input) {
        List<ItemStack> checked = new ArrayList<>();
        for (int slot = 0; slot < input.m_6643_(); slot++) {
            ItemStack stack = input.m_8020_(slot);
            if (stack.m_41619_() || checked.stream().anyMatch(previous -> ItemStack.m_150942_(previous, stack))) {
                continue;
            }
            // A one-count signature of the stack is kept only for the same-item comparison with
            // later slots.
            ItemStack signature = stack.m_41777_();
            signature.m_41764_(1);
            checked.add(signature);
            if (sortingPatch$hasInventoryDestination(level, memory, stack)) return true;
        }
        return false;
    }

    /**
     * Uses the same filter as sortingPatch$destinationChoice (a live destination block with room
     * and a positive score) but does no approach probing, so it can answer that a trip would be
     * worthwhile without pathing.
     */
    @Unique
    private boolean sortingPatch$hasInventoryDestination(ServerLevel level, SortingMemory memory, ItemStack carried) {
        for (BlockPos pos : memory.sortingPatch$getDestinations()) {
            TransportItemsBetweenContainers.TransportItemTarget possible =
                    TransportItemsBetweenContainers.TransportItemTarget.tryCreatePossibleTarget(pos, level);
            if (possible == null || !this.sortingPatch$isDestination(possible.state())) continue;
            SortingPatchInventoryMatch match = sortingPatch$inspectInventory(possible.container(), carried);
            if (match.capacity() > 0 && match.score() > 0) return true;
        }
        return false;
    }

    /**
     * Can only change a false result of the original check to true. This happens when the
     * container has room for the carried stack and either the golem is returning its item or the
     * container scores above zero.
     */
    @Inject(
        method = "matchesLeavingItemsRequirement",
        at = @At("RETURN"),
        cancellable = true
    )
    private static void sortingPatch$allowSmartDeposit(
            PathfinderMob mob,
            Container container,
            CallbackInfoReturnable<Boolean> cir
    ) {
        if (cir.getReturnValue()) return;
        ItemStack carried = mob.m_21205_();
        SortingPatchInventoryMatch match = sortingPatch$inspectInventory(container, carried);
        // No room means the original false stands, even for a return trip.
        if (match.capacity() == 0) return;
        if (mob instanceof SortingMemory memory && memory.sortingPatch$isReturningHeldItem()) {
            cir.setReturnValue(true);
            return;
        }
        // An empty container scores 1, so any empty container with room passes here.
        if (match.score() > 0) cir.setReturnValue(true);
    }

    @Inject(method = "isWantedBlock", at = @At("RETURN"), cancellable = true)
    private void sortingPatch$allowInputAsReturnTarget(
            PathfinderMob mob,
            BlockState state,
            CallbackInfoReturnable<Boolean> cir
    ) {
        // A golem carrying an item accepts any barrel as a wanted block.
        if (!mob.m_21205_().m_41619_() && state.m_60734_() instanceof BarrelBlock) {
            cir.setReturnValue(true);
            return;
        }
        // During a return trip the input's source block type counts as wanted as well.
        if (mob instanceof SortingMemory memory
                && memory.sortingPatch$isReturningHeldItem()
                && this.sourceBlockType.test(state)) {
            cir.setReturnValue(true);
        }
    }

    /**
     * A barrel counts as a destination whatever the destination predicate says.
     */
    @Unique
    private boolean sortingPatch$isDestination(BlockState state) {
        return this.destinationBlockType.test(state) || state.m_60734_() instanceof BarrelBlock;
    }

    /**
     * Replaces walking so the golem heads for the reserved approach block rather than the
     * container. The original method body never runs while a target is set.
     */
    @Inject(method = "walkTowardsTarget", at = @At("HEAD"), cancellable = true)
    private void sortingPatch$walk(PathfinderMob mob, CallbackInfo ci) {
        if (this.target == null) return;
        // The approach is found lazily when the target was set without a choice here.
        if (this.sortingPatch$approach == null) this.sortingPatch$approach = this.sortingPatch$findApproach(mob, this.target);
        if (this.sortingPatch$approach == null) {
            this.stopTargetingCurrentTarget(mob);
            ci.cancel();
            return;
        }
        // Walking stops when another golem holds a live reservation on the spot, or when the stall
        // monitor gives up. stopTargetingCurrentTarget then also releases this golem's
        // reservation.
        if (!this.sortingPatch$reserveApproach(mob, this.sortingPatch$approach)
                || !this.sortingPatch$monitorProgress(mob)) {
            this.stopTargetingCurrentTarget(mob);
            ci.cancel();
            return;
        }
        // The walk target is set to the approach with completion range 0, and the navigation path
        // is checked after that.
        BehaviorUtils.m_22617_(mob, this.sortingPatch$approach, this.speedModifier, 0);
        Path activePath = mob.m_21573_().m_26570_();
        // A new path is requested when there is none, when m_77392_ holds for the active path, or
        // when the path ends somewhere other than the approach.
        if (activePath == null
                || activePath.m_77392_()
                || !activePath.m_77406_().equals(this.sortingPatch$approach)) {
            mob.m_21573_().m_26519_(
                    this.sortingPatch$approach.m_123341_() + 0.5D,
                    this.sortingPatch$approach.m_123342_(),
                    this.sortingPatch$approach.m_123343_() + 0.5D,
                    this.speedModifier
            );
        }
        ci.cancel();
    }

    /**
     * Once the golem stands at its approach it starts the interaction at once, without the
     * original method's distance handling.
     */
    @Inject(method = "onTravelToTarget", at = @At("HEAD"), cancellable = true)
    private void sortingPatch$interactAtApproach(
            TransportItemsBetweenContainers.TransportItemTarget target,
            Level level,
            PathfinderMob mob,
            CallbackInfo ci
    ) {
        if (this.sortingPatch$approach == null || !this.sortingPatch$atApproach(mob)) return;
        this.startOnReachedTargetInteraction(target, mob);
        ci.cancel();
    }

    /**
     * Replaces the route check. It succeeds when the golem already stands at the approach, or when
     * a path to the approach passes m_77403_.
     */
    @Inject(method = "hasValidTravellingPath", at = @At("HEAD"), cancellable = true)
    private void sortingPatch$validateRoute(
            Level level,
            TransportItemsBetweenContainers.TransportItemTarget target,
            PathfinderMob mob,
            CallbackInfoReturnable<Boolean> cir
    ) {
        if (this.sortingPatch$approach == null) this.sortingPatch$approach = this.sortingPatch$findApproach(mob, target);
        if (this.sortingPatch$approach == null) {
            cir.setReturnValue(false);
            return;
        }
        if (this.sortingPatch$atApproach(mob)) {
            cir.setReturnValue(true);
            return;
        }
        Path path = mob.m_21573_().m_26570_();
        // The active path is reused only when it ends at the approach. Otherwise a fresh path is
        // computed, which does not replace the golem's current navigation.
        if (path == null || !path.m_77406_().equals(this.sortingPatch$approach)) {
            path = mob.m_21573_().m_7864_(this.sortingPatch$approach, 0);
        }
        cir.setReturnValue(path != null && path.m_77403_());
    }

    /**
     * True when the golem is within 0.8 blocks horizontally of the approach column's center and
     * within 1.25 blocks vertically of its base. Example: 0.7 blocks off along x gives 0.49, which
     * is not over 0.64.
     */
    @Unique
    private boolean sortingPatch$atApproach(PathfinderMob mob) {
        double dx = mob.m_20185_() - (this.sortingPatch$approach.m_123341_() + 0.5D);
        double dz = mob.m_20189_() - (this.sortingPatch$approach.m_123343_() + 0.5D);
        return dx * dx + dz * dz <= 0.64D
                && Math.abs(mob.m_20186_() - this.sortingPatch$approach.m_123342_()) <= 1.25D;
    }

    /**
     * Accepts the target as within distance when the golem stands at its approach and the same
     * reach and sight rule used for probing still holds. Otherwise the original check runs.
     */
    @Inject(method = "isWithinTargetDistance", at = @At("HEAD"), cancellable = true)
    private void sortingPatch$acceptValidatedApproach(
            double distance,
            TransportItemsBetweenContainers.TransportItemTarget target,
            Level level,
            PathfinderMob mob,
            Vec3 center,
            CallbackInfoReturnable<Boolean> cir
    ) {
        if (this.sortingPatch$approach == null || !this.sortingPatch$atApproach(mob)) return;
        // The interaction point is half a block above the approach block's center, matching the
        // offset table.
        Vec3 interactionPoint = this.sortingPatch$approach.m_252807_().m_82520_(0.0D, 0.5D, 0.0D);
        Vec3 targetCenter = target.pos().m_252807_();
        if (interactionPoint.m_82557_(targetCenter) > SORTING_PATCH_REACH_SQUARED) return;
        HitResult sight = level.m_45547_(new ClipContext(
                interactionPoint,
                targetCenter,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                mob
        ));
        // Only a ray that first hits the target's own block counts as sight, so a block in between
        // fails it.
        if (sight.m_6662_() == HitResult.Type.BLOCK
                && ((BlockHitResult) sight).m_82425_().equals(target.pos())) {
            cir.setReturnValue(true);
        }
    }

    /**
     * Resets every piece of trip state whenever the behavior drops its target.
     */
    @Inject(method = "stopTargetingCurrentTarget", at = @At("HEAD"))
    private void sortingPatch$clearApproach(PathfinderMob mob, CallbackInfo ci) {
        // Must run before the approach is cleared, because the release looks up the reservation by
        // the approach position.
        this.sortingPatch$releaseApproach(mob);
        this.sortingPatch$approach = null;
        this.sortingPatch$lastMonitoredApproach = null;
        this.sortingPatch$lastMovementPosition = null;
        this.sortingPatch$stationaryTicks = 0;
    }

    /**
     * Replaces pickup for golems with sorting memory. It takes from the first slot whose item has
     * a reachable destination, moving no more than the configured transport stack size and no more
     * than the destination can hold.
     */
    @Inject(method = "pickUpItems", at = @At("HEAD"), cancellable = true)
    private void sortingPatch$pickup(PathfinderMob mob, Container container, CallbackInfo ci) {
        if (!(mob instanceof SortingMemory memory) || !(mob.m_9236_() instanceof ServerLevel level)) return;
        ItemStack selected = ItemStack.f_41583_;
        for (int slot = 0; slot < container.m_6643_(); slot++) {
            ItemStack stack = container.m_8020_(slot);
            // Each non-empty slot runs a full destination choice, including approach probing,
            // until one succeeds.
            SortingPatchChoice destination = stack.m_41619_() ? null : this.sortingPatch$destinationChoice(level, mob, memory, stack);
            if (destination != null) {
                // Example: a slot holds 64, the configured size is 16 and the destination has room
                // for 10, so 10 are removed.
                selected = container.m_7407_(slot, Math.min(
                        Math.min(stack.m_41613_(), CommonConfig.golemTransportStackSize()),
                        destination.capacity()
                ));
                break;
            }
        }
        // The hand is always set, so a failed search leaves it empty.
        mob.m_8061_(EquipmentSlot.MAINHAND, selected);
        mob.m_21508_(EquipmentSlot.MAINHAND);
        container.m_6596_();
        this.clearMemoriesAfterMatchingTargetFound(mob);
        if (!selected.m_41619_()) {
            // With an item in hand, the next trip (to the chosen destination) starts in the same
            // tick.
            this.sortingPatch$continueCycle(level, mob);
        } else {
            // Nothing was taken, so the golem waits 20 ticks before searching again.
            mob.m_6274_().m_21879_(ModMemoryTypes.TRANSPORT_ITEMS_COOLDOWN_TICKS.get(), 20);
        }
        ci.cancel();
    }

    /**
     * Replaces put-down for copper golems. It tops up matching stacks first, then fills empty
     * slots, and keeps whatever does not fit.
     */
    @Inject(method = "putDownItem", at = @At("HEAD"), cancellable = true)
    private void sortingPatch$stackBeforeEmpty(PathfinderMob mob, Container container, CallbackInfo ci) {
        if (!(mob instanceof CopperGolemEntity) || !(mob.m_9236_() instanceof ServerLevel level)) return;
        // A working copy is drained while slots are filled, and the hand is replaced only at the
        // end.
        ItemStack remainder = mob.m_21205_().m_41777_();
        for (int slot = 0; slot < container.m_6643_() && !remainder.m_41619_(); slot++) {
            ItemStack existing = container.m_8020_(slot);
            if (existing.m_41619_() || !container.m_7013_(slot, remainder) || !ItemStack.m_150942_(existing, remainder)) continue;
            // The room in a slot is limited by both the item's own stack limit and the container's
            // limit.
            int limit = Math.min(existing.m_41741_(), container.m_6893_());
            // Example: carrying 20 with 50 in a slot capped at 64 moves 14, leaving 6 for the
            // empty-slot pass.
            int moved = Math.min(limit - existing.m_41613_(), remainder.m_41613_());
            if (moved > 0) {
                existing.m_41769_(moved);
                remainder.m_41774_(moved);
                container.m_6836_(slot, existing);
            }
        }
        for (int slot = 0; slot < container.m_6643_() && !remainder.m_41619_(); slot++) {
            if (!container.m_8020_(slot).m_41619_() || !container.m_7013_(slot, remainder)) continue;
            // Each empty slot takes up to one full stack of the remainder.
            int moved = Math.min(Math.min(remainder.m_41741_(), container.m_6893_()), remainder.m_41613_());
            ItemStack placed = remainder.m_41777_();
            placed.m_41764_(moved);
            container.m_6836_(slot, placed);
            remainder.m_41774_(moved);
        }
        container.m_6596_();
        mob.m_8061_(EquipmentSlot.MAINHAND, remainder);
        // An empty hand continues straight to the next trip. A leftover stays in hand, and
        // dropping the target makes the next search pick another destination or the input.
        if (remainder.m_41619_()) {
            this.clearMemoriesAfterMatchingTargetFound(mob);
            this.sortingPatch$continueCycle(level, mob);
        } else {
            this.stopTargetingCurrentTarget(mob);
        }
        ci.cancel();
    }

    /**
     * Runs the search (including sortingPatch$selectTarget) and starts travelling in the same
     * tick. The target must be assigned before the travel, visit and walk calls, because they read
     * it.
     */
    @Unique
    private void sortingPatch$continueCycle(ServerLevel level, PathfinderMob mob) {
        Optional<TransportItemsBetweenContainers.TransportItemTarget> next = this.getTransportTarget(level, mob);
        if (next.isEmpty()) return;
        this.target = next.get();
        this.onStartTravelling(mob);
        this.setVisitedBlockPos(mob, level, this.target.pos());
        this.walkTowardsTarget(mob);
    }

    /**
     * Collects the block entities of loaded chunks whose position lies inside a box around center.
     * The box's half-extents are at least 32 blocks horizontally and 24 vertically.
     */
    @Unique
    private List<BlockEntity> sortingPatch$containers(ServerLevel level, BlockPos center) {
        List<BlockEntity> result = new ArrayList<>();
        int horizontal = Math.max(this.horizontalSearchDistance, SORTING_PATCH_DISCOVERY_HORIZONTAL);
        int vertical = Math.max(this.verticalSearchDistance, SORTING_PATCH_DISCOVERY_VERTICAL);
        AABB bounds = new AABB(center).m_82377_(horizontal, vertical, horizontal);
        // Example: center x = 100 with a 32-block reach gives chunk columns floorDiv(68, 16) = 4
        // through floorDiv(132, 16) = 8.
        int minChunkX = Math.floorDiv(center.m_123341_() - horizontal, 16);
        int maxChunkX = Math.floorDiv(center.m_123341_() + horizontal, 16);
        int minChunkZ = Math.floorDiv(center.m_123343_() - horizontal, 16);
        int maxChunkZ = Math.floorDiv(center.m_123343_() + horizontal, 16);
        for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
            for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
                LevelChunk loaded = level.m_7726_().m_7131_(chunkX, chunkZ);
                // A chunk lookup that returns null is skipped, so containers in such chunks are
                // not found.
                if (loaded == null) continue;
                for (BlockEntity entity : loaded.m_62954_().values()) {
                    BlockPos pos = entity.m_58899_();
                    if (bounds.m_82393_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_())) result.add(entity);
                }
            }
        }
        return result;
    }

    /**
     * Maps both halves of a double chest to one position: the half with the smaller packed long. A
     * single chest or any other block maps to its own position.
     */
    @Unique
    private static BlockPos sortingPatch$canonical(TransportItemsBetweenContainers.TransportItemTarget target) {
        if (!target.state().m_61138_(ChestBlock.f_51479_)
                || target.state().m_61143_(ChestBlock.f_51479_) == ChestType.SINGLE) {
            return target.pos();
        }
        Direction facing = target.state().m_61143_(BlockStateProperties.f_61374_);
        // The partner half lies on one of two sides of the facing, chosen by whether the chest
        // type is LEFT. The partner position is derived from the block state alone.
        Direction side = target.state().m_61143_(ChestBlock.f_51479_) == ChestType.LEFT
                ? facing.m_122427_()
                : facing.m_122428_();
        BlockPos other = target.pos().m_121945_(side);
        return target.pos().m_121878_() <= other.m_121878_() ? target.pos() : other;
    }

    /**
     * Sums the room for the carried stack over the slots the container accepts it in. Empty slots
     * count a full capped stack, and same-item slots count their remaining room. The result never
     * exceeds the carried count.
     */
    @Unique
    private static int sortingPatch$availableCapacity(Container container, ItemStack carried) {
        int capacity = 0;
        for (int slot = 0; slot < container.m_6643_(); slot++) {
            if (!container.m_7013_(slot, carried)) continue;
            ItemStack existing = container.m_8020_(slot);
            int limit = Math.min(carried.m_41741_(), container.m_6893_());
            if (existing.m_41619_()) {
                capacity += limit;
            } else if (ItemStack.m_150942_(existing, carried)) {
                capacity += Math.max(0, Math.min(existing.m_41741_(), container.m_6893_()) - existing.m_41613_());
            }
            // Returns early once enough room is found. Example: carrying 10, a slot at 60 of 64
            // adds 4, then an empty slot brings the total to 68 and 10 is returned.
            if (capacity >= carried.m_41613_()) return carried.m_41613_();
        }
        return capacity;
    }

    /**
     * Measures a container against the carried stack in one pass: room (capped at the carried
     * count), the best relation score over its items, and affinity (the total count of items at
     * that best score).
     */
    @Unique
    private static SortingPatchInventoryMatch sortingPatch$inspectInventory(
            Container container,
            ItemStack carried
    ) {
        int capacity = 0;
        int score = 0;
        int affinity = 0;
        boolean empty = true;
        for (int slot = 0; slot < container.m_6643_(); slot++) {
            ItemStack existing = container.m_8020_(slot);
            boolean exact = !existing.m_41619_() && ItemStack.m_150942_(existing, carried);
            if (container.m_7013_(slot, carried)) {
                int limit = Math.min(carried.m_41741_(), container.m_6893_());
                if (existing.m_41619_()) {
                    capacity += limit;
                } else if (exact) {
                    capacity += Math.max(0, Math.min(existing.m_41741_(), container.m_6893_()) - existing.m_41613_());
                }
            }
            if (!existing.m_41619_()) {
                empty = false;
                // Relation scores run from 6 for an m_41656_ match, through 4 (material family), 3
                // (semantic family) and 2 (category), down to 0 when unrelated.
                int slotScore = ItemStack.m_41656_(existing, carried) ? 6
                        : SortingCategories.sameMaterialFamily(existing, carried) ? 4
                        : SortingCategories.sameSemanticFamily(existing, carried) ? 3
                        : SortingCategories.sameCategory(existing, carried) ? 2
                        : 0;
                // Example: slots scoring 4 (10 items), 6 (5 items) and 6 (7 items) give score 6
                // and affinity 12, since the first 6 resets the total and the second adds to it.
                if (slotScore > score) {
                    score = slotScore;
                    affinity = existing.m_41613_();
                } else if (slotScore == score && slotScore > 0) {
                    affinity += existing.m_41613_();
                }
            }
        }
        // A container with no items reports score 1 and affinity 0, placing empty containers below
        // every related one.
        return new SortingPatchInventoryMatch(
                empty ? 1 : score, empty ? 0 : affinity,
                Math.min(capacity, carried.m_41613_())
        );
    }

    /**
     * Returns only the standing block from a probe, or null, and drops the reserved-or-blocked
     * flag.
     */
    @Unique
    private BlockPos sortingPatch$findApproach(
            PathfinderMob mob,
            TransportItemsBetweenContainers.TransportItemTarget target
    ) {
        return this.sortingPatch$probeApproach(mob, target).approach();
    }

    /**
     * Finds the best standing block for reaching a container: a free two-block-high spot whose
     * interaction point has sight of the container, that can be pathed to and is not blocked or
     * reserved by another golem. Nearest to the container wins, then nearest to the golem.
     */
    @Unique
    private SortingPatchApproachProbe sortingPatch$probeApproach(
            PathfinderMob mob,
            TransportItemsBetweenContainers.TransportItemTarget target
    ) {
        List<SortingPatchApproachCandidate> candidates = new ArrayList<>(256);
        Level level = mob.m_9236_();
        Vec3 targetCenter = target.pos().m_252807_();
        for (BlockPos offset : SORTING_PATCH_REACH_OFFSETS) {
            BlockPos candidate = target.pos().m_121955_(offset);
            // A candidate is skipped unless both its own block shape and the shape of the block
            // above it pass m_83281_.
            if (!level.m_8055_(candidate).m_60812_(level, candidate).m_83281_()
                    || !level.m_8055_(candidate.m_7494_()).m_60812_(level, candidate.m_7494_()).m_83281_()) {
                continue;
            }
            Vec3 interactionPoint = candidate.m_252807_().m_82520_(0.0D, 0.5D, 0.0D);
            HitResult sight = level.m_45547_(new ClipContext(
                    interactionPoint,
                    targetCenter,
                    ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE,
                    mob
            ));
            // The ray must first hit the container's own block, so spots behind other blocks are
            // dropped.
            if (sight.m_6662_() == HitResult.Type.BLOCK
                    && ((BlockHitResult) sight).m_82425_().equals(target.pos())) {
                candidates.add(new SortingPatchApproachCandidate(
                        candidate,
                        interactionPoint.m_82557_(targetCenter),
                        candidate.m_203193_(mob.m_20182_())
                ));
            }
        }
        candidates.sort(
                Comparator.comparingDouble(SortingPatchApproachCandidate::reachDistance)
                        .thenComparingDouble(SortingPatchApproachCandidate::mobDistance)
        );
        // Set once a pathable spot is rejected as unavailable. The caller then waits rather than
        // choosing a weaker container.
        boolean temporarilyUnavailable = false;
        Set<Long> groundReachable = new HashSet<>();
        if (mob.m_21573_() instanceof SortingNavigationAccess access) {
            // Ground paths are tried first over all candidates. A ground success clears any staged
            // route before returning.
            for (SortingPatchApproachCandidate scored : candidates) {
                BlockPos candidate = scored.pos();
                Path path = access.sortingPatch$createGroundProbe(candidate, 0);
                if (path == null || !path.m_77403_()) continue;
                groundReachable.add(candidate.m_121878_());
                if (this.sortingPatch$approachAvailable(mob, candidate)) {
                    access.sortingPatch$clearStagedRoute();
                    return new SortingPatchApproachProbe(candidate, temporarilyUnavailable);
                }
                temporarilyUnavailable = true;
            }
            // Ladder paths are tried only for spots with no ground path. A ladder success returns
            // without clearing the staged route.
            for (SortingPatchApproachCandidate scored : candidates) {
                BlockPos candidate = scored.pos();
                if (groundReachable.contains(candidate.m_121878_())) continue;
                Path path = access.sortingPatch$createLadderProbe(candidate, 0);
                if (path == null || !path.m_77403_()) continue;
                if (this.sortingPatch$approachAvailable(mob, candidate)) {
                    return new SortingPatchApproachProbe(candidate, temporarilyUnavailable);
                }
                temporarilyUnavailable = true;
                access.sortingPatch$clearStagedRoute();
            }
            access.sortingPatch$clearStagedRoute();
            return new SortingPatchApproachProbe(null, temporarilyUnavailable);
        }
        // Without the navigation extension, the navigation's ordinary path search is used for each
        // candidate.
        for (SortingPatchApproachCandidate scored : candidates) {
            BlockPos candidate = scored.pos();
            Path path = mob.m_21573_().m_7864_(candidate, 0);
            if (path == null || !path.m_77403_()) continue;
            if (this.sortingPatch$approachAvailable(mob, candidate)) {
                return new SortingPatchApproachProbe(candidate, temporarilyUnavailable);
            }
            temporarilyUnavailable = true;
        }
        return new SortingPatchApproachProbe(null, temporarilyUnavailable);
    }

    /**
     * Returns false once the golem has stood still for 40 consecutive walk ticks toward the same
     * approach. Any movement of 0.1 blocks or more (0.01 squared) resets the count.
     */
    @Unique
    private boolean sortingPatch$monitorProgress(PathfinderMob mob) {
        // A new approach starts monitoring afresh and always counts as progress.
        if (!this.sortingPatch$approach.equals(this.sortingPatch$lastMonitoredApproach)) {
            this.sortingPatch$lastMonitoredApproach = this.sortingPatch$approach.m_7949_();
            this.sortingPatch$lastMovementPosition = mob.m_20182_();
            this.sortingPatch$stationaryTicks = 0;
            return true;
        }
        Vec3 current = mob.m_20182_();
        if (this.sortingPatch$lastMovementPosition == null
                || current.m_82557_(this.sortingPatch$lastMovementPosition) >= 0.01D) {
            this.sortingPatch$lastMovementPosition = current;
            this.sortingPatch$stationaryTicks = 0;
            return true;
        }
        // Short stalls are tolerated; after 40 stationary ticks the approach
        // is blocked for 100 ticks.
        if (++this.sortingPatch$stationaryTicks < 40) return true;
        // The stalled spot is blocked for this instance until 100 ticks from now, so the next
        // probe picks a different one.
        this.sortingPatch$blockedApproaches.put(
                this.sortingPatch$approach.m_121878_(),
                mob.m_9236_().m_46467_() + 100L
        );
        if (mob.m_21573_() instanceof SortingNavigationAccess access) access.sortingPatch$rejectActiveLadder();
        return false;
    }

    /**
     * True when the spot is not blocked for this instance and any reservation on it belongs to
     * this golem or has expired.
     */
    @Unique
    private boolean sortingPatch$approachAvailable(PathfinderMob mob, BlockPos candidate) {
        long now = mob.m_9236_().m_46467_();
        // Expired blocks are pruned only on ticks divisible by 100 and only when more than 32 are
        // held. Otherwise each entry is removed when it is looked up after expiry.
        if (this.sortingPatch$blockedApproaches.size() > 32 && now % 100L == 0L) {
            this.sortingPatch$blockedApproaches.entrySet().removeIf(entry -> entry.getValue() <= now);
        }
        Long blockedUntil = this.sortingPatch$blockedApproaches.get(candidate.m_121878_());
        if (blockedUntil != null) {
            if (blockedUntil > now) return false;
            this.sortingPatch$blockedApproaches.remove(candidate.m_121878_());
        }
        Map<Long, SortingPatchApproachReservation> reservations =
                SORTING_PATCH_APPROACH_RESERVATIONS.computeIfAbsent(mob.m_9236_(), ignored -> new HashMap<>());
        if (reservations.size() > 128 && now % 100L == 0L) {
            reservations.entrySet().removeIf(entry -> entry.getValue().expires() <= now);
        }
        SortingPatchApproachReservation reservation = reservations.get(candidate.m_121878_());
        // Example: a reservation expiring at tick 1040 blocks other golems at tick 1030, and at
        // tick 1040 it is removed and the spot is free again.
        if (reservation != null && reservation.expires() <= now) {
            reservations.remove(candidate.m_121878_());
            reservation = null;
        }
        return reservation == null || reservation.owner().equals(mob.m_20148_());
    }

    /**
     * Claims or renews the spot for this golem for 40 ticks. It fails without changing anything
     * when another golem holds it.
     */
    @Unique
    private boolean sortingPatch$reserveApproach(PathfinderMob mob, BlockPos candidate) {
        if (!this.sortingPatch$approachAvailable(mob, candidate)) return false;
        // The claim is renewed on every walk tick and interaction tick, so it lapses about 40
        // ticks after the golem stops using the spot.
        SORTING_PATCH_APPROACH_RESERVATIONS
                .computeIfAbsent(mob.m_9236_(), ignored -> new HashMap<>())
                .put(
                        candidate.m_121878_(),
                        new SortingPatchApproachReservation(mob.m_20148_(), mob.m_9236_().m_46467_() + 40L)
                );
        return true;
    }

    /**
     * Removes the current approach's reservation only if this golem owns it, so another golem's
     * claim on the same spot is kept.
     */
    @Unique
    private void sortingPatch$releaseApproach(PathfinderMob mob) {
        if (this.sortingPatch$approach == null) return;
        Map<Long, SortingPatchApproachReservation> reservations =
                SORTING_PATCH_APPROACH_RESERVATIONS.get(mob.m_9236_());
        if (reservations == null) return;
        SortingPatchApproachReservation reservation = reservations.get(this.sortingPatch$approach.m_121878_());
        if (reservation != null && reservation.owner().equals(mob.m_20148_())) {
            reservations.remove(this.sortingPatch$approach.m_121878_());
        }
    }

    /**
     * A chosen trip: the container target plus the standing block. Capacity is read by pickup when
     * limiting how many items are taken.
     */
    @Unique
    private record SortingPatchChoice(
            TransportItemsBetweenContainers.TransportItemTarget target,
            BlockPos approach,
            int score,
            double distance,
            int capacity
    ) {}

    /**
     * One ranked destination with the values used for ordering, tiering and pickup limits.
     */
    @Unique
    private record SortingPatchDestinationCandidate(
            TransportItemsBetweenContainers.TransportItemTarget target,
            int score,
            int affinity,
            double distance,
            int capacity
    ) {}

    /**
     * Result of sortingPatch$inspectInventory. Score 1 with affinity 0 marks an empty container.
     */
    @Unique
    private record SortingPatchInventoryMatch(int score, int affinity, int capacity) {}

    /**
     * A null approach with the flag true means some reachable spot exists but is blocked or
     * reserved.
     */
    @Unique
    private record SortingPatchApproachProbe(BlockPos approach, boolean temporarilyUnavailable) {}

    /**
     * The reach distance is to the container's center and is the primary sort key. The distance to
     * the golem breaks ties.
     */
    @Unique
    private record SortingPatchApproachCandidate(
            BlockPos pos,
            double reachDistance,
            double mobDistance
    ) {}

    /**
     * Tick of the last completed rebalance for one input.
     */
    @Unique
    private record SortingPatchBalanceState(long tick) {}

    /**
     * The reserving golem's UUID and the tick at which the claim lapses.
     */
    @Unique
    private record SortingPatchApproachReservation(UUID owner, long expires) {}
}
