// Stand-in for Minecraft's BehaviorUtils (not the real class).
package net.minecraft.world.entity.ai.behavior;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;

public final class BehaviorUtils {
    private BehaviorUtils() {
    }

    /**
     * Ignores speed and closeEnough; Minecraft stores them in a WalkTarget.
     */
    public static void m_22617_(LivingEntity entity, BlockPos pos, float speed, int closeEnough) {
        entity.m_6274_().m_21879_(MemoryModuleType.WALK_TARGET, pos);
        entity.m_6274_().m_21879_(MemoryModuleType.LOOK_TARGET, pos);
    }
}
