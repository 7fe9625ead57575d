// Stand-in for Minecraft's Block (not the real class): a collision shape, state properties and block tags.
package net.minecraft.world.level.block;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block {
    private final VoxelShape shape;
    private final BlockState defaultState;
    /**
     * Set in code through tag(); Minecraft fills block tags from data packs and can change them on
     * reload.
     */
    public final Set<TagKey<Block>> tags = new HashSet<>();

    public Block(VoxelShape shape, Property<?>... properties) {
        this.shape = shape;
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (Property<?> property : properties) values.put(property, property.defaultValue());
        this.defaultState = new BlockState(this, values);
    }

    public BlockState m_49966_() { return defaultState; }

    /** This block's default state with every property it shares with the other state copied over. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public BlockState m_152465_(BlockState other) {
        BlockState result = defaultState;
        for (Property property : other.properties()) {
            if (result.m_61138_(property) && other.m_61138_(property)) result = result.m_61124_(property, other.m_61143_(property));
        }
        return result;
    }

    public VoxelShape shape(BlockState state) { return shape; }

    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return null; }

    @SafeVarargs
    public final Block tag(TagKey<Block>... keys) {
        tags.addAll(Set.of(keys));
        return this;
    }

    @Override public String toString() {
        // Gives the bare id, such as minecraft:stone, where Minecraft's Block.toString wraps it as
        // Block{minecraft:stone}.
        var id = BuiltInRegistries.f_256975_.m_7981_(this);
        return id == null ? super.toString() : id.toString();
    }
}
