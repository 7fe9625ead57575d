/*
 * Checks that loading the mod wired it into the game: a common-setup listener on the mod bus,
 * projectile-impact, tag-reload and level-tick listeners on the Forge bus, a chunk callback under
 * BraroBex.MOD_ID, and the added interfaces on three target classes and on the golem.
 */
package com.brarobex;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.smallinger.copperagebackport.entity.CopperGolemEntity;

import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.world.ForgeChunkManager;
import net.minecraftforge.event.TagsUpdatedEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;

import org.junit.jupiter.api.Test;

class BraroBexLoadingTest {
    @Test
    void constructingTheModRegistersItsListenersAndAppliesEveryMixin() throws ClassNotFoundException {
        // Reading TestWorlds.MOD_BUS runs the TestWorlds static initializer, which loads the mod,
        // so every check below sees it loaded.
        assertTrue(TestWorlds.MOD_BUS.hasListener(FMLCommonSetupEvent.class));
        assertTrue(MinecraftForge.EVENT_BUS.hasListener(ProjectileImpactEvent.class));
        assertTrue(MinecraftForge.EVENT_BUS.hasListener(TagsUpdatedEvent.class));
        assertTrue(MinecraftForge.EVENT_BUS.hasListener(TickEvent.LevelTickEvent.class));
        assertTrue(ForgeChunkManager.hasCallback(BraroBex.MOD_ID));

        // The config is required with defaultRequire 1: a target whose injections are not all found fails to load.
        for (String target : new String[] {"net.minecraft.world.entity.LivingEntity",
                "com.github.smallinger.copperagebackport.event.CopperGolemSpawnLogic",
                "com.github.smallinger.copperagebackport.entity.ai.behavior.TransportItemsBetweenContainers"}) {
            // Class.forName initializes each class, so a target that fails to load throws here and
            // fails the test.
            Class.forName(target);
        }
        // The golem and the PathNavigation its m_21573_ returns must implement the added
        // interfaces, because the other tests cast to SortingMemory and SortingNavigationAccess.
        CopperGolemEntity golem = new CopperGolemEntity(new ServerLevel());
        assertInstanceOf(SortingMemory.class, golem);
        assertInstanceOf(CopperGolemWeatheringAccess.class, golem);
        assertInstanceOf(SortingNavigationAccess.class, golem.m_21573_());
    }
}
