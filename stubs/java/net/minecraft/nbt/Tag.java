// Stand-in for Minecraft's NBT Tag (not the real interface).
package net.minecraft.nbt;

public interface Tag {
}
