// Stand-in for Minecraft's Item (not the real class): stack size and the item tags it carries.
package net.minecraft.world.item;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.tags.TagKey;

public class Item {
    private final int maxStackSize;
    /** The item's tags; a test may change them and then post TagsUpdatedEvent, as a tag reload does. */
    public final Set<TagKey<Item>> tags = new HashSet<>();

    public Item() { this(64); }

    public Item(int maxStackSize) { this.maxStackSize = maxStackSize; }

    public int getMaxStackSize() { return maxStackSize; }
}
