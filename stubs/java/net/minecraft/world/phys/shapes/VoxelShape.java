// Stand-in for Minecraft's VoxelShape (not the real class): only emptiness and height are kept.
package net.minecraft.world.phys.shapes;

import net.minecraft.core.Direction;

public final class VoxelShape {
    public static final VoxelShape EMPTY = new VoxelShape(0);
    public static final VoxelShape FULL = new VoxelShape(1);
    public static final VoxelShape FENCE = new VoxelShape(1.5);
    /** Thin shapes: ladders, doors and open trapdoors (full height), closed trapdoors (low). */
    public static final VoxelShape THIN = new VoxelShape(1);
    public static final VoxelShape LOW = new VoxelShape(0.1875);

    private final double height;

    private VoxelShape(double height) { this.height = height; }

    public boolean m_83281_() { return height == 0; }

    /**
     * Empty gives 0 here; Minecraft gives negative infinity.
     */
    public double m_83297_(Direction.Axis axis) { return axis == Direction.Axis.Y ? height : m_83281_() ? 0 : 1; }
}
