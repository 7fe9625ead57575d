// Stand-in for Minecraft's Blocks (not the real class): the vanilla blocks the mod, tests and example use.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class Blocks {
    public static final Block f_50016_ = register("air", new Block(VoxelShape.EMPTY));
    public static final Block f_50143_ = register("carved_pumpkin", new Block(VoxelShape.FULL, BlockStateProperties.f_61374_));
    public static final Block f_50155_ = register("ladder", new LadderBlock());
    /**
     * No properties here; Minecraft's lightning rod has FACING, POWERED and WATERLOGGED.
     */
    public static final Block f_152587_ = register("lightning_rod", new Block(VoxelShape.THIN));
    public static final Block STONE = register("stone", new Block(VoxelShape.FULL));
    public static final Block COBBLESTONE = register("cobblestone", new Block(VoxelShape.FULL));
    public static final Block OAK_PLANKS = register("oak_planks", new Block(VoxelShape.FULL));
    public static final Block OAK_LOG = register("oak_log", new Block(VoxelShape.FULL));
    public static final Block POPPY = register("poppy", new Block(VoxelShape.EMPTY).tag(BlockTags.f_13041_));
    public static final Block RED_TULIP = register("red_tulip", new Block(VoxelShape.EMPTY).tag(BlockTags.f_13041_));
    public static final Block COPPER_BLOCK = register("copper_block", new Block(VoxelShape.FULL));
    public static final Block EXPOSED_COPPER = register("exposed_copper", new Block(VoxelShape.FULL));
    public static final Block WEATHERED_COPPER = register("weathered_copper", new Block(VoxelShape.FULL));
    public static final Block OXIDIZED_COPPER = register("oxidized_copper", new Block(VoxelShape.FULL));
    public static final Block WAXED_COPPER_BLOCK = register("waxed_copper_block", new Block(VoxelShape.FULL));
    /**
     * A full cube here; Minecraft's chest is slightly smaller than a block and also has
     * WATERLOGGED.
     */
    public static final Block CHEST = register("chest", new ChestBlock());
    public static final Block BARREL = register("barrel", new BarrelBlock());
    public static final Block OAK_FENCE = register("oak_fence", new Block(VoxelShape.FENCE).tag(BlockTags.f_13039_));
    public static final Block OAK_DOOR = register("oak_door", new DoorBlock().tag(BlockTags.f_13095_));
    public static final Block OAK_TRAPDOOR = register("oak_trapdoor", new TrapDoorBlock().tag(BlockTags.f_13102_));

    private Blocks() {
    }

    private static Block register(String name, Block block) {
        return BuiltInRegistries.f_256975_.register(new ResourceLocation("minecraft", name), block);
    }
}
