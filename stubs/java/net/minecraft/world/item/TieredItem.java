// Stand-in for Minecraft's TieredItem (not the real class): only its type matters to the callers.
package net.minecraft.world.item;

public class TieredItem extends Item {
    public TieredItem() { super(1); }
}
