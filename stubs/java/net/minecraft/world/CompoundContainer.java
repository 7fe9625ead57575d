// Stand-in for Minecraft's CompoundContainer (not the real class): the two halves of a double chest as one.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

/**
 * Keeps the interface defaults for m_7013_ and m_6893_; Minecraft's defers both to its halves.
 */
public record CompoundContainer(Container first, Container second) implements Container {
    @Override public int m_6643_() { return first.m_6643_() + second.m_6643_(); }

    @Override public ItemStack m_8020_(int slot) { return half(slot).m_8020_(local(slot)); }

    @Override public ItemStack m_7407_(int slot, int count) { return half(slot).m_7407_(local(slot), count); }

    @Override public void m_6836_(int slot, ItemStack stack) { half(slot).m_6836_(local(slot), stack); }

    @Override public void m_6596_() {
        first.m_6596_();
        second.m_6596_();
    }

    private Container half(int slot) { return slot < first.m_6643_() ? first : second; }

    private int local(int slot) { return slot < first.m_6643_() ? slot : slot - first.m_6643_(); }
}
