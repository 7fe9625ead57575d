// Stand-in for Minecraft's BlockStateProperties (not the real class).
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

public final class BlockStateProperties {
    public static final Property<Direction> f_61374_ =
            new Property<>("facing", Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST);
    public static final Property<DoubleBlockHalf> f_61401_ =
            new Property<>("half", DoubleBlockHalf.LOWER, DoubleBlockHalf.UPPER);
    public static final Property<Boolean> OPEN = new Property<>("open", false, true);
    public static final Property<ChestType> CHEST_TYPE = new Property<>("type", ChestType.values());

    private BlockStateProperties() {
    }
}
