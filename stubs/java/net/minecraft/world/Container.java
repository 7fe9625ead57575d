// Stand-in for Minecraft's Container (not the real interface).
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public interface Container {
    int m_6643_();
    ItemStack m_8020_(int slot);
    ItemStack m_7407_(int slot, int count);
    void m_6836_(int slot, ItemStack stack);
    void m_6596_();

    default boolean m_7013_(int slot, ItemStack stack) { return true; }

    default int m_6893_() { return 64; }

    /** Adds a stack to the first free slots, as a player or hopper would; returns what did not fit. */
    default ItemStack add(ItemStack stack) {
        for (int slot = 0; slot < m_6643_() && !stack.m_41619_(); slot++) {
            if (m_8020_(slot).m_41619_()) {
                m_6836_(slot, stack.split(Math.min(stack.m_41741_(), m_6893_())));
            } else if (ItemStack.m_150942_(m_8020_(slot), stack)) {
                int moved = Math.min(stack.m_41613_(), Math.min(stack.m_41741_(), m_6893_()) - m_8020_(slot).m_41613_());
                if (moved > 0) {
                    m_8020_(slot).m_41769_(moved);
                    stack.m_41774_(moved);
                }
            }
        }
        return stack;
    }
}
