// Stand-in for Minecraft's MilkBucketItem (not the real class): only its type matters to the callers.
package net.minecraft.world.item;

public class MilkBucketItem extends Item {
    public MilkBucketItem() { super(1); }
}
