// Stand-in for Minecraft's TagKey (not the real record): a tag of one registry.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;

public record TagKey<T>(String registry, ResourceLocation f_203868_) {
    public static <T> TagKey<T> of(String registry, String id) { return new TagKey<>(registry, ResourceLocation.parse(id)); }
}
