// Stand-in for Forge's BrewingRecipeRegistry (not the real class): the vanilla brewing ingredients by name.
package net.minecraftforge.common.brewing;

import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;

public final class BrewingRecipeRegistry {
    private static final Set<String> INGREDIENTS = Set.of("nether_wart", "redstone", "glowstone_dust",
            "fermented_spider_eye", "gunpowder", "dragon_breath", "sugar", "rabbit_foot", "glistering_melon_slice",
            "spider_eye", "pufferfish", "magma_cream", "golden_carrot", "blaze_powder", "ghast_tear",
            "turtle_helmet", "phantom_membrane");

    private BrewingRecipeRegistry() {
    }

    /**
     * Only a fixed vanilla list counts, while Forge's registry also accepts ingredients of recipes
     * that mods register.
     */
    public static boolean isValidIngredient(ItemStack stack) {
        var id = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
        return id.m_135827_().equals("minecraft") && INGREDIENTS.contains(id.m_135815_());
    }
}
