// Stand-in for Minecraft's FishingRodItem (not the real class): only its type matters to the callers.
package net.minecraft.world.item;

public class FishingRodItem extends Item {
    public FishingRodItem() { super(1); }
}
