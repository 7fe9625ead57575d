// Stand-in for Minecraft's chest and barrel block entities (not the real classes): 27 item slots.
package net.minecraft.world.level.block.entity;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class ChestBlockEntity extends BlockEntity implements Container {
    private final ItemStack[] items = new ItemStack[27];

    public ChestBlockEntity(BlockPos pos) {
        super(pos);
        Arrays.fill(items, ItemStack.f_41583_);
    }

    @Override public int m_6643_() { return items.length; }
    @Override public ItemStack m_8020_(int slot) { return items[slot]; }
    /**
     * Stores the stack as given; Minecraft's setItem also caps the count at the stack limit and
     * calls setChanged.
     */
    @Override public void m_6836_(int slot, ItemStack stack) { items[slot] = stack; }

    @Override public ItemStack m_7407_(int slot, int count) {
        // No setChanged here, which Minecraft's removeItem calls when something was taken.
        ItemStack taken = items[slot].split(count);
        if (items[slot].m_41619_()) items[slot] = ItemStack.f_41583_;
        return taken;
    }

    @Override protected void saveAdditional(CompoundTag tag) {
        ListTag list = new ListTag();
        for (int slot = 0; slot < items.length; slot++) {
            if (items[slot].m_41619_()) continue;
            CompoundTag entry = new CompoundTag();
            entry.putInt("Slot", slot);
            entry.putString("id", BuiltInRegistries.f_257033_.m_7981_(items[slot].m_41720_()).toString());
            entry.putInt("Count", items[slot].m_41613_());
            if (items[slot].getTag() != null) entry.m_128365_("tag", items[slot].getTag());
            list.add(entry);
        }
        tag.m_128365_("Items", list);
    }

    @Override public void m_142466_(CompoundTag tag) {
        Arrays.fill(items, ItemStack.f_41583_);
        for (CompoundTag entry : tag.m_128437_("Items", 10)) {
            BuiltInRegistries.f_257033_.m_6612_(ResourceLocation.parse(entry.getString("id")))
                    .ifPresent(item -> items[entry.getInt("Slot")] = new ItemStack(item, entry.getInt("Count")).setTag(entry.getCompound("tag")));
        }
    }
}
