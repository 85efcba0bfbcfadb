// Stand-in for Minecraft's CompoundTag: only what the jobs mod and the stand-in server call.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** Named values. A getter gives 0, false, "" or an empty tag when the key is absent or of another type. */
public class CompoundTag implements Tag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    @Override
    public int getId() {
        return TAG_COMPOUND;
    }

    public Set<String> getAllKeys() {
        return values.keySet();
    }

    public void put(String key, Tag tag) {
        values.put(key, tag);
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public void putLong(String key, long value) {
        values.put(key, value);
    }

    public void putFloat(String key, float value) {
        values.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    public CompoundTag getCompound(String key) {
        return get(key, CompoundTag.class, new CompoundTag());
    }

    /** The list under key when its entries are of the given type, else an empty list. */
    public ListTag getList(String key, int type) {
        ListTag list = get(key, ListTag.class, new ListTag());
        return list.isEmpty() || list.get(0).getId() == type ? list : new ListTag();
    }

    public String getString(String key) {
        return get(key, String.class, "");
    }

    public int getInt(String key) {
        return get(key, Integer.class, 0);
    }

    public long getLong(String key) {
        return get(key, Long.class, 0L);
    }

    public float getFloat(String key) {
        return get(key, Float.class, 0F);
    }

    public boolean getBoolean(String key) {
        return get(key, Boolean.class, false);
    }

    private <T> T get(String key, Class<T> type, T absent) {
        Object value = values.get(key);
        // A value is read only when it was stored with the matching put method; Minecraft's
        // numeric getters convert any numeric tag, so getInt on a value stored as long, float or
        // boolean gives a converted number there but 0 here.
        return type.isInstance(value) ? type.cast(value) : absent;
    }

    public Set<String> m_128431_() {
        return getAllKeys();
    }

    public void m_128365_(String key, Tag tag) {
        put(key, tag);
    }

    public void m_128359_(String key, String value) {
        putString(key, value);
    }

    public void m_128405_(String key, int value) {
        putInt(key, value);
    }

    public void m_128356_(String key, long value) {
        putLong(key, value);
    }

    public void m_128350_(String key, float value) {
        putFloat(key, value);
    }

    public void m_128379_(String key, boolean value) {
        putBoolean(key, value);
    }

    public CompoundTag m_128469_(String key) {
        return getCompound(key);
    }

    public ListTag m_128437_(String key, int type) {
        return getList(key, type);
    }

    public String m_128461_(String key) {
        return getString(key);
    }

    public int m_128451_(String key) {
        return getInt(key);
    }

    public long m_128454_(String key) {
        return getLong(key);
    }

    public float m_128457_(String key) {
        return getFloat(key);
    }

    public boolean m_128471_(String key) {
        return getBoolean(key);
    }
}
