// Stand-in for Minecraft's Registry (not the real class): names to values and back.
package net.minecraft.core;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public final class Registry<T> {
    private final Map<ResourceLocation, T> byName = new HashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();

    /**
     * A name registered twice is overwritten here; Minecraft's registry throws on a duplicate key.
     */
    public <V extends T> V register(ResourceLocation name, V value) {
        byName.put(name, value);
        byValue.put(value, name);
        return value;
    }

    public ResourceLocation m_7981_(T value) { return byValue.get(value); }

    public Optional<T> m_6612_(ResourceLocation name) { return Optional.ofNullable(byName.get(name)); }
}
