/*
 * Checks the mod's copper weathering rules. A splash of f_43599_ advances golems within four
 * blocks by one stage, along with copper blocks, copper chests, doors and the f_52587_ block, but
 * skips waxed and fully oxidized ones, and it sends a capped number of particles. Waxing with
 * f_42784_ through the golem's m_6071_ works once and uses up an item unless a player flag is set.
 * Further checks cover the golem's weathering schedule, with and without a raised
 * weatheringTickFrom, and show that copper golems take no fall damage while a Player does.
 */
package com.brarobex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.smallinger.copperagebackport.config.CommonConfig;
import com.github.smallinger.copperagebackport.entity.CopperGolemEntity;
import com.github.smallinger.copperagebackport.registry.ModBlocks;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.WeatheringCopper.WeatherState;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class WeatheringTest {
    /**
     * Wraps the potion in an f_42736_ stack and makes a ThrownPotion hit (x, y, z) as a BLOCK hit;
     * the tests measure their distances from that point.
     */
    private static void splash(ServerLevel level, Potion potion, double x, double y, double z) {
        ItemStack stack = PotionUtils.setPotion(new ItemStack(Items.f_42736_, 1), potion);
        new ThrownPotion(level, stack).hit(new HitResult(new Vec3(x, y, z), HitResult.Type.BLOCK));
    }

    private static InteractionResult useHoneycomb(CopperGolemEntity golem, Player player) {
        return golem.m_6071_(player, InteractionHand.MAIN_HAND);
    }

    @Test
    void splashWaterAdvancesGolemsWithinFourBlocksUnlessWaxedOrOxidized() {
        ServerLevel level = TestWorlds.flat(8);
        // Distances from the splash at (0.5, 64, 0.5): near 2, far 5, waxed 3 and oxidized 2.
        CopperGolemEntity near = TestWorlds.golem(level, 2.5, 64, 0.5);
        CopperGolemEntity far = TestWorlds.golem(level, 5.5, 64, 0.5);
        CopperGolemEntity waxed = TestWorlds.golem(level, -2.5, 64, 0.5);
        CopperGolemEntity oxidized = TestWorlds.golem(level, 0.5, 64, 2.5);
        oxidized.setWeatherState(WeatherState.OXIDIZED);
        Player player = new Player(level);
        player.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42784_, 1));
        // Waxing before the splash leaves the waxed golem within reach but unchanged.
        useHoneycomb(waxed, player);

        splash(level, Potions.f_43599_, 0.5, 64, 0.5);

        assertEquals(WeatherState.EXPOSED, near.getWeatherState());
        assertEquals(WeatherState.UNAFFECTED, far.getWeatherState());
        assertEquals(WeatherState.UNAFFECTED, waxed.getWeatherState());
        assertEquals(WeatherState.OXIDIZED, oxidized.getWeatherState());
        // Four golems stand in the level, yet exactly one entry, 18, reaches level.particles.
        assertEquals(List.of(18), level.particles);
    }

    @Test
    void splashWaterAdvancesCopperBlocksByOneStageTogetherWithTheirOtherHalf() {
        ServerLevel level = TestWorlds.flat(8);
        level.setBlock(new BlockPos(0, 64, 0), Blocks.COPPER_BLOCK);
        level.setBlock(new BlockPos(0, 65, 0), Blocks.WEATHERED_COPPER);
        level.setBlock(new BlockPos(1, 64, 1), Blocks.f_152587_);
        level.setBlock(new BlockPos(-1, 64, 0), Blocks.WAXED_COPPER_BLOCK);
        level.setBlock(new BlockPos(-1, 65, 0), Blocks.OXIDIZED_COPPER);
        level.setBlock(new BlockPos(0, 64, -2), ModBlocks.WAXED_COPPER_CHEST.get());
        level.setBlock(new BlockPos(2, 64, -1), ModBlocks.COPPER_CHEST.get());
        BlockState left = ModBlocks.COPPER_CHEST.get().m_49966_().m_61124_(ChestBlock.f_51479_, ChestType.LEFT);
        BlockPos leftPos = new BlockPos(-2, 64, 2);
        level.m_7731_(leftPos, left, 3);
        level.m_7731_(leftPos.m_121945_(Direction.EAST), left.m_61124_(ChestBlock.f_51479_, ChestType.RIGHT), 3);
        TestWorlds.container(level, leftPos).add(new ItemStack(Items.IRON_INGOT, 5));
        TestWorlds.container(level, leftPos).add(PotionUtils.setPotion(new ItemStack(Items.f_42736_, 1), Potions.f_43599_));
        BlockState door = ModBlocks.COPPER_DOOR.get().m_49966_();
        level.m_7731_(new BlockPos(2, 64, 2), door, 3);
        level.m_7731_(new BlockPos(2, 65, 2), door.m_61124_(BlockStateProperties.f_61401_, DoubleBlockHalf.UPPER), 3);

        // A splash of Potions.AWKWARD changes nothing; only the f_43599_ splash below advances the
        // copper.
        splash(level, Potions.AWKWARD, 0.5, 64.5, 0.5);
        assertEquals(Blocks.COPPER_BLOCK, level.m_8055_(new BlockPos(0, 64, 0)).m_60734_());

        splash(level, Potions.f_43599_, 0.5, 64.5, 0.5);
        // One stage per splash: COPPER_BLOCK becomes EXPOSED_COPPER and WEATHERED_COPPER becomes
        // OXIDIZED_COPPER, while the waxed block, the already oxidized block and the waxed chest
        // stay as they were.
        assertEquals(Blocks.EXPOSED_COPPER, level.m_8055_(new BlockPos(0, 64, 0)).m_60734_());
        assertEquals(Blocks.OXIDIZED_COPPER, level.m_8055_(new BlockPos(0, 65, 0)).m_60734_());
        assertEquals(ModBlocks.EXPOSED_LIGHTNING_ROD.get(), level.m_8055_(new BlockPos(1, 64, 1)).m_60734_());
        assertEquals(Blocks.WAXED_COPPER_BLOCK, level.m_8055_(new BlockPos(-1, 64, 0)).m_60734_());
        assertEquals(Blocks.OXIDIZED_COPPER, level.m_8055_(new BlockPos(-1, 65, 0)).m_60734_());
        assertEquals(ModBlocks.WAXED_COPPER_CHEST.get(), level.m_8055_(new BlockPos(0, 64, -2)).m_60734_());
        assertEquals(ModBlocks.EXPOSED_COPPER_CHEST.get(), level.m_8055_(new BlockPos(2, 64, -1)).m_60734_());
        Block exposedChest = ModBlocks.EXPOSED_COPPER_CHEST.get();
        // Both halves of the double chest become the exposed chest through m_152465_ of their old
        // state, so LEFT and RIGHT are kept, and the 5 iron ingots and the stored potion stay in
        // their slots.
        assertEquals(exposedChest.m_152465_(left), level.m_8055_(leftPos));
        assertEquals(exposedChest.m_152465_(left.m_61124_(ChestBlock.f_51479_, ChestType.RIGHT)),
                level.m_8055_(leftPos.m_121945_(Direction.EAST)));
        assertEquals("5 iron_ingot", TestWorlds.container(level, leftPos).m_8020_(0).toString());
        assertEquals(Potions.f_43599_, PotionUtils.m_43579_(TestWorlds.container(level, leftPos).m_8020_(1)));
        assertEquals(ModBlocks.EXPOSED_COPPER_DOOR.get(), level.m_8055_(new BlockPos(2, 64, 2)).m_60734_());
        // The door's upper half also becomes the exposed door and keeps UPPER.
        assertEquals(DoubleBlockHalf.UPPER, level.m_8055_(new BlockPos(2, 65, 2)).m_61143_(BlockStateProperties.f_61401_));
        assertEquals(ModBlocks.EXPOSED_COPPER_DOOR.get(), level.m_8055_(new BlockPos(2, 65, 2)).m_60734_());
    }

    @Test
    void oneSplashSendsAtMostNinetySixBlockParticlesThreePerBlock() {
        ServerLevel level = TestWorlds.flat(8);
        // 5 by 3 by 5 = 75 copper blocks could give 225 particles at three each, but the total
        // stops at 96.
        TestWorlds.fill(level, new BlockPos(-2, 64, -2), new BlockPos(2, 66, 2), Blocks.COPPER_BLOCK);

        splash(level, Potions.f_43599_, 0.5, 65.5, 0.5);

        assertEquals(96, level.particles.stream().mapToInt(Integer::intValue).sum());
        assertTrue(level.particles.stream().allMatch(count -> count <= 3));
    }

    @Test
    void honeycombWaxesAGolemOnceAndIsUsedUpOnlyInSurvival() {
        ServerLevel level = TestWorlds.flat(4);
        CopperGolemEntity golem = TestWorlds.golem(level, 0.5, 64, 0.5);
        Player player = new Player(level);
        ItemStack honeycomb = new ItemStack(Items.f_42784_, 3);
        player.m_8061_(EquipmentSlot.MAINHAND, honeycomb);

        // The first use returns CONSUME, records the wax sound and level event 3003 at the golem's
        // position, and takes one of the 3 honeycombs.
        assertEquals(InteractionResult.CONSUME, useHoneycomb(golem, player));
        assertEquals(List.of("sound item.honeycomb.wax_on", "levelEvent 3003 0, 64, 0"), level.events);
        assertEquals(2, honeycomb.m_41613_());
        // The value stays -2 after a further m_8119_ call, so waxing holds the next weathering
        // tick there.
        assertEquals(-2L, golem.getNextWeatheringTick());
        golem.m_8119_();
        assertEquals(-2L, golem.getNextWeatheringTick());

        // A second use on the same golem returns PASS and leaves the stack at 2.
        assertEquals(InteractionResult.PASS, useHoneycomb(golem, player));
        assertEquals(2, honeycomb.m_41613_());

        CopperGolemEntity other = TestWorlds.golem(level, 2.5, 64, 0.5);
        // With f_35937_ set on m_150110_, waxing a new golem still returns CONSUME, but the stack
        // stays at 2.
        player.m_150110_().f_35937_ = true;
        assertEquals(InteractionResult.CONSUME, useHoneycomb(other, player));
        assertEquals(2, honeycomb.m_41613_());
    }

    @Test
    void theAuditCutsOnlyTheDefaultWeatheringSchedule() {
        ServerLevel level = TestWorlds.flat(4);
        CopperGolemEntity golem = TestWorlds.golem(level, 0.5, 64, 0.5);
        // After 20 ticks, the next weathering tick lies 168,000 to 184,000 ticks after now.
        level.tick(20);
        long now = level.m_46467_();
        assertTrue(golem.getNextWeatheringTick() >= now + 168_000 && golem.getNextWeatheringTick() <= now + 184_000,
                "rescheduled at " + golem.getNextWeatheringTick());

        // With weatheringTickFrom raised to 500,000, a new golem is scheduled at least that far
        // out; now was taken 20 ticks before this golem's ticks, so the bound is 20 ticks loose.
        CommonConfig.weatheringTickFrom = 500_000;
        try {
            CopperGolemEntity custom = TestWorlds.golem(level, 2.5, 64, 0.5);
            level.tick(20);
            assertTrue(custom.getNextWeatheringTick() >= now + 500_000, "rescheduled at " + custom.getNextWeatheringTick());
        } finally {
            // Set to 504,000 in finally, so the change does not reach later tests even when the
            // check fails.
            CommonConfig.weatheringTickFrom = 504_000;
        }
    }

    @Test
    void copperGolemsTakeNoFallDamageWhileOtherLivingEntitiesDo() {
        ServerLevel level = TestWorlds.flat(4);
        CopperGolemEntity golem = TestWorlds.golem(level, 0.5, 64, 0.5);
        // f_19789_ starts at 10; m_142535_ with 10 and 1.0 returns false, resets f_19789_ to 0 and
        // leaves the health at 20.
        golem.f_19789_ = 10.0F;
        assertFalse(golem.m_142535_(10.0F, 1.0F, DamageSource.FALL));
        assertEquals(0.0F, golem.f_19789_);
        assertEquals(20.0F, golem.getHealth());

        LivingEntity other = new Player(level);
        // A Player given the same call returns true and ends at 13 health.
        assertTrue(other.m_142535_(10.0F, 1.0F, DamageSource.FALL));
        assertEquals(13.0F, other.getHealth());
    }
}
