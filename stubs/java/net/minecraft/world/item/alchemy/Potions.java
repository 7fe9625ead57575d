// Stand-in for Minecraft's Potions (not the real class).
package net.minecraft.world.item.alchemy;

import java.util.List;

public final class Potions {
    public static final Potion EMPTY = new Potion("empty");
    public static final Potion f_43599_ = new Potion("water");
    public static final Potion AWKWARD = new Potion("awkward");
    /**
     * Minecraft has many more potions than these three.
     */
    static final List<Potion> ALL = List.of(EMPTY, f_43599_, AWKWARD);

    private Potions() {
    }
}
