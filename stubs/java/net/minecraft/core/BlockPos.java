// Stand-in for Minecraft's BlockPos (not the real class): immutable block position with Minecraft's long packing.
package net.minecraft.core;

import java.util.Iterator;
import java.util.NoSuchElementException;

import net.minecraft.world.phys.Vec3;

public class BlockPos extends Vec3i {
    private static final int XZ_BITS = 26;
    private static final int Y_BITS = 12;

    public BlockPos(int x, int y, int z) { super(x, y, z); }

    public static BlockPos m_274561_(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public static BlockPos m_122022_(long packed) {
        int x = (int) (packed << 64 - XZ_BITS - XZ_BITS - Y_BITS >> 64 - XZ_BITS);
        int y = (int) (packed << 64 - Y_BITS >> 64 - Y_BITS);
        int z = (int) (packed << 64 - XZ_BITS - Y_BITS >> 64 - XZ_BITS);
        return new BlockPos(x, y, z);
    }

    public long m_121878_() {
        long mask = (1L << XZ_BITS) - 1;
        return ((x & mask) << XZ_BITS + Y_BITS) | ((z & mask) << Y_BITS) | (y & ((1L << Y_BITS) - 1));
    }

    public BlockPos m_7949_() { return this; }
    public BlockPos m_7494_() { return new BlockPos(x, y + 1, z); }
    public BlockPos m_7495_() { return new BlockPos(x, y - 1, z); }
    public BlockPos m_121945_(Direction d) { return new BlockPos(x + d.stepX, y + d.stepY, z + d.stepZ); }
    public BlockPos m_121955_(Vec3i o) { return new BlockPos(x + o.x, y + o.y, z + o.z); }
    public BlockPos offset(int dx, int dy, int dz) { return new BlockPos(x + dx, y + dy, z + dz); }
    public Vec3 m_252807_() { return new Vec3(x + 0.5, y + 0.5, z + 0.5); }

    /** Every position of the box, as one mutable position that is reused between steps. */
    public static Iterable<BlockPos> m_121940_(BlockPos a, BlockPos b) {
        int minX = Math.min(a.x, b.x), minY = Math.min(a.y, b.y), minZ = Math.min(a.z, b.z);
        int maxX = Math.max(a.x, b.x), maxY = Math.max(a.y, b.y), maxZ = Math.max(a.z, b.z);
        return () -> new Iterator<>() {
            private final Mutable cursor = new Mutable(minX - 1, minY, minZ);

            @Override public boolean hasNext() {
                return cursor.x < maxX || cursor.z < maxZ || cursor.y < maxY;
            }

            // This steps x first, then z, then y, so y changes slowest; Minecraft's betweenClosed
            // steps x, then y, then z, so code that depends on the order of the positions sees a
            // different sequence with this stub.
            @Override public BlockPos next() {
                if (!hasNext()) throw new NoSuchElementException();
                if (++cursor.x > maxX) {
                    cursor.x = minX;
                    if (++cursor.z > maxZ) {
                        cursor.z = minZ;
                        cursor.y++;
                    }
                }
                return cursor;
            }
        };
    }

    private static final class Mutable extends BlockPos {
        private Mutable(int x, int y, int z) { super(x, y, z); }

        @Override public BlockPos m_7949_() { return new BlockPos(x, y, z); }
    }
}
