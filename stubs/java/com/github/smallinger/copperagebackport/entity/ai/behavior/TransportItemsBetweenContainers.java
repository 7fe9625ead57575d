// Stand-in for the backport's TransportItemsBetweenContainers (a small replacement written from the mod's calls, not
// the real class): pick a target, travel, reach it, interact for 60 ticks, then pick up or put down; with no
// target, wait 140 ticks.
package com.github.smallinger.copperagebackport.entity.ai.behavior;

import com.github.smallinger.copperagebackport.ModMemoryTypes;
import com.github.smallinger.copperagebackport.config.CommonConfig;
import com.github.smallinger.copperagebackport.entity.CopperGolemEntity;
import com.github.smallinger.copperagebackport.entity.CopperGolemState;
import com.github.smallinger.copperagebackport.entity.ai.navigation.CopperGolemNavigation;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.behavior.BehaviorUtils;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BarrelBlock;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

public class TransportItemsBetweenContainers {
    private final float speedModifier;
    private final Predicate<BlockState> sourceBlockType;
    private final Predicate<BlockState> destinationBlockType;
    private final int horizontalSearchDistance;
    private final int verticalSearchDistance;
    private final Set<BlockPos> visitedPositions = new HashSet<>();
    private TransportItemTarget target;
    private int ticksSinceReachingTarget;
    private boolean reachedTarget;
    private boolean started;

    public TransportItemsBetweenContainers(float speedModifier, Predicate<BlockState> sourceBlockType,
            Predicate<BlockState> destinationBlockType, int horizontalSearchDistance, int verticalSearchDistance) {
        this.speedModifier = speedModifier;
        this.sourceBlockType = sourceBlockType;
        this.destinationBlockType = destinationBlockType;
        this.horizontalSearchDistance = horizontalSearchDistance;
        this.verticalSearchDistance = verticalSearchDistance;
    }

    /**
     * Minecraft's Brain behaviours are started, ticked and stopped by the brain after their entry
     * conditions pass. This stub is a plain object that the golem ticks directly, with no entry
     * conditions and no start or stop hooks, and it keeps its target and visited positions in
     * fields of this instance.
     */
    public void tick(ServerLevel level, PathfinderMob mob) {
        if (!started && mob.m_21573_() instanceof CopperGolemNavigation navigation) navigation.setCanPathToTargetsBelowSurface(true);
        started = true;
        if (target == null) {
            Optional<TransportItemTarget> found = getTransportTarget(level, mob);
            if (found.isEmpty()) {
                enterCooldownAfterNoMatchingTargetFound(mob);
                return;
            }
            target = found.get();
            onStartTravelling(mob);
            setVisitedBlockPos(mob, level, target.pos());
        }
        if (reachedTarget) onReachedTarget(target, mob);
        else onTravelToTarget(target, level, mob);
    }

    private Optional<TransportItemTarget> getTransportTarget(ServerLevel level, PathfinderMob mob) {
        TransportItemTarget best = null;
        BlockPos origin = mob.m_20183_();
        for (int x = origin.m_123341_() - horizontalSearchDistance >> 4; x <= origin.m_123341_() + horizontalSearchDistance >> 4; x++) {
            for (int z = origin.m_123343_() - horizontalSearchDistance >> 4; z <= origin.m_123343_() + horizontalSearchDistance >> 4; z++) {
                LevelChunk chunk = level.m_7726_().m_7131_(x, z);
                if (chunk == null) continue;
                for (BlockEntity entity : chunk.m_62954_().values()) {
                    TransportItemTarget candidate = TransportItemTarget.tryCreatePossibleTarget(entity, level);
                    if (candidate == null || visitedPositions.contains(candidate.pos()) || !isWantedBlock(mob, candidate.state())
                            || Math.abs(candidate.pos().m_123342_() - origin.m_123342_()) > verticalSearchDistance
                            || (mob.m_21205_().m_41619_() ? isEmpty(candidate.container()) : !matchesLeavingItemsRequirement(mob, candidate.container()))) {
                        continue;
                    }
                    if (best == null || candidate.pos().m_123331_(origin) < best.pos().m_123331_(origin)) best = candidate;
                }
            }
        }
        return Optional.ofNullable(best);
    }

    private static boolean isEmpty(Container container) {
        for (int slot = 0; slot < container.m_6643_(); slot++) if (!container.m_8020_(slot).m_41619_()) return false;
        return true;
    }

    private boolean isWantedBlock(PathfinderMob mob, BlockState state) {
        return mob.m_21205_().m_41619_() ? sourceBlockType.test(state) : destinationBlockType.test(state);
    }

    /** A carried item goes where the same item already is, or into an empty container. */
    private static boolean matchesLeavingItemsRequirement(PathfinderMob mob, Container container) {
        boolean empty = true;
        for (int slot = 0; slot < container.m_6643_(); slot++) {
            if (container.m_8020_(slot).m_41619_()) continue;
            if (ItemStack.m_41656_(container.m_8020_(slot), mob.m_21205_())) return true;
            empty = false;
        }
        return empty;
    }

    private void onStartTravelling(PathfinderMob mob) {
        reachedTarget = false;
        ticksSinceReachingTarget = 0;
    }

    protected void setVisitedBlockPos(PathfinderMob mob, Level level, BlockPos pos) { visitedPositions.add(pos); }

    private void onTravelToTarget(TransportItemTarget target, Level level, PathfinderMob mob) {
        if (isWithinTargetDistance(1.5, target, level, mob, target.pos().m_252807_())) {
            startOnReachedTargetInteraction(target, mob);
        } else if (!hasValidTravellingPath(level, target, mob)) {
            stopTargetingCurrentTarget(mob);
        } else {
            walkTowardsTarget(mob);
        }
    }

    private boolean isWithinTargetDistance(double distance, TransportItemTarget target, Level level, PathfinderMob mob, Vec3 center) {
        return mob.m_20238_(center) <= distance * distance;
    }

    private boolean hasValidTravellingPath(Level level, TransportItemTarget target, PathfinderMob mob) {
        Path path = mob.m_21573_().m_7864_(target.pos(), 1);
        return path != null && path.m_77403_();
    }

    private void walkTowardsTarget(PathfinderMob mob) {
        if (target == null) return;
        BehaviorUtils.m_22617_(mob, target.pos(), speedModifier, 1);
        mob.m_21573_().m_26519_(target.pos().m_123341_() + 0.5, target.pos().m_123342_(), target.pos().m_123343_() + 0.5, speedModifier);
    }

    /** The container opens: a chest through block event 1, a barrel through its OPEN state. */
    private void startOnReachedTargetInteraction(TransportItemTarget target, PathfinderMob mob) {
        reachedTarget = true;
        ticksSinceReachingTarget = 0;
        mob.m_21573_().m_26573_();
        Level level = mob.m_9236_();
        if (target.state().m_61138_(BarrelBlock.f_49043_)) {
            level.m_7731_(target.pos(), target.state().m_61124_(BarrelBlock.f_49043_, true), 3);
        } else {
            level.m_7696_(target.pos(), target.state().m_60734_(), 1, 1);
        }
        if (mob instanceof CopperGolemEntity golem) {
            golem.setOpenedChestPos(target.pos());
            golem.setState(mob.m_21205_().m_41619_() ? CopperGolemState.GETTING_ITEM : CopperGolemState.DROPPING_ITEM);
        }
    }

    private void onReachedTarget(TransportItemTarget target, PathfinderMob mob) {
        ticksSinceReachingTarget++;
        onTargetInteraction(target, mob);
        if (ticksSinceReachingTarget < 60) return;
        if (mob.m_21205_().m_41619_()) pickUpItems(mob, target.container());
        else if (matchesLeavingItemsRequirement(mob, target.container())) putDownItem(mob, target.container());
        else stopTargetingCurrentTarget(mob);
    }

    private void onTargetInteraction(TransportItemTarget target, PathfinderMob mob) {
        mob.m_6274_().m_21879_(MemoryModuleType.LOOK_TARGET, target.pos());
    }

    private void pickUpItems(PathfinderMob mob, Container container) {
        for (int slot = 0; slot < container.m_6643_(); slot++) {
            ItemStack stack = container.m_8020_(slot);
            if (stack.m_41619_()) continue;
            mob.m_8061_(EquipmentSlot.MAINHAND, container.m_7407_(slot, Math.min(stack.m_41613_(), CommonConfig.golemTransportStackSize())));
            break;
        }
        container.m_6596_();
        clearMemoriesAfterMatchingTargetFound(mob);
    }

    private void putDownItem(PathfinderMob mob, Container container) {
        mob.m_8061_(EquipmentSlot.MAINHAND, container.add(mob.m_21205_().m_41777_()));
        container.m_6596_();
        clearMemoriesAfterMatchingTargetFound(mob);
    }

    protected void clearMemoriesAfterMatchingTargetFound(PathfinderMob mob) {
        target = null;
        reachedTarget = false;
        ticksSinceReachingTarget = 0;
        visitedPositions.clear();
    }

    protected void stopTargetingCurrentTarget(PathfinderMob mob) {
        target = null;
        reachedTarget = false;
        ticksSinceReachingTarget = 0;
        mob.m_21573_().m_26573_();
    }

    private void enterCooldownAfterNoMatchingTargetFound(PathfinderMob mob) {
        mob.m_6274_().m_21879_(ModMemoryTypes.TRANSPORT_ITEMS_COOLDOWN_TICKS.get(), 140);
        visitedPositions.clear();
        if (mob instanceof CopperGolemEntity golem) golem.setState(CopperGolemState.IDLE);
    }

    public record TransportItemTarget(BlockPos pos, Container container, BlockEntity blockEntity, BlockState state) {
        public static TransportItemTarget tryCreatePossibleTarget(BlockPos pos, Level level) {
            BlockEntity entity = level.m_7702_(pos);
            return entity == null ? null : tryCreatePossibleTarget(entity, level);
        }

        public static TransportItemTarget tryCreatePossibleTarget(BlockEntity entity, Level level) {
            if (!(entity instanceof Container)) return null;
            BlockPos pos = entity.m_58899_();
            return new TransportItemTarget(pos, ChestBlock.container(level, pos), entity, level.m_8055_(pos));
        }
    }
}
