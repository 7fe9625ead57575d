// Stand-in for Minecraft's ListTag (not the real class): a list of compounds.
package net.minecraft.nbt;

import java.util.ArrayList;

public class ListTag extends ArrayList<CompoundTag> implements Tag {
    /**
     * A negative index throws here; Minecraft returns an empty compound.
     */
    public CompoundTag m_128728_(int index) { return index < size() ? get(index) : new CompoundTag(); }
}
