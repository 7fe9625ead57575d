// Stand-in for Minecraft's CompoundTag (not the real class): named values, compared by value.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;

public class CompoundTag implements Tag {
    private final Map<String, Object> values = new HashMap<>();

    public void m_128356_(String key, long value) { values.put(key, value); }
    public void putInt(String key, int value) { values.put(key, value); }
    public void putString(String key, String value) { values.put(key, value); }
    public void m_128365_(String key, Tag value) { values.put(key, value); }
    public boolean m_128441_(String key) { return values.containsKey(key); }
    public long m_128454_(String key) { return values.get(key) instanceof Long value ? value : 0L; }
    public int getInt(String key) { return values.get(key) instanceof Integer value ? value : 0; }
    public String getString(String key) { return values.get(key) instanceof String value ? value : ""; }
    /**
     * A missing key gives null here; Minecraft returns a new empty compound.
     */
    public CompoundTag getCompound(String key) { return values.get(key) instanceof CompoundTag value ? value : null; }

    /** The list under the key when its elements have the given type id (10 = compound), else an empty list. */
    public ListTag m_128437_(String key, int type) {
        return values.get(key) instanceof ListTag list && (list.size() == 0 || type == 10) ? list : new ListTag();
    }

    @Override public boolean equals(Object o) { return o instanceof CompoundTag tag && tag.values.equals(values); }
    @Override public int hashCode() { return values.hashCode(); }
    @Override public String toString() { return values.toString(); }
}
