// Stand-in for Minecraft's pathfinder Node (not the real class): equal by position.
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;

public class Node {
    public final int x;
    public final int y;
    public final int z;

    public Node(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public BlockPos m_77288_() { return new BlockPos(x, y, z); }

    @Override public boolean equals(Object o) { return o instanceof Node n && n.x == x && n.y == y && n.z == z; }
    @Override public int hashCode() { return m_77288_().hashCode(); }
    @Override public String toString() { return "Node{" + x + ", " + y + ", " + z + "}"; }
}
