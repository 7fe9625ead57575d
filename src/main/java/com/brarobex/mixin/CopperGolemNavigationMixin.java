/*
 * Extends the copper golem's ground navigation so that, when a ground path cannot reach a target
 * more than one block above or below, the golem is routed to a nearby ladder column, climbs it
 * under direct position control, steps off at a standable block beside it and then re-paths on the
 * ground. Path requests arrive through m_7864_ or the SortingNavigationAccess probes, which reject
 * routes crossing f_13039_-tagged columns and ground paths ending too far from the target, and
 * fall back to a ladder search. A successful ladder route records the ladder stage fields, which
 * the per-tick m_7638_ override reads to move the golem along the column and to hand over at the
 * exit. Columns whose continuation fails are blocked for a while, and the last search is cached
 * briefly because it scans a wide area. Doors and trapdoors on the route are opened as the golem
 * reaches them.
 */
package com.brarobex.mixin;

import com.brarobex.SortingNavigationAccess;
import com.github.smallinger.copperagebackport.entity.ai.navigation.CopperGolemNavigation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

@Mixin(value = CopperGolemNavigation.class, remap = false)
public abstract class CopperGolemNavigationMixin extends GroundPathNavigation implements SortingNavigationAccess {
    /**
     * Selects which base search createGroundProbe runs.
     */
    @Shadow
    private boolean canPathToTargetsBelowSurface;

    /**
     * Non-null whenever a ladder stage is active; m_7864_ and createLadderProbe clear the stage
     * when asked for a different target.
     */
    @Unique
    private BlockPos sortingPatch$finalTarget;
    /**
     * Accuracy of the staged request, reused for the ground continuation probe once the golem
     * stands at the exit.
     */
    @Unique
    private int sortingPatch$accuracy;
    /**
     * True when the target lies below the golem, which flips the climb direction, the exit-height
     * test and the per-tick step.
     */
    @Unique
    private boolean sortingPatch$descending;

    // The ladder has priority over the final footprint until the golem reaches the exit.
    @Unique
    private BlockPos sortingPatch$ladder;
    /**
     * Walkable block beside the ladder at entry height, on the side given by the ladder's
     * LadderBlock.f_54337_ value; the tick re-paths here if the approach route ends short of the
     * column.
     */
    @Unique
    private BlockPos sortingPatch$ladderEntry;
    /**
     * Standable block next to the column chosen by findUsableExit; the golem is placed here when
     * the climb reaches its height.
     */
    @Unique
    private BlockPos sortingPatch$ladderExit;
    /**
     * Y of the column's top block, or Integer.MIN_VALUE while no stage is active.
     */
    @Unique
    private int sortingPatch$ladderTopY = Integer.MIN_VALUE;
    /**
     * Set only while the base tick runs, so that a stop requested from inside it keeps the ladder
     * stage.
     */
    @Unique
    private boolean sortingPatch$insideNavigationTick;

    // Short cache of the last ladder search while the target and golem stay close to where they were.
    @Unique
    private BlockPos sortingPatch$cachedOrigin;
    @Unique
    private BlockPos sortingPatch$cachedTarget;
    /**
     * Compared exactly with the new target's Y, so a different height always forces a full scan.
     */
    @Unique
    private int sortingPatch$cachedTargetY = Integer.MIN_VALUE;
    /**
     * The cache expires 100 units after the m_46467_ value at which it was filled.
     */
    @Unique
    private long sortingPatch$cacheUntil;
    /**
     * May hold null after a scan that found nothing; the cache check then fails and the scan
     * repeats.
     */
    @Unique
    private SortingPatchLadder sortingPatch$cachedLadder;
    /**
     * Keys are m_121878_ of a column's bottom block and values the m_46467_ value until which that
     * column is skipped; an entry is removed only when a later scan reaches that column after its
     * expiry.
     */
    @Unique
    private final Map<Long, Long> sortingPatch$failedLadders = new HashMap<>();

    protected CopperGolemNavigationMixin(final Mob entity, final Level level) {
        super(entity, level);
    }

    /**
     * Replaces the path request with a ground probe first and, when that fails its m_77403_ check,
     * a ladder route if one is found. A passing ground probe drops any staged ladder and is
     * returned as is, so walking wins over climbing.
     */
    @Overwrite
    @Override
    public Path m_7864_(final BlockPos target, final int accuracy) {
        // A new target invalidates the stage built for the previous one.
        if (this.sortingPatch$finalTarget != null && !this.sortingPatch$finalTarget.equals(target)) {
            this.sortingPatch$clearLadderStage();
        }

        Path normal = sortingPatch$createGroundProbe(target, accuracy);
        if (normal != null && normal.m_77403_()) {
            this.sortingPatch$clearLadderStage();
        }
        return sortingPatch$ladderFallback(normal, target, accuracy);
    }

    /**
     * Builds only a ground path, never a ladder route; the tick also uses it for the continuation
     * after the exit.
     */
    @Override
    public Path sortingPatch$createGroundProbe(final BlockPos target, final int accuracy) {
        if (!this.canPathToTargetsBelowSurface) {
            return sortingPatch$validateGroundEndpoint(
                    sortingPatch$rejectFencePath(super.m_7864_(target, accuracy)),
                    target,
                    accuracy);
        }

        // With below-surface targets allowed, the multi-target search with range 8 runs only if
        // m_7131_ returns the chunk holding the target's x/z section; otherwise no path is
        // produced.
        final LevelChunk chunk = this.f_26495_.m_7726_()
                .m_7131_(SectionPos.m_123171_(target.m_123341_()), SectionPos.m_123171_(target.m_123343_()));
        if (chunk == null) {
            return null;
        }

        return sortingPatch$validateGroundEndpoint(
                sortingPatch$rejectFencePath(super.m_26551_(Set.of(target), 8, false, accuracy)),
                target,
                accuracy);
    }

    /**
     * Skips the ground probe by passing no original path; when the height difference is at most
     * one, the fallback returns that null original.
     */
    @Override
    public Path sortingPatch$createLadderProbe(final BlockPos target, final int accuracy) {
        if (this.sortingPatch$finalTarget != null && !this.sortingPatch$finalTarget.equals(target)) {
            this.sortingPatch$clearLadderStage();
        }
        return this.sortingPatch$ladderFallback(null, target, accuracy);
    }

    /**
     * Drops a ground path whose end node lies more than max(1, accuracy) away on x or z or more
     * than one block vertically from the target; null paths, paths failing m_77403_ and paths
     * without an end node pass through unchanged. Example: accuracy 0 gives tolerance 1, so an end
     * at (10,64,12) fits target (11,65,12) but an end at (10,62,12) does not.
     */
    @Unique
    private Path sortingPatch$validateGroundEndpoint(final Path candidate, final BlockPos target, final int accuracy) {
        if (candidate == null || !candidate.m_77403_() || candidate.m_77395_() == null) {
            return candidate;
        }

        final BlockPos end = candidate.m_77395_().m_77288_();
        final int horizontalTolerance = Math.max(1, accuracy);
        if (Math.abs(end.m_123341_() - target.m_123341_()) <= horizontalTolerance
                && Math.abs(end.m_123343_() - target.m_123343_()) <= horizontalTolerance
                && Math.abs(end.m_123342_() - target.m_123342_()) <= 1) {
            return candidate;
        }
        return null;
    }

    /**
     * Blocks the current column's bottom for 200 units past m_46467_ so the next searches skip it,
     * then clears the stage; with no active ladder only the clearing happens.
     */
    @Override
    public void sortingPatch$rejectActiveLadder() {
        if (this.sortingPatch$ladder != null) {
            this.sortingPatch$failedLadders.put(this.sortingPatch$ladder.m_121878_(), this.f_26495_.m_46467_() + 200L);
        }
        this.sortingPatch$clearLadderStage();
    }

    @Override
    public void sortingPatch$clearStagedRoute() {
        this.sortingPatch$clearLadderStage();
    }

    /**
     * Barriers are opened before the fence check and the base tick so doors ahead are already
     * open, and the ladder handling runs after the base tick so it can override the position the
     * base tick left.
     */
    @Override
    public void m_7638_() {
        sortingPatch$openImmediateRouteBarriers();
        // A next step onto or diagonally past a fence column stops navigation, which also clears
        // the ladder stage because the tick flag is not set yet.
        if (this.f_26496_ != null && !this.f_26496_.m_77392_() && sortingPatch$nextStepTouchesFence()) {
            this.f_26494_.m_6862_(false);
            this.m_26573_();
            return;
        }

        // try/finally resets the flag even if the base tick throws; a stuck flag would keep later
        // stops from clearing the stage.
        this.sortingPatch$insideNavigationTick = true;
        try {
            super.m_7638_();
        } finally {
            this.sortingPatch$insideNavigationTick = false;
        }

        final BlockPos destination = this.sortingPatch$finalTarget;
        final BlockPos ladder = this.sortingPatch$ladder;
        final BlockPos exit = this.sortingPatch$ladderExit;
        final boolean descending = this.sortingPatch$descending;
        final int ladderTopY = this.sortingPatch$ladderTopY;
        // Nothing further happens without a complete ladder stage.
        if (destination == null || ladder == null || exit == null) {
            return;
        }

        // Opens any door or trapdoor in the column one block above the golem, or below when
        // descending, so the climb is not blocked.
        final int climbY = this.f_26494_.m_20183_().m_123342_() + (descending ? -1 : 1);
        sortingPatch$openBarrier(new BlockPos(ladder.m_123341_(), climbY, ladder.m_123343_()));

        final double dx = this.f_26494_.m_20185_() - (ladder.m_123341_() + 0.5);
        final double dz = this.f_26494_.m_20189_() - (ladder.m_123343_() + 0.5);
        final double horizontalDistanceSqr = dx * dx + dz * dz;
        // Ascending example: top Y 70 and exit Y 71 give a threshold of min(70.25, 70.75) = 70.25.
        // Descending example: bottom Y 64 and exit Y 64 give max(64.25, 64.25) = 64.25.
        final double exitHeight = exit.m_123342_();
        final boolean reachedExitHeight = descending
                ? this.f_26494_.m_20186_() <= Math.max(ladder.m_123342_() + 0.25, exitHeight + 0.25)
                : this.f_26494_.m_20186_() >= Math.min(ladderTopY + 0.25, exitHeight - 0.25);
        // 2.25 is 1.5 squared, so the climb only drives the golem while it is within 1.5 blocks
        // horizontally of the column center.
        if (!reachedExitHeight && horizontalDistanceSqr <= 2.25) {
            // Moves 0.2 up or 0.16 down per tick, never past the exit height, snapped to the
            // column center with velocity set to Vec3.f_82478_ so the base movement cannot carry
            // it off.
            final double nextY = descending
                    ? Math.max(exitHeight, this.f_26494_.m_20186_() - 0.16)
                    : Math.min(exitHeight, this.f_26494_.m_20186_() + 0.2);
            this.f_26494_.m_6034_(ladder.m_123341_() + 0.5, nextY, ladder.m_123343_() + 0.5);
            this.f_26494_.m_20256_(Vec3.f_82478_);
            this.f_26494_.f_19789_ = 0.0F;
            return;
        }

        // At exit height the exit and the block above it are opened, the golem is placed on the
        // exit, and a ground path to the real destination is probed; success hands over to it,
        // failure blocks this column.
        if (reachedExitHeight) {
            sortingPatch$openBarrier(exit);
            sortingPatch$openBarrier(exit.m_7494_());
            this.f_26494_.m_6034_(exit.m_123341_() + 0.5, exit.m_123342_(), exit.m_123343_() + 0.5);
            this.f_26494_.m_20256_(Vec3.f_82478_);
            this.f_26494_.f_19789_ = 0.0F;
            final Path continuation = sortingPatch$createGroundProbe(destination, this.sortingPatch$accuracy);
            if (continuation != null && continuation.m_77403_()) {
                this.sortingPatch$clearLadderStage();
                this.m_26536_(continuation, this.f_26497_);
            } else {
                this.sortingPatch$rejectActiveLadder();
            }
            return;
        }

        // If the route ended before reaching the column, path to the same ladder entry again.
        if ((this.f_26496_ == null || this.f_26496_.m_77392_())
                && horizontalDistanceSqr > 2.25
                && this.sortingPatch$ladderEntry != null) {
            // Accuracy 1 matches the approach path built in ladderFallback; a failed retry leaves
            // the stage unchanged, so this branch tries again on the next tick.
            final Path retryEntry = sortingPatch$rejectFencePath(super.m_7864_(this.sortingPatch$ladderEntry, 1));
            if (retryEntry != null && retryEntry.m_77403_()) {
                this.m_26536_(retryEntry, this.f_26497_);
            }
            return;
        }
    }

    /**
     * Acts only while a path is active or a ladder stage exists, opening the golem's own block and
     * the one above it, plus the next node and the block above that.
     */
    @Unique
    private void sortingPatch$openImmediateRouteBarriers() {
        if ((this.f_26496_ != null && !this.f_26496_.m_77392_()) || this.sortingPatch$finalTarget != null) {
            final BlockPos current = this.f_26494_.m_20183_();
            sortingPatch$openBarrier(current);
            sortingPatch$openBarrier(current.m_7494_());
            if (this.f_26496_ != null && !this.f_26496_.m_77392_()) {
                final BlockPos next = this.f_26496_.m_77400_();
                sortingPatch$openBarrier(next);
                sortingPatch$openBarrier(next.m_7494_());
            }
        }
    }

    /**
     * Handles only DoorBlock instances with the f_13095_ tag and TrapDoorBlock instances with the
     * f_13102_ tag; a door goes through m_153165_ only when m_52815_ is false, and a trapdoor only
     * while its f_57514_ value is false, which is then set to true.
     */
    @Unique
    private void sortingPatch$openBarrier(final BlockPos pos) {
        final BlockState state = this.f_26495_.m_8055_(pos);
        if (state.m_204336_(BlockTags.f_13095_) && state.m_60734_() instanceof DoorBlock doorBlock) {
            if (!doorBlock.m_52815_(state)) {
                doorBlock.m_153165_(this.f_26494_, this.f_26495_, state, pos, true);
            }
        } else if (state.m_204336_(BlockTags.f_13102_) && state.m_60734_() instanceof TrapDoorBlock && !state.m_61143_(TrapDoorBlock.f_57514_)) {
            this.f_26495_.m_7731_(pos, state.m_61124_(TrapDoorBlock.f_57514_, true), 10);
        }
    }

    /**
     * Stops from outside the navigation tick discard the ladder stage; stops from inside keep it
     * so the climb logic after the base tick still sees its fields.
     */
    @Override
    public void m_26573_() {
        // Keep the ladder stage alive when stopping from inside the navigation tick.
        if (this.sortingPatch$insideNavigationTick && this.sortingPatch$finalTarget != null) {
            super.m_26573_();
            return;
        }

        this.sortingPatch$clearLadderStage();
        super.m_26573_();
    }

    /**
     * Resets every stage field but leaves the search cache and the failed-column map intact.
     */
    @Unique
    private void sortingPatch$clearLadderStage() {
        this.sortingPatch$finalTarget = null;
        this.sortingPatch$ladder = null;
        this.sortingPatch$ladderEntry = null;
        this.sortingPatch$ladderExit = null;
        this.sortingPatch$ladderTopY = Integer.MIN_VALUE;
        this.sortingPatch$descending = false;
    }

    /**
     * Returns original unchanged when it passes m_77403_, when the height difference is at most
     * one, when no column is found, or when no fence-free path to the entry passes m_77403_;
     * otherwise joins the approach nodes with the column nodes and records the stage.
     */
    @Unique
    private Path sortingPatch$ladderFallback(final Path original, final BlockPos target, final int accuracy) {
        final BlockPos origin = this.f_26494_.m_20183_();
        if ((original != null && original.m_77403_()) || Math.abs(target.m_123342_() - origin.m_123342_()) <= 1) {
            return original;
        }

        final SortingPatchLadder column = sortingPatch$findLadder(target);
        if (column == null) {
            return original;
        }

        final boolean descending = target.m_123342_() < origin.m_123342_();
        // Entry and exit heights are clamped to the column. Example: a column from Y 64 to 70,
        // origin Y 62 and target Y 75 give entryY = max(64, min(70, 62)) = 64 and exitY = max(64,
        // min(71, 75)) = 71, one above the top so the last node stands on it.
        final int entryY = Math.max(column.bottom().m_123342_(), Math.min(column.top().m_123342_(), origin.m_123342_()));
        final int exitY = Math.max(column.bottom().m_123342_(), Math.min(column.top().m_123342_() + 1, target.m_123342_()));
        final BlockPos entryLadder = new BlockPos(column.bottom().m_123341_(), entryY, column.bottom().m_123343_());
        // The entry is the neighbour of the column block at entry height in the direction of its
        // LadderBlock.f_54337_ value.
        final Direction openFace = this.f_26495_.m_8055_(entryLadder).m_61143_(LadderBlock.f_54337_);
        final BlockPos entry = entryLadder.m_121945_(openFace);

        final Path approach = sortingPatch$rejectFencePath(super.m_7864_(entry, 1));
        if (approach == null || !approach.m_77403_()) {
            return original;
        }

        final List<Node> nodes = new ArrayList<>();
        for (int i = 0; i < approach.m_77398_(); i++) {
            nodes.add(approach.m_77375_(i));
        }

        // Append the ladder column from the entry height to the exit height.
        final int step = descending ? -1 : 1;
        // Descending example: entryY 70 and exitY 64 add nodes at Y 70 down to 64; a node equal to
        // the current last node is not repeated.
        for (int y = entryY; descending ? y >= exitY : y <= exitY; y += step) {
            final Node node = new Node(column.bottom().m_123341_(), y, column.bottom().m_123343_());
            if (nodes.isEmpty() || !nodes.get(nodes.size() - 1).equals(node)) {
                nodes.add(node);
            }
        }

        // Stage fields are written only once a full route exists, so a failed fallback leaves any
        // earlier stage as it was.
        this.sortingPatch$finalTarget = target.m_7949_();
        this.sortingPatch$accuracy = accuracy;
        this.sortingPatch$descending = descending;
        this.sortingPatch$ladder = column.bottom();
        this.sortingPatch$ladderEntry = entry.m_7949_();
        this.sortingPatch$ladderExit = column.exit().m_7949_();
        this.sortingPatch$ladderTopY = column.top().m_123342_();
        return new Path(nodes, target, true);
    }

    /**
     * Rejects the whole path if any node stands in or on an f_13039_-tagged block, or if a
     * diagonal step, where x and z both change, passes a corner column that is. Example: a step
     * from (0,64,0) to (1,65,1) checks (0,64,1) and (1,64,0) at the lower Y.
     */
    @Unique
    private Path sortingPatch$rejectFencePath(final Path candidate) {
        if (candidate == null) {
            return null;
        }

        for (int index = 0; index < candidate.m_77398_(); index++) {
            final BlockPos current = candidate.m_77396_(index);
            if (sortingPatch$isFenceColumn(current)) {
                return null;
            }
            if (index != 0) {
                final BlockPos previous = candidate.m_77396_(index - 1);
                if (previous.m_123341_() != current.m_123341_() && previous.m_123343_() != current.m_123343_()) {
                    final int y = Math.min(previous.m_123342_(), current.m_123342_());
                    if (sortingPatch$isFenceColumn(new BlockPos(previous.m_123341_(), y, current.m_123343_()))
                            || sortingPatch$isFenceColumn(new BlockPos(current.m_123341_(), y, previous.m_123343_()))) {
                        return null;
                    }
                }
            }
        }
        return candidate;
    }

    /**
     * Same corner test as rejectFencePath, applied to the golem's current block and the path's
     * next node; straight steps only test the next node.
     */
    @Unique
    private boolean sortingPatch$nextStepTouchesFence() {
        final BlockPos current = this.f_26494_.m_20183_();
        final BlockPos next = this.f_26496_.m_77400_();
        if (sortingPatch$isFenceColumn(next)) {
            return true;
        }
        if (current.m_123341_() == next.m_123341_() || current.m_123343_() == next.m_123343_()) {
            return false;
        }

        final int y = Math.min(current.m_123342_(), next.m_123342_());
        return sortingPatch$isFenceColumn(new BlockPos(current.m_123341_(), y, next.m_123343_()))
                || sortingPatch$isFenceColumn(new BlockPos(next.m_123341_(), y, current.m_123343_()));
    }

    /**
     * A column counts when the block itself or the one below it has the f_13039_ tag, so standing
     * on top of one also counts.
     */
    @Unique
    private boolean sortingPatch$isFenceColumn(final BlockPos standing) {
        return this.f_26495_.m_8055_(standing).m_204336_(BlockTags.f_13039_)
                || this.f_26495_.m_8055_(standing.m_7495_()).m_204336_(BlockTags.f_13039_);
    }

    /**
     * Scans a 65 by 65 area around the golem between minY and maxY for vertical runs that start
     * with a Blocks.f_50155_ block and may continue through f_13102_-tagged blocks, keeping the
     * run with the lowest sum of m_123331_ from origin to its entry point and from target to its
     * exit point; ties keep the first found.
     */
    @Unique
    private SortingPatchLadder sortingPatch$findLadder(final BlockPos target) {
        final BlockPos origin = this.f_26494_.m_20183_();

        final long now = this.f_26495_.m_46467_();
        // A cache hit needs an unexpired entry, the same target Y, an origin within 2 by
        // m_123333_, a target within 4 on x and z, and the cached column still intact and not
        // blocked. The exit is still recomputed for the new target, and if none fits the full scan
        // runs.
        if (this.sortingPatch$cachedOrigin != null && now <= this.sortingPatch$cacheUntil
                && this.sortingPatch$cachedTargetY == target.m_123342_()
                && this.sortingPatch$cachedOrigin.m_123333_(origin) <= 2
                && this.sortingPatch$cachedTarget != null && this.sortingPatch$cachedLadder != null
                && Math.abs(this.sortingPatch$cachedTarget.m_123341_() - target.m_123341_()) <= 4
                && Math.abs(this.sortingPatch$cachedTarget.m_123343_() - target.m_123343_()) <= 4
                && sortingPatch$cachedLadderStillExists()) {
            final BlockPos refreshedExit = sortingPatch$findUsableExit(this.sortingPatch$cachedLadder.bottom(),
                    this.sortingPatch$cachedLadder.top().m_123342_(), target);
            if (refreshedExit != null) {
                return new SortingPatchLadder(this.sortingPatch$cachedLadder.bottom(),
                        this.sortingPatch$cachedLadder.top(), refreshedExit);
            }
        }

        final int low = Math.min(origin.m_123342_(), target.m_123342_());
        final int high = Math.max(origin.m_123342_(), target.m_123342_());
        // The search spans from two below the lower endpoint to one above the higher, clipped to
        // m_141937_ and to m_151558_ minus two.
        final int minY = Math.max(this.f_26495_.m_141937_(), low - 2);
        final int maxY = Math.min(this.f_26495_.m_151558_() - 2, high + 1);
        SortingPatchLadder best = null;
        double bestScore = Double.MAX_VALUE;

        for (int x = origin.m_123341_() - 32; x <= origin.m_123341_() + 32; x++) {
            for (int z = origin.m_123343_() - 32; z <= origin.m_123343_() + 32; z++) {
                for (int y = minY; y <= maxY; y++) {
                    if (!this.f_26495_.m_8055_(new BlockPos(x, y, z)).m_60713_(Blocks.f_50155_)) {
                        continue;
                    }

                    int bottom = y;
                    // Advancing y over the run makes the outer loop resume above its top, so each
                    // run is found once, from its lowest block.
                    while (y + 1 <= maxY && sortingPatch$isLadderRouteBlock(new BlockPos(x, y + 1, z))) {
                        y++;
                    }
                    int top = y;

                    // The run must start no more than two above the lower endpoint and reach at
                    // least one below the higher. Example: low 62 and high 75 accept bottom at
                    // most 64 and top at least 74.
                    if (bottom > low + 2 || top < high - 1) {
                        continue;
                    }
                    final BlockPos ladderBottom = new BlockPos(x, bottom, z);
                    final BlockPos exit = sortingPatch$findUsableExit(ladderBottom, top, target);
                    if (exit == null) {
                        continue;
                    }

                    // Blocked columns are skipped until their expiry; an expired entry is dropped
                    // here.
                    final Long failedUntil = this.sortingPatch$failedLadders.get(ladderBottom.m_121878_());
                    if (failedUntil != null && failedUntil > now) {
                        continue;
                    }
                    if (failedUntil != null) {
                        this.sortingPatch$failedLadders.remove(ladderBottom.m_121878_());
                    }

                    final int entryY = Math.max(bottom, Math.min(top, origin.m_123342_()));
                    final int exitY = Math.max(bottom, Math.min(top + 1, target.m_123342_()));
                    final double score = origin.m_123331_(new BlockPos(x, entryY, z))
                            + target.m_123331_(new BlockPos(x, exitY, z));
                    if (score < bestScore) {
                        bestScore = score;
                        best = new SortingPatchLadder(new BlockPos(x, bottom, z), new BlockPos(x, top, z), exit);
                    }
                }
            }
        }

        // The cache is refilled after every full scan, even when nothing was found.
        this.sortingPatch$cachedOrigin = origin.m_7949_();
        this.sortingPatch$cachedTarget = target.m_7949_();
        this.sortingPatch$cachedTargetY = target.m_123342_();
        this.sortingPatch$cacheUntil = now + 100L;
        this.sortingPatch$cachedLadder = best;
        return best;
    }

    @Unique
    private boolean sortingPatch$isLadderRouteBlock(final BlockPos pos) {
        final BlockState state = this.f_26495_.m_8055_(pos);
        return state.m_60713_(Blocks.f_50155_) || state.m_204336_(BlockTags.f_13102_);
    }

    /**
     * The cached column is usable only if it is not currently blocked and every block from its
     * bottom to its top Y still passes isLadderRouteBlock.
     */
    @Unique
    private boolean sortingPatch$cachedLadderStillExists() {
        if (this.sortingPatch$cachedLadder == null) {
            return false;
        }
        final Long failedUntil = this.sortingPatch$failedLadders.get(this.sortingPatch$cachedLadder.bottom().m_121878_());
        if (failedUntil != null && failedUntil > this.f_26495_.m_46467_()) {
            return false;
        }
        for (int y = this.sortingPatch$cachedLadder.bottom().m_123342_(); y <= this.sortingPatch$cachedLadder.top().m_123342_(); y++) {
            if (!sortingPatch$isLadderRouteBlock(new BlockPos(this.sortingPatch$cachedLadder.bottom().m_123341_(), y, this.sortingPatch$cachedLadder.bottom().m_123343_()))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Scans the eight blocks around the ladder at the exit height clamped to the ladder
     * and returns the standable position closest to the target.
     */
    @Unique
    private BlockPos sortingPatch$findUsableExit(final BlockPos bottom, final int topY, final BlockPos target) {
        // Same clamp as exitY in findLadder, so the exit and the last ladder node share a height.
        final int standingY = Math.max(bottom.m_123342_(), Math.min(topY + 1, target.m_123342_()));
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;

        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (dx == 0 && dz == 0) {
                    continue;
                }
                final BlockPos standing = new BlockPos(bottom.m_123341_() + dx, standingY, bottom.m_123343_() + dz);
                // A neighbour is skipped unless m_83281_ holds for the shapes at its own height
                // and the height above.
                if (!this.f_26495_.m_8055_(standing).m_60812_(this.f_26495_, standing).m_83281_()
                        || !this.f_26495_.m_8055_(standing.m_7494_()).m_60812_(this.f_26495_, standing.m_7494_()).m_83281_()) {
                    continue;
                }
                final BlockPos floor = standing.m_7495_();
                final VoxelShape support = this.f_26495_.m_8055_(floor).m_60812_(this.f_26495_, floor);
                // The floor's shape must fail m_83281_ and have an m_83297_ on Y of at most 1.001.
                if (support.m_83281_() || support.m_83297_(Direction.Axis.Y) > 1.001) {
                    continue;
                }
                final double distance = standing.m_123331_(target);
                // Strict less-than keeps the first of equally close neighbours, in dx then dz
                // order.
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = standing.m_7949_();
                }
            }
        }
        return best;
    }

    /**
     * Bottom also keys failedLadders and becomes the stage's ladder field; top sets the climb
     * limit.
     */
    @Unique
    private record SortingPatchLadder(BlockPos bottom, BlockPos top, BlockPos exit) {
    }
}
