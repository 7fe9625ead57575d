// Stand-in for Minecraft's BlockTags (not the real class).
package net.minecraft.tags;

import net.minecraft.world.level.block.Block;

public final class BlockTags {
    public static final TagKey<Block> f_13039_ = TagKey.of("block", "fences");
    public static final TagKey<Block> f_13041_ = TagKey.of("block", "flowers");
    public static final TagKey<Block> f_13095_ = TagKey.of("block", "wooden_doors");
    public static final TagKey<Block> f_13102_ = TagKey.of("block", "wooden_trapdoors");

    private BlockTags() {
    }
}
