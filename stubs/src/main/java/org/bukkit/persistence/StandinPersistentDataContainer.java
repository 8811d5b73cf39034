// Stand-in for the Spigot API: only the members that Elevador and the stand-in server call.
package org.bukkit.persistence;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.bukkit.NamespacedKey;

/** The stand-in's container (items and tile states): values kept by key in insertion order. */
public class StandinPersistentDataContainer implements PersistentDataContainer {
    private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

    public StandinPersistentDataContainer() {
    }

    public StandinPersistentDataContainer(StandinPersistentDataContainer other) {
        values.putAll(other.values);
    }

    @Override
    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        Objects.requireNonNull(key, "key");
        Objects.requireNonNull(type, "type");
        values.put(key, type.getComplexType().cast(Objects.requireNonNull(value, "value")));
    }

    @Override
    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        // A value stored under another type gives null here, where Spigot's get throws
        // IllegalArgumentException; has() answers false in both.
        Object v = values.get(key);
        return type.getComplexType().isInstance(v) ? type.getComplexType().cast(v) : null;
    }

    @Override
    public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
        return get(key, type) != null;
    }

    @Override public void remove(NamespacedKey key) { values.remove(key); }
    @Override public Set<NamespacedKey> getKeys() { return Collections.unmodifiableSet(new LinkedHashSet<>(values.keySet())); }
    @Override public boolean isEmpty() { return values.isEmpty(); }

    /** Entries as maps {key: "ns:key", type: byte|string, value}. */
    public List<Map<String, Object>> serialize() {
        List<Map<String, Object>> out = new ArrayList<>();
        values.forEach((k, v) -> {
            Map<String, Object> e = new LinkedHashMap<>();
            e.put("key", k.toString());
            e.put("type", v instanceof Byte ? "byte" : "string");
            e.put("value", v instanceof Byte b ? (Object) (int) b : v);
            out.add(e);
        });
        return out;
    }

    /** Reads what serialize() wrote; entries with a bad key are skipped. */
    public static StandinPersistentDataContainer deserialize(List<?> entries) {
        StandinPersistentDataContainer c = new StandinPersistentDataContainer();
        for (Object o : entries) {
            if (!(o instanceof Map<?, ?> e)) continue;
            NamespacedKey k = NamespacedKey.fromString(String.valueOf(e.get("key")));
            Object v = e.get("value");
            if (k == null || v == null) continue;
            if ("byte".equals(e.get("type")) && v instanceof Number n) c.values.put(k, n.byteValue());
            else c.values.put(k, String.valueOf(v));
        }
        return c;
    }

    @Override public boolean equals(Object o) {
        return o instanceof StandinPersistentDataContainer c && c.values.equals(values);
    }
    @Override public int hashCode() { return values.hashCode(); }
    @Override public String toString() { return values.toString(); }
}
