// Stand-in for Minecraft's MemoryModuleType (not the real class).
package net.minecraft.world.entity.ai.memory;

import net.minecraft.core.BlockPos;

public record MemoryModuleType<U>(String name) {
    public static final MemoryModuleType<BlockPos> WALK_TARGET = new MemoryModuleType<>("walk_target");
    public static final MemoryModuleType<BlockPos> LOOK_TARGET = new MemoryModuleType<>("look_target");
}
