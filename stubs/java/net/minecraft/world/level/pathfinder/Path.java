// Stand-in for Minecraft's Path (not the real class): nodes to follow and whether they reach the target.
package net.minecraft.world.level.pathfinder;

import java.util.List;

import net.minecraft.core.BlockPos;

public class Path {
    private final List<Node> nodes;
    private final BlockPos target;
    private final boolean reached;
    private int nextNodeIndex;

    public Path(List<Node> nodes, BlockPos target, boolean reached) {
        // The nodes are copied into an unmodifiable list, while the game's Path keeps the caller's
        // list.
        this.nodes = List.copyOf(nodes);
        this.target = target;
        this.reached = reached;
    }

    public boolean m_77403_() { return reached; }
    public Node m_77395_() { return nodes.isEmpty() ? null : nodes.get(nodes.size() - 1); }
    public boolean m_77392_() { return nextNodeIndex >= nodes.size(); }
    public BlockPos m_77400_() { return nodes.get(nextNodeIndex).m_77288_(); }
    public int m_77398_() { return nodes.size(); }
    public Node m_77375_(int index) { return nodes.get(index); }
    public BlockPos m_77396_(int index) { return nodes.get(index).m_77288_(); }
    public BlockPos m_77406_() { return target; }
    public void advance() { nextNodeIndex++; }
}
