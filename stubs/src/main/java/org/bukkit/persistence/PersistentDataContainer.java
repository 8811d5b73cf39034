// Stand-in for the Spigot API: only the members that Elevador and the stand-in server call.
package org.bukkit.persistence;

import java.util.Set;

import org.bukkit.NamespacedKey;

public interface PersistentDataContainer {
    <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value);

    /** Null when absent or stored as another type. */
    <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type);

    <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type);

    void remove(NamespacedKey key);

    Set<NamespacedKey> getKeys();

    boolean isEmpty();
}
