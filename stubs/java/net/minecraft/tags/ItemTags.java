// Stand-in for Minecraft's ItemTags (not the real class).
package net.minecraft.tags;

import net.minecraft.world.item.Item;

public final class ItemTags {
    public static final TagKey<Item> f_13168_ = TagKey.of("item", "planks");
    public static final TagKey<Item> f_13170_ = TagKey.of("item", "wooden_buttons");
    public static final TagKey<Item> f_13173_ = TagKey.of("item", "wooden_doors");
    public static final TagKey<Item> f_13174_ = TagKey.of("item", "wooden_stairs");
    public static final TagKey<Item> f_13175_ = TagKey.of("item", "wooden_slabs");
    public static final TagKey<Item> f_13176_ = TagKey.of("item", "wooden_fences");
    public static final TagKey<Item> f_13177_ = TagKey.of("item", "wooden_pressure_plates");
    public static final TagKey<Item> f_13178_ = TagKey.of("item", "wooden_trapdoors");
    public static final TagKey<Item> f_13182_ = TagKey.of("item", "logs");
    public static final TagKey<Item> f_254662_ = TagKey.of("item", "fence_gates");
    public static final TagKey<Item> f_271388_ = TagKey.of("item", "swords");
    public static final TagKey<Item> f_271207_ = TagKey.of("item", "axes");

    private ItemTags() {
    }
}
