// Stand-in for the backport's ModMemoryTypes (a small replacement written from the mod's calls, not the real class).
package com.github.smallinger.copperagebackport;

import java.util.function.Supplier;

import net.minecraft.world.entity.ai.memory.MemoryModuleType;

public final class ModMemoryTypes {
    private static final MemoryModuleType<Integer> COOLDOWN = new MemoryModuleType<>("transport_items_cooldown_ticks");
    public static final Supplier<MemoryModuleType<Integer>> TRANSPORT_ITEMS_COOLDOWN_TICKS = () -> COOLDOWN;

    private ModMemoryTypes() {
    }
}
