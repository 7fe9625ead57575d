// Stand-in for Minecraft's FlintAndSteelItem (not the real class): only its type matters to the callers.
package net.minecraft.world.item;

public class FlintAndSteelItem extends Item {
    public FlintAndSteelItem() { super(1); }
}
