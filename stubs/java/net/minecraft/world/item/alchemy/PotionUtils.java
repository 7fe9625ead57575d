// Stand-in for Minecraft's PotionUtils (not the real class): the potion is kept in the stack's tag.
package net.minecraft.world.item.alchemy;

import net.minecraft.world.item.ItemStack;

public final class PotionUtils {
    private PotionUtils() {
    }

    public static Potion m_43579_(ItemStack stack) {
        String name = stack.getTag() == null ? "" : stack.getTag().getString("Potion");
        return Potions.ALL.stream().filter(potion -> potion.name().equals(name)).findFirst().orElse(Potions.EMPTY);
    }

    public static ItemStack setPotion(ItemStack stack, Potion potion) {
        stack.getOrCreateTag().putString("Potion", potion.name());
        return stack;
    }
}
