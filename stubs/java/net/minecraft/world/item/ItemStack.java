// Stand-in for Minecraft's ItemStack (not the real class): item, count and optional tag data.
package net.minecraft.world.item;

import java.util.Objects;
import java.util.stream.Stream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.tags.TagKey;

public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack(null, 0);

    private final Item item;
    private int count;
    private CompoundTag tag;

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public Item m_41720_() { return m_41619_() ? Items.AIR : item; }
    public int m_41613_() { return m_41619_() ? 0 : count; }
    public boolean m_41619_() { return item == null || item == Items.AIR || count <= 0; }
    public int m_41741_() { return m_41720_().getMaxStackSize(); }
    public void m_41764_(int count) { this.count = count; }
    public void m_41769_(int by) { count += by; }
    public void m_41774_(int by) { count -= by; }
    public boolean m_150930_(Item other) { return m_41720_() == other; }
    public boolean m_204117_(TagKey<Item> key) { return m_41720_().tags.contains(key); }
    public Stream<TagKey<Item>> m_204131_() { return m_41720_().tags.stream(); }
    public CompoundTag getTag() { return tag; }
    public ItemStack setTag(CompoundTag tag) { this.tag = tag; return this; }
    public CompoundTag getOrCreateTag() { return tag == null ? tag = new CompoundTag() : tag; }

    /** Splits off up to the given number of items. */
    public ItemStack split(int amount) {
        ItemStack taken = m_41777_();
        taken.count = Math.min(amount, m_41613_());
        count -= taken.count;
        return taken;
    }

    public ItemStack m_41777_() {
        if (m_41619_()) return f_41583_;
        ItemStack copy = new ItemStack(item, count);
        // The copy shares this stack's tag object, so changing one changes the other; Minecraft's
        // copy gives the new stack its own copy of the tag.
        copy.tag = tag;
        return copy;
    }

    public static boolean m_41656_(ItemStack a, ItemStack b) { return a.m_41720_() == b.m_41720_(); }

    public static boolean m_150942_(ItemStack a, ItemStack b) { return m_41656_(a, b) && Objects.equals(a.tag, b.tag); }

    @Override public String toString() {
        return m_41613_() + " " + BuiltInRegistries.f_257033_.m_7981_(m_41720_()).m_135815_();
    }
}
