// The example (the start), in place of the Minecraft server: it does the loader's and the server's part and no more.
// With the stand-in agent it loads brarobex, builds a small level in which a golem built on copper sorts its input
// chest into three chests, then lands a splash water potion by the golem, and prints what happened.
package net.minecraft.server;

import com.brarobex.BraroBex;
import com.github.smallinger.copperagebackport.entity.CopperGolemEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public final class Main {
    private Main() {
    }

    /**
     * The args are ignored; Minecraft's server Main reads them as launch options and starts a
     * dedicated server.
     */
    public static void main(String[] args) throws ReflectiveOperationException {
        FMLJavaModLoadingContext.loadMods(BraroBex.class);
        System.out.println("Loaded mod " + BraroBex.MOD_ID);

        ServerLevel level = new ServerLevel();
        for (BlockPos pos : BlockPos.m_121940_(new BlockPos(-8, 63, -8), new BlockPos(8, 63, 8))) level.setBlock(pos, Blocks.STONE);
        BlockPos input = new BlockPos(0, 64, 0);
        BlockPos[] destinations = {new BlockPos(4, 64, 0), new BlockPos(0, 64, 4), new BlockPos(-4, 64, 0)};
        Item[][] contents = {{Items.IRON_INGOT}, {Items.COBBLESTONE}, {}};
        for (int i = 0; i < destinations.length; i++) {
            level.setBlock(destinations[i], Blocks.CHEST);
            for (Item item : contents[i]) container(level, destinations[i]).add(new ItemStack(item, 1));
        }
        level.setBlock(input, Blocks.COPPER_BLOCK);
        level.placeBlock(input.m_7494_(), Blocks.f_50143_.m_49966_(), Direction.NORTH);
        CopperGolemEntity golem = level.m_45976_(CopperGolemEntity.class, new net.minecraft.world.phys.AABB(input).m_82400_(2)).get(0);
        System.out.println("A copper golem was built on " + level.m_8055_(input).m_60734_() + " at " + input.m_123344_());
        for (Item item : new Item[] {Items.IRON_INGOT, Items.GOLD_INGOT, Items.RAW_IRON, Items.COBBLESTONE, Items.STONE, Items.POPPY}) {
            container(level, input).add(new ItemStack(item, 8));
        }
        print(level, "Input", input);

        int ticks = 0;
        while ((!isEmpty(container(level, input)) || !golem.m_21205_().m_41619_()) && ticks < 6000) {
            level.tick();
            ticks++;
        }
        System.out.println("The level ticked " + ticks + " times with the golem in it");
        print(level, "Input", input);
        for (BlockPos destination : destinations) print(level, "Chest", destination);

        ThrownPotion potion = new ThrownPotion(level, PotionUtils.setPotion(new ItemStack(Items.f_42736_, 1), Potions.f_43599_));
        potion.hit(new HitResult(golem.m_20182_(), HitResult.Type.ENTITY));
        System.out.println("A splash water potion landed by the golem: it is now " + golem.getWeatherState()
                + " and its chest " + level.m_8055_(input).m_60734_());
    }

    private static Container container(ServerLevel level, BlockPos pos) { return (Container) level.m_7702_(pos); }

    private static boolean isEmpty(Container container) {
        for (int slot = 0; slot < container.m_6643_(); slot++) if (!container.m_8020_(slot).m_41619_()) return false;
        return true;
    }

    private static void print(ServerLevel level, String label, BlockPos pos) {
        StringBuilder line = new StringBuilder(label + " " + level.m_8055_(pos).m_60734_() + " at " + pos.m_123344_() + ":");
        Container container = container(level, pos);
        for (int slot = 0; slot < container.m_6643_(); slot++) if (!container.m_8020_(slot).m_41619_()) line.append(' ').append(container.m_8020_(slot)).append(',');
        System.out.println(line);
    }
}
