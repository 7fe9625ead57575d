// Stand-in for Minecraft's RecordItem (not the real class): only its type matters to the callers.
package net.minecraft.world.item;

public class RecordItem extends Item {
    public RecordItem() { super(1); }
}
