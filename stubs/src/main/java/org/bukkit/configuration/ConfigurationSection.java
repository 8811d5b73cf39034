// Stand-in for the Spigot API: only the members that Elevador and the stand-in server call.
package org.bukkit.configuration;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.inventory.ItemStack;

/** Paths are keys joined with '.'. */
public interface ConfigurationSection {
    /** Keys in insertion (file) order; deep adds "a.b" paths below each section. */
    Set<String> getKeys(boolean deep);

    /** Values by key; deep also lists every "a.b" path below each section (the section itself stays too). */
    Map<String, Object> getValues(boolean deep);

    boolean contains(String path);

    Object get(String path);

    Object get(String path, Object def);

    /** Null removes; a Map or a section becomes a (copied) section; intermediate sections are created. */
    void set(String path, Object value);

    ConfigurationSection createSection(String path);

    /** Nested maps and dotted keys both work, so another section's getValues(true) can be copied. */
    ConfigurationSection createSection(String path, Map<?, ?> map);

    String getString(String path);

    String getString(String path, String def);

    int getInt(String path);

    int getInt(String path, int def);

    long getLong(String path, long def);

    double getDouble(String path, double def);

    boolean getBoolean(String path);

    boolean getBoolean(String path, boolean def);

    List<String> getStringList(String path);

    List<Double> getDoubleList(String path);

    boolean isConfigurationSection(String path);

    ConfigurationSection getConfigurationSection(String path);

    ItemStack getItemStack(String path);

    ItemStack getItemStack(String path, ItemStack def);
}
