// Stand-in for Minecraft 1.7.10, written for this project: not the game's code.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/** Named values; absent keys, and keys of another kind, read as 0. */
public class NBTTagCompound {
    private final Map<String, Object> values = new HashMap<String, Object>();

    public void func_74768_a(String key, int value) {
        values.put(key, Integer.valueOf(value));
    }

    public void func_74772_a(String key, long value) {
        values.put(key, Long.valueOf(value));
    }

    public void func_74780_a(String key, double value) {
        values.put(key, Double.valueOf(value));
    }

    public void func_74782_a(String key, NBTTagCompound value) {
        values.put(key, value);
    }

    public int func_74762_e(String key) {
        return number(key).intValue();
    }

    public long func_74763_f(String key) {
        return number(key).longValue();
    }

    public double func_74769_h(String key) {
        return number(key).doubleValue();
    }

    /** The stored compound, or a new empty one that is not stored. */
    public NBTTagCompound func_74775_l(String key) {
        Object value = values.get(key);
        return value instanceof NBTTagCompound ? (NBTTagCompound) value : new NBTTagCompound();
    }

    public boolean func_74764_b(String key) {
        return values.containsKey(key);
    }

    @SuppressWarnings("rawtypes")
    public Set func_150296_c() {
        return values.keySet();
    }

    private Number number(String key) {
        Object value = values.get(key);
        return value instanceof Number ? (Number) value : Integer.valueOf(0);
    }
}
