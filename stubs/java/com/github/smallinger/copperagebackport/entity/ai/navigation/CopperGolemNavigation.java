// Stand-in for the backport's CopperGolemNavigation (a small replacement written from the mod's calls, not the real class).
package com.github.smallinger.copperagebackport.entity.ai.navigation;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;

public class CopperGolemNavigation extends GroundPathNavigation {
    private boolean canPathToTargetsBelowSurface;

    public CopperGolemNavigation(Mob mob, Level level) { super(mob, level); }

    public void setCanPathToTargetsBelowSurface(boolean canPathToTargetsBelowSurface) {
        this.canPathToTargetsBelowSurface = canPathToTargetsBelowSurface;
    }

    @Override public Path m_7864_(BlockPos target, int accuracy) {
        return canPathToTargetsBelowSurface ? m_26551_(Set.of(target), 8, false, accuracy) : super.m_7864_(target, accuracy);
    }
}
