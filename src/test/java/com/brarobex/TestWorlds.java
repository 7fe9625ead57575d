/*
 * Test classes that touch TestWorlds share the one loaded mod and its MOD_BUS. The helpers build
 * levels with stone floors, filled boxes and placed golems, and read block entities as Container.
 */
package com.brarobex;

import com.github.smallinger.copperagebackport.entity.CopperGolemEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/** Loads the mod once, as Forge does, and builds test levels through the stand-in host. */
final class TestWorlds {
    /**
     * The first bus that loadMods returns for BraroBex; the loading test checks its common-setup
     * listener.
     */
    static final EventBus MOD_BUS;

    static {
        // A reflective failure is wrapped in ExceptionInInitializerError, so it surfaces the first
        // time any test uses TestWorlds.
        try {
            MOD_BUS = FMLJavaModLoadingContext.loadMods(BraroBex.class)[0];
        } catch (ReflectiveOperationException failure) {
            throw new ExceptionInInitializerError(failure);
        }
    }

    private TestWorlds() {
    }

    /** A stone floor at y 63 from -radius to radius; things stand at y 64. */
    static ServerLevel flat(int radius) {
        ServerLevel level = new ServerLevel();
        fill(level, new BlockPos(-radius, 63, -radius), new BlockPos(radius, 63, radius), Blocks.STONE);
        return level;
    }

    static void fill(ServerLevel level, BlockPos from, BlockPos to, Block block) {
        for (BlockPos pos : BlockPos.m_121940_(from, to)) level.setBlock(pos, block);
    }

    /**
     * The position is set before addFreshEntity, and the tests keep the golem it returns.
     */
    static CopperGolemEntity golem(ServerLevel level, double x, double y, double z) {
        CopperGolemEntity golem = new CopperGolemEntity(level);
        golem.m_6034_(x, y, z);
        return level.addFreshEntity(golem);
    }

    /**
     * Casts whatever m_7702_ gives at pos to Container, so a position without a container block
     * entity fails the cast.
     */
    static Container container(ServerLevel level, BlockPos pos) { return (Container) level.m_7702_(pos); }
}
