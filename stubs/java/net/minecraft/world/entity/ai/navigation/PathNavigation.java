// Stand-in for Minecraft's PathNavigation (not the real class): a bounded A* over the block grid for a walking mob
// (no climbing), and a tick that moves the mob along the nodes.
package net.minecraft.world.entity.ai.navigation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;

public abstract class PathNavigation {
    private static final int MAX_VISITED_NODES = 768;
    private static final int[][] STEPS = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}, {1, 1}, {1, -1}, {-1, 1}, {-1, -1}};

    protected final Mob f_26494_;
    protected final Level f_26495_;
    protected Path f_26496_;
    protected double f_26497_;

    protected PathNavigation(Mob mob, Level level) {
        this.f_26494_ = mob;
        this.f_26495_ = level;
    }

    public Path m_7864_(BlockPos target, int accuracy) { return m_26551_(Set.of(target), 8, false, accuracy); }

    /** A route to the target; one that cannot reach ends at the nearest position found. */
    public Path m_26551_(Set<BlockPos> targets, int regionOffset, boolean offsetUpward, int accuracy) {
        // Only the first target is used, regionOffset is ignored, and an empty set throws here;
        // Minecraft's searches for every target and returns null when none is given.
        BlockPos target = targets.iterator().next();
        if (offsetUpward) target = target.m_7494_();
        BlockPos start = f_26494_.m_20183_();
        Map<BlockPos, BlockPos> parent = new HashMap<>();
        Map<BlockPos, Double> cost = new HashMap<>();
        PriorityQueue<Object[]> open = new PriorityQueue<>((a, b) -> Double.compare((double) a[1], (double) b[1]));
        cost.put(start, 0.0);
        open.add(new Object[] {start, Math.sqrt(start.m_123331_(target))});
        BlockPos best = start;
        int visited = 0;
        while (!open.isEmpty() && visited++ < MAX_VISITED_NODES) {
            BlockPos current = (BlockPos) open.poll()[0];
            if (current.m_123331_(target) < best.m_123331_(target)) best = current;
            if (current.equals(target)) break;
            for (int[] step : STEPS) {
                BlockPos next = step(current, step[0], step[1]);
                if (next == null) continue;
                double total = cost.get(current) + Math.sqrt(current.m_123331_(next)) + f_26494_.getPathfindingMalus(type(next));
                if (total < cost.getOrDefault(next, Double.MAX_VALUE)) {
                    cost.put(next, total);
                    parent.put(next, current);
                    open.add(new Object[] {next, total + Math.sqrt(next.m_123331_(target))});
                }
            }
        }
        List<Node> nodes = new ArrayList<>();
        for (BlockPos pos = best; pos != null; pos = parent.get(pos)) nodes.add(new Node(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()));
        Collections.reverse(nodes);
        return new Path(nodes, target, best.m_123333_(target) <= accuracy);
    }

    /** The position reached by a step: level, one up, or down as far as three. */
    private BlockPos step(BlockPos from, int dx, int dz) {
        BlockPos side = from.offset(dx, 0, dz);
        if (dx != 0 && dz != 0 && !(free(from.offset(dx, 0, 0)) && free(from.offset(dx, 1, 0))
                && free(from.offset(0, 0, dz)) && free(from.offset(0, 1, dz)))) return null;
        if (passable(side)) return side;
        if (!free(side)) return passable(side.m_7494_()) && free(from.offset(0, 2, 0)) ? side.m_7494_() : null;
        for (int down = 1; down <= 3 && free(side.offset(0, 1 - down, 0)); down++) {
            if (passable(side.offset(0, -down, 0))) return side.offset(0, -down, 0);
        }
        return null;
    }

    private boolean passable(BlockPos pos) {
        BlockPathTypes type = type(pos);
        return type != BlockPathTypes.OPEN && f_26494_.getPathfindingMalus(type) >= 0;
    }

    private boolean free(BlockPos pos) { return f_26495_.m_8055_(pos).m_60812_(f_26495_, pos).m_83281_(); }

    /** The path type of standing at the position, from the block there, above and below. */
    private BlockPathTypes type(BlockPos pos) {
        if (f_26495_.m_8055_(pos.m_7495_()).m_204336_(BlockTags.f_13039_)) return BlockPathTypes.FENCE;
        BlockState state = f_26495_.m_8055_(pos);
        BlockPathTypes type = BlockPathTypes.WALKABLE;
        if (state.m_60734_() instanceof DoorBlock door) {
            type = door.m_52815_(state) ? BlockPathTypes.DOOR_OPEN
                    : state.m_204336_(BlockTags.f_13095_) ? BlockPathTypes.DOOR_WOOD_CLOSED : BlockPathTypes.BLOCKED;
        } else if (state.m_204336_(BlockTags.f_13102_)) {
            type = BlockPathTypes.TRAPDOOR;
        } else if (!free(pos) || !free(pos.m_7494_()) && !(f_26495_.m_8055_(pos.m_7494_()).m_60734_() instanceof DoorBlock)) {
            return BlockPathTypes.BLOCKED;
        }
        return free(pos.m_7495_()) ? BlockPathTypes.OPEN : type;
    }

    public boolean m_26536_(Path path, double speed) {
        this.f_26496_ = path == null || path.m_77398_() == 0 ? null : path;
        this.f_26497_ = speed;
        return this.f_26496_ != null;
    }

    public boolean m_26519_(double x, double y, double z, double speed) {
        return m_26536_(m_7864_(BlockPos.m_274561_(x, y, z), 1), speed);
    }

    public Path m_26570_() { return f_26496_; }

    public void m_26573_() { f_26496_ = null; }

    public boolean isDone() { return f_26496_ == null || f_26496_.m_77392_(); }

    /** Moves the mob toward the next node, a quarter block per tick at speed 1; stops at the end of the path. */
    public void m_7638_() {
        // Sets the mob's position directly, with no collision or gravity; Minecraft's hands the
        // next node to the mob's move control instead.
        if (isDone()) return;
        BlockPos node = f_26496_.m_77400_();
        double dx = node.m_123341_() + 0.5 - f_26494_.m_20185_(), dz = node.m_123343_() + 0.5 - f_26494_.m_20189_();
        double distance = Math.sqrt(dx * dx + dz * dz), stride = 0.25 * f_26497_;
        if (distance <= stride) {
            f_26494_.m_6034_(node.m_123341_() + 0.5, node.m_123342_(), node.m_123343_() + 0.5);
            f_26496_.advance();
            if (f_26496_.m_77392_()) m_26573_();
        } else {
            double y = distance < 0.75 ? node.m_123342_() : f_26494_.m_20186_();
            f_26494_.m_6034_(f_26494_.m_20185_() + dx / distance * stride, y, f_26494_.m_20189_() + dz / distance * stride);
        }
    }
}
