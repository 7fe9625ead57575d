// Stand-in for Minecraft's BucketItem (not the real class): only its type matters to the callers.
package net.minecraft.world.item;

public class BucketItem extends Item {
    public BucketItem() { super(1); }
}
