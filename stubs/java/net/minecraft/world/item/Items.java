// Stand-in for Minecraft's Items (not the real class): the vanilla items the mod, tests and example use.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    public static final Item AIR = register("air", new Item());
    public static final Item f_42736_ = register("splash_potion", new Item(1));
    public static final Item f_42740_ = register("shield", new Item(1));
    public static final Item f_42784_ = register("honeycomb", new Item());
    public static final Item IRON_INGOT = register("iron_ingot", new Item(), "forge:ingots", "forge:ingots/iron");
    public static final Item GOLD_INGOT = register("gold_ingot", new Item(), "forge:ingots", "forge:ingots/gold");
    public static final Item RAW_IRON = register("raw_iron", new Item(), "forge:raw_materials", "forge:raw_materials/iron");
    public static final Item COBBLESTONE = register("cobblestone", new BlockItem(Blocks.COBBLESTONE), "forge:cobblestone");
    public static final Item STONE = register("stone", new BlockItem(Blocks.STONE), "forge:stone");
    public static final Item OAK_PLANKS = register("oak_planks", new BlockItem(Blocks.OAK_PLANKS), "minecraft:planks");
    public static final Item OAK_LOG = register("oak_log", new BlockItem(Blocks.OAK_LOG), "minecraft:logs");
    public static final Item POPPY = register("poppy", new BlockItem(Blocks.POPPY), "minecraft:small_flowers");
    public static final Item RED_TULIP = register("red_tulip", new BlockItem(Blocks.RED_TULIP), "minecraft:small_flowers");
    public static final Item IRON_SWORD = register("iron_sword", new TieredItem(), "minecraft:swords");
    /**
     * Stacks to 1 here, while Minecraft's empty bucket stacks to 16.
     */
    public static final Item BUCKET = register("bucket", new BucketItem());
    public static final Item MUSIC_DISC_13 = register("music_disc_13", new RecordItem(), "minecraft:music_discs");
    public static final Item BOOK = register("book", new Item());
    public static final Item SUGAR = register("sugar", new Item());
    public static final Item CARVED_PUMPKIN = register("carved_pumpkin", new BlockItem(Blocks.f_50143_));

    private Items() {
    }

    private static <T extends Item> T register(String name, T item, String... tags) {
        // Item tags are fixed here when the item is registered; in Minecraft they come from data
        // packs and can change when tags reload.
        for (String tag : tags) item.tags.add(TagKey.of("item", tag));
        return BuiltInRegistries.f_257033_.register(new ResourceLocation("minecraft", name), item);
    }
}
