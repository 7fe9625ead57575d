/*
 * Drives the sorting behaviour end to end on flat levels. A copper chest at INPUT holds the items,
 * and plain chests or a barrel are the destinations. Most tests tick until the input and every
 * golem's hand are empty. They check where each item lands and how much a golem carries, that an
 * item with no destination goes back to the input, and that two golems never share an approach
 * spot. Others check the timing of a chest interaction and of the idle cooldown, that categories
 * follow a tag reload, and the rate of the decision log.
 */
package com.brarobex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.smallinger.copperagebackport.ModMemoryTypes;
import com.github.smallinger.copperagebackport.entity.CopperGolemEntity;
import com.github.smallinger.copperagebackport.entity.CopperGolemState;
import com.github.smallinger.copperagebackport.registry.ModBlocks;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TagsUpdatedEvent;

import org.junit.jupiter.api.Test;

class SortingTest {
    /**
     * The copper chest at this position is the input in every sorting test; busy and the open and
     * close event lines refer to it.
     */
    private static final BlockPos INPUT = new BlockPos(0, 64, 0);
    /** The mod is loaded before any test here runs, so its tag reload listener is on the bus. */
    private static final Object MOD_BUS = TestWorlds.MOD_BUS;

    /**
     * Adds one stack of 8 per argument, so naming an item four times puts 32 of it in the input.
     */
    private static ServerLevel levelWithInput(Item... items) {
        ServerLevel level = TestWorlds.flat(10);
        level.setBlock(INPUT, ModBlocks.COPPER_CHEST.get());
        for (Item item : items) TestWorlds.container(level, INPUT).add(new ItemStack(item, 8));
        return level;
    }

    /**
     * Each named item goes in as a single item, which is what the destination holds before sorting
     * starts.
     */
    private static BlockPos chest(ServerLevel level, int x, int z, Item... items) {
        BlockPos pos = new BlockPos(x, 64, z);
        level.setBlock(pos, Blocks.CHEST);
        for (Item item : items) TestWorlds.container(level, pos).add(new ItemStack(item, 1));
        return pos;
    }

    /**
     * Sums the counts of every slot holding item, so stacks split across slots add up.
     */
    private static int count(ServerLevel level, BlockPos pos, Item item) {
        Container container = TestWorlds.container(level, pos);
        int total = 0;
        for (int slot = 0; slot < container.m_6643_(); slot++) if (container.m_8020_(slot).m_150930_(item)) total += container.m_8020_(slot).m_41613_();
        return total;
    }

    /**
     * The loops below stop only when every input slot and every listed golem's m_21205_ stack pass
     * m_41619_.
     */
    private static boolean busy(ServerLevel level, CopperGolemEntity... golems) {
        Container input = TestWorlds.container(level, INPUT);
        for (int slot = 0; slot < input.m_6643_(); slot++) if (!input.m_8020_(slot).m_41619_()) return true;
        for (CopperGolemEntity golem : golems) if (!golem.m_21205_().m_41619_()) return true;
        return false;
    }

    /**
     * Reaches the golem's private transportItems behaviour, then the sortingPatch$approach field
     * declared on that object's own class; either lookup throws if its field is absent.
     */
    private static Object approach(CopperGolemEntity golem) throws ReflectiveOperationException {
        Field behaviour = CopperGolemEntity.class.getDeclaredField("transportItems");
        behaviour.setAccessible(true);
        Object transport = behaviour.get(golem);
        Field approach = transport.getClass().getDeclaredField("sortingPatch$approach");
        approach.setAccessible(true);
        return approach.get(transport);
    }

    @Test
    void eachItemGoesToTheChestItsScorePicksSixteenAtATimeToppingUpStacksFirst() {
        // Input: 8 each of raw iron, gold ingot, stone and poppy.
        ServerLevel level = levelWithInput(Items.RAW_IRON, Items.GOLD_INGOT, Items.STONE, Items.POPPY);
        TestWorlds.container(level, INPUT).add(new ItemStack(Items.IRON_INGOT, 20));
        BlockPos iron = chest(level, 4, 0);
        // Slot 3 of the iron chest starts with 60 iron ingots, so 4 of the 20 top it up to 64 and
        // the other 16 go to another slot, making 80 in all.
        TestWorlds.container(level, iron).m_6836_(3, new ItemStack(Items.IRON_INGOT, 60));
        BlockPos cobblestone = chest(level, 0, 4, Items.COBBLESTONE);
        BlockPos empty = chest(level, -3, 0);
        CopperGolemEntity golem = TestWorlds.golem(level, 0.5, 64, 2.5);

        // most records the largest m_41613_ count seen in the golem's hand; with 20 ingots carried
        // 16 at a time, it peaks at 16.
        int most = 0;
        for (int tick = 0; tick < 3000 && busy(level, golem); tick++) {
            level.tick();
            most = Math.max(most, golem.m_21205_().m_41613_());
        }
        assertFalse(busy(level, golem));
        assertEquals(16, most);
        assertEquals(80, count(level, iron, Items.IRON_INGOT));
        assertEquals(64, TestWorlds.container(level, iron).m_8020_(3).m_41613_());
        // Raw iron and gold ingots end up with the iron ingots, stone ends up with the
        // cobblestone, and the poppy, matching nothing, goes to the empty chest.
        assertEquals(8, count(level, iron, Items.RAW_IRON));
        assertEquals(8, count(level, iron, Items.GOLD_INGOT));
        assertEquals(8, count(level, cobblestone, Items.STONE));
        assertEquals(8, count(level, empty, Items.POPPY));
    }

    @Test
    void anItemNoDestinationTakesGoesBackToTheInputUntilABarrelTakesIt() {
        ServerLevel level = levelWithInput();
        chest(level, 4, 0, Items.COBBLESTONE);
        CopperGolemEntity golem = TestWorlds.golem(level, 0.5, 64, 2.5);
        // The input starts empty and the only chest holds cobblestone, so the 4 poppies put in the
        // golem's hand have no destination.
        golem.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.POPPY, 4));
        level.tick(200);
        assertTrue(golem.m_21205_().m_41619_());
        assertEquals(4, count(level, INPUT, Items.POPPY));

        BlockPos barrel = new BlockPos(-4, 64, 0);
        // A barrel placed afterwards at (-4, 64, 0) takes all 4 poppies out of the input within
        // 1000 ticks.
        level.setBlock(barrel, Blocks.BARREL);
        for (int tick = 0; tick < 1000 && busy(level, golem); tick++) level.tick();
        assertEquals(4, count(level, barrel, Items.POPPY));
    }

    @Test
    void twoGolemsNeverHoldTheSameApproachSpot() throws ReflectiveOperationException {
        // Four stacks of 8 iron ingots, 32 in all, for two golems that both work from the same
        // input.
        ServerLevel level = levelWithInput(Items.IRON_INGOT, Items.IRON_INGOT, Items.IRON_INGOT, Items.IRON_INGOT);
        BlockPos iron = chest(level, 5, 0, Items.IRON_INGOT);
        CopperGolemEntity first = TestWorlds.golem(level, 0.5, 64, 2.5);
        CopperGolemEntity second = TestWorlds.golem(level, 0.5, 64, 3.5);
        ((SortingMemory) second).sortingPatch$setInput(INPUT);

        // On every tick where the first golem holds an approach spot, the second's must not equal
        // it.
        for (int tick = 0; tick < 2000 && busy(level, first, second); tick++) {
            level.tick();
            Object a = approach(first), b = approach(second);
            if (a != null) assertNotEquals(a, b);
        }
        // 32 from the input plus the 1 seed ingot.
        assertEquals(33, count(level, iron, Items.IRON_INGOT));
    }

    @Test
    void theInteractionLastsTwelveTicksClosesTheChestAndAnIdleGolemLooksAgainAfterTen() {
        ServerLevel level = levelWithInput(Items.IRON_INGOT);
        chest(level, 4, 0, Items.IRON_INGOT);
        CopperGolemEntity golem = TestWorlds.golem(level, 0.5, 64, 1.5);
        // open and close are the block event lines the level records for the input chest at (0,
        // 64, 0).
        String open = "blockEvent 1 1 0, 64, 0", close = "blockEvent 1 0 0, 64, 0";
        while (!level.events.contains(open)) level.tick();
        // opened is the time of the first tick on which the open event appears; the close event
        // must follow exactly 12 ticks later.
        long opened = level.m_46467_();
        assertEquals(CopperGolemState.GETTING_ITEM, golem.getState());
        while (!level.events.contains(close)) level.tick();
        assertEquals(12, level.m_46467_() - opened);
        assertEquals(CopperGolemState.IDLE, golem.getState());
        assertNull(golem.getOpenedChestPos());

        // A separate empty level with a single golem checks the idle cooldown.
        ServerLevel empty = TestWorlds.flat(4);
        CopperGolemEntity idle = TestWorlds.golem(empty, 0.5, 64, 0.5);
        var cooldown = ModMemoryTypes.TRANSPORT_ITEMS_COOLDOWN_TICKS.get();
        empty.tick();
        // The first tick's look finds nothing and stores 10; after 10 more ticks the memory is
        // gone, and the next tick looks again and stores 10 once more.
        assertEquals(Optional.of(10), idle.m_6274_().getMemory(cooldown));
        empty.tick(10);
        assertEquals(Optional.empty(), idle.m_6274_().getMemory(cooldown));
        empty.tick();
        assertEquals(Optional.of(10), idle.m_6274_().getMemory(cooldown));
    }

    @Test
    void categoriesFollowTheTagsAfterATagReload() {
        TagKey<Item> tools = TagKey.of("item", "forge:tools");
        ItemStack book = new ItemStack(Items.BOOK, 1), sugar = new ItemStack(Items.SUGAR, 1);
        assertFalse(SortingCategories.sameCategory(book, sugar));
        try {
            // Adding the tag to both items is not enough on its own: sameCategory keeps its old
            // answer until a TagsUpdatedEvent is posted.
            Items.BOOK.tags.add(tools);
            Items.SUGAR.tags.add(tools);
            assertFalse(SortingCategories.sameCategory(book, sugar));
            MinecraftForge.EVENT_BUS.post(new TagsUpdatedEvent());
            assertTrue(SortingCategories.sameCategory(book, sugar));
        } finally {
            // Removing the tags and posting again in finally restores the categories for later
            // tests, even if an assertion failed.
            Items.BOOK.tags.remove(tools);
            Items.SUGAR.tags.remove(tools);
            MinecraftForge.EVENT_BUS.post(new TagsUpdatedEvent());
        }
    }

    @Test
    void theDecisionLogHasOneLinePerGolemItemResultAndTargetEveryTwoHundredTicks() {
        ServerLevel level = TestWorlds.flat(6);
        level.setBlock(INPUT, ModBlocks.COPPER_CHEST.get());
        Container input = TestWorlds.container(level, INPUT);
        // Every input slot is filled with 64 cobblestone, which leaves no room to return the
        // poppy, so its decision stays no_candidate.
        for (int slot = 0; slot < input.m_6643_(); slot++) input.m_6836_(slot, new ItemStack(Items.COBBLESTONE, 64));
        CopperGolemEntity golem = TestWorlds.golem(level, 0.5, 64, 2.5);
        golem.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.POPPY, 1));

        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // System.err goes to a buffer for the 300 ticks and is restored in finally, even on
        // failure.
        System.setErr(new PrintStream(log, true));
        try {
            level.tick(300);
        } finally {
            System.setErr(err);
        }
        String golemId = "golem=" + golem.m_20148_();
        long lines = log.toString().lines().filter(line -> line.contains("Copper golem sorting decision")).count();
        // Two lines in 300 ticks fits one line per 200 ticks for this golem, item, result and
        // target.
        assertEquals(2, lines, log.toString());
        assertTrue(log.toString().lines().filter(line -> line.contains("sorting decision"))
                .allMatch(line -> line.contains(golemId) && line.contains("item=minecraft:poppy result=no_candidate target=none")));
    }
}
