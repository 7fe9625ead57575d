// Stand-in for Minecraft's block state Property (not the real class): a name and its allowed values, the first being the default.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

public final class Property<T extends Comparable<T>> {
    private final String name;
    private final List<T> values;

    @SafeVarargs
    public Property(String name, T... values) {
        this.name = name;
        this.values = List.of(values);
    }

    public T defaultValue() { return values.get(0); }

    public boolean allows(Object value) { return values.contains(value); }

    @Override public String toString() { return name; }
}
