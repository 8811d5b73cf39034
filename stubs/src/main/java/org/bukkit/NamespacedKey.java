// Stand-in for the Spigot API: only the members that Elevador and the stand-in server call.
package org.bukkit;

import java.util.Locale;
import java.util.Objects;

import org.bukkit.plugin.Plugin;

public final class NamespacedKey {
    private final String namespace;
    private final String key;

    public NamespacedKey(String namespace, String key) {
        if (namespace == null || !namespace.matches("[a-z0-9._-]+"))
            throw new IllegalArgumentException("Invalid namespace: " + namespace);
        if (key == null || !key.matches("[a-z0-9._/-]+"))
            throw new IllegalArgumentException("Invalid key: " + key);
        this.namespace = namespace;
        this.key = key;
    }

    public NamespacedKey(Plugin plugin, String key) {
        // Keeps the key's case, so an upper-case key is rejected, whereas Bukkit's plugin
        // constructor lower-cases the key first.
        this(plugin.getName().toLowerCase(Locale.ROOT), key);
    }

    public String getKey() { return key; }

    /** "ns:key", or "key" for the minecraft namespace; null when not a valid key. */
    public static NamespacedKey fromString(String string) {
        if (string == null) return null;
        int i = string.indexOf(':');
        String ns = i < 0 || i == 0 ? "minecraft" : string.substring(0, i);
        try {
            return new NamespacedKey(ns, string.substring(i + 1));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override public boolean equals(Object o) {
        return o instanceof NamespacedKey k && k.namespace.equals(namespace) && k.key.equals(key);
    }
    @Override public int hashCode() { return Objects.hash(namespace, key); }
    @Override public String toString() { return namespace + ":" + key; }
}
