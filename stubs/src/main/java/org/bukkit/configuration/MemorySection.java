// Stand-in for the Spigot API: only the members that Elevador and the stand-in server call.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.bukkit.inventory.ItemStack;

/** A section as a LinkedHashMap tree: values are scalars, lists, ItemStacks or nested MemorySections. */
public class MemorySection implements ConfigurationSection {
    /** Marker key of a serialized object in a map; its value names the class. */
    public static final String TYPE_KEY = "==";

    protected final Map<String, Object> map = new LinkedHashMap<>();

    protected MemorySection() {
    }

    /** The section holding the last key of path, or null; creates missing sections when create is set. */
    private MemorySection holder(String path, boolean create) {
        MemorySection s = this;
        int start = 0;
        for (int dot; (dot = path.indexOf('.', start)) >= 0; start = dot + 1) {
            String k = path.substring(start, dot);
            Object o = s.map.get(k);
            if (!(o instanceof MemorySection)) {
                if (!create) return null;
                o = new MemorySection();
                s.map.put(k, o);
            }
            s = (MemorySection) o;
        }
        return s;
    }

    private static String last(String path) { return path.substring(path.lastIndexOf('.') + 1); }

    @Override
    public Set<String> getKeys(boolean deep) {
        return new LinkedHashSet<>(getValues(deep).keySet());
    }

    @Override
    public Map<String, Object> getValues(boolean deep) {
        Map<String, Object> out = new LinkedHashMap<>();
        map.forEach((k, v) -> {
            out.put(k, v);
            if (deep && v instanceof MemorySection s) s.getValues(true).forEach((sk, sv) -> out.put(k + "." + sk, sv));
        });
        return out;
    }

    @Override public boolean contains(String path) { return get(path) != null; }
    /**
     * No defaults are consulted here, unlike Bukkit, whose get(path) falls back to the root's
     * default section.
     */
    @Override public Object get(String path) { return get(path, null); }

    @Override
    public Object get(String path, Object def) {
        // An empty path gives def here, unlike Bukkit, which returns this section itself.
        MemorySection s = holder(path, false);
        Object v = s == null ? null : s.map.get(last(path));
        return v == null ? def : v;
    }

    @Override
    public void set(String path, Object value) {
        if (value == null) {
            MemorySection s = holder(path, false);
            if (s != null) s.map.remove(last(path));
            return;
        }
        if (value instanceof ConfigurationSection sec) value = sec.getValues(false);
        // Marked maps, alone or inside a list, become ItemStacks here when set, where Bukkit
        // builds them while parsing the YAML.
        if (value instanceof Map<?, ?> m) {
            Object item = toItem(m);
            if (item == null) {
                createSection(path, m);
                return;
            }
            value = item;
        } else if (value instanceof List<?> l) {
            List<Object> copy = new ArrayList<>(l.size());
            for (Object o : l) {
                Object item = o instanceof Map<?, ?> m ? toItem(m) : null;
                copy.add(item != null ? item : o);
            }
            value = copy;
        }
        holder(path, true).map.put(last(path), value);
    }

    /** An ItemStack for a map marked "==: org.bukkit.inventory.ItemStack", else null. */
    @SuppressWarnings("unchecked")
    private static ItemStack toItem(Map<?, ?> m) {
        if (!ItemStack.class.getName().equals(m.get(TYPE_KEY))) return null;
        try {
            return ItemStack.deserialize((Map<String, Object>) m);
        } catch (RuntimeException e) {
            Logger.getLogger("Minecraft").warning("Cannot read item " + m + ": " + e.getMessage());
            return null;
        }
    }

    @Override
    public ConfigurationSection createSection(String path) {
        // An empty path adds a section under the empty key here, unlike Bukkit, which throws
        // IllegalArgumentException.
        MemorySection s = new MemorySection();
        holder(path, true).map.put(last(path), s);
        return s;
    }

    @Override
    public ConfigurationSection createSection(String path, Map<?, ?> values) {
        ConfigurationSection s = createSection(path);
        values.forEach((k, v) -> s.set(String.valueOf(k), v));
        return s;
    }

    @Override public String getString(String path) { return getString(path, null); }

    @Override
    public String getString(String path, String def) {
        Object v = get(path);
        // Sections and lists give def here, unlike Bukkit, which returns their toString().
        return v == null || v instanceof ConfigurationSection || v instanceof Collection ? def : v.toString();
    }

    @Override public int getInt(String path) { return getInt(path, 0); }
    @Override public int getInt(String path, int def) { return get(path) instanceof Number n ? n.intValue() : def; }
    @Override public long getLong(String path, long def) { return get(path) instanceof Number n ? n.longValue() : def; }
    @Override public double getDouble(String path, double def) { return get(path) instanceof Number n ? n.doubleValue() : def; }
    @Override public boolean getBoolean(String path) { return getBoolean(path, false); }
    @Override public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean b ? b : def; }

    @Override
    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        if (get(path) instanceof List<?> l)
            for (Object o : l) if (o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character) out.add(o.toString());
        return out;
    }

    @Override
    public List<Double> getDoubleList(String path) {
        List<Double> out = new ArrayList<>();
        if (get(path) instanceof List<?> l) {
            for (Object o : l) {
                // Characters in the list are skipped here, unlike Bukkit, which adds their char
                // code.
                if (o instanceof Number n) out.add(n.doubleValue());
                else if (o instanceof String s) {
                    try { out.add(Double.valueOf(s.trim())); } catch (NumberFormatException ignored) { }
                }
            }
        }
        return out;
    }

    @Override public boolean isConfigurationSection(String path) { return get(path) instanceof ConfigurationSection; }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection s ? s : null;
    }

    @Override public ItemStack getItemStack(String path) { return getItemStack(path, null); }
    @Override public ItemStack getItemStack(String path, ItemStack def) { return get(path) instanceof ItemStack i ? i : def; }

    @Override public String toString() { return getClass().getSimpleName() + map; }
}
