// Stand-in for Minecraft's ShearsItem (not the real class): only its type matters to the callers.
package net.minecraft.world.item;

public class ShearsItem extends Item {
    public ShearsItem() { super(1); }
}
