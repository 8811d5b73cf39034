// Stand-in for the Spigot API: only the members that Elevador and the stand-in server call.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.inventory.ItemFlag;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.StandinPersistentDataContainer;

/** The stand-in's only ItemMeta: name, lore, custom model data, flags and persistent data. */
public class StandinItemMeta implements ItemMeta {
    private String displayName;
    private List<String> lore;
    private Integer customModelData;
    private EnumSet<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private StandinPersistentDataContainer pdc = new StandinPersistentDataContainer();

    @Override public boolean hasDisplayName() { return displayName != null; }
    @Override public String getDisplayName() { return displayName; }
    @Override public void setDisplayName(String name) { displayName = name; }

    @Override public boolean hasLore() { return lore != null; }
    @Override public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore); }
    @Override public void setLore(List<String> lore) {
        this.lore = lore == null || lore.isEmpty() ? null : new ArrayList<>(lore);
    }

    @Override public void setCustomModelData(Integer data) { customModelData = data; }

    @Override public void addItemFlags(ItemFlag... add) { Collections.addAll(flags, add); }

    @Override public PersistentDataContainer getPersistentDataContainer() { return pdc; }

    /** True when nothing is set: an ItemStack then keeps no meta at all. */
    public boolean isEmpty() {
        return displayName == null && lore == null && customModelData == null && flags.isEmpty() && pdc.isEmpty();
    }

    @Override
    public StandinItemMeta clone() {
        StandinItemMeta m = new StandinItemMeta();
        m.displayName = displayName;
        m.lore = lore == null ? null : new ArrayList<>(lore);
        m.customModelData = customModelData;
        m.flags = EnumSet.copyOf(flags);
        m.pdc = new StandinPersistentDataContainer(pdc);
        return m;
    }

    /** Only the parts that are set: display-name, lore, custom-model-data, flags, persistent-data. */
    public Map<String, Object> serialize() {
        // The keys written here are the stub's own: flags go under "flags" and persistent data as
        // a list under "persistent-data", where CraftBukkit writes "ItemFlags",
        // "PublicBukkitValues" and a "meta-type" entry, so deserialize ignores those parts of YAML
        // written by a real server.
        Map<String, Object> out = new LinkedHashMap<>();
        if (displayName != null) out.put("display-name", displayName);
        if (lore != null) out.put("lore", new ArrayList<>(lore));
        if (customModelData != null) out.put("custom-model-data", customModelData);
        if (!flags.isEmpty()) out.put("flags", flags.stream().map(Enum::name).toList());
        if (!pdc.isEmpty()) out.put("persistent-data", pdc.serialize());
        return out;
    }

    /** Reads what serialize() wrote; unknown flags are skipped. */
    public static StandinItemMeta deserialize(Map<?, ?> in) {
        StandinItemMeta m = new StandinItemMeta();
        Object v = in.get("display-name");
        if (v != null) m.displayName = v.toString();
        if (in.get("lore") instanceof List<?> l) m.setLore(l.stream().map(String::valueOf).toList());
        if (in.get("custom-model-data") instanceof Number n) m.customModelData = n.intValue();
        if (in.get("flags") instanceof List<?> l) {
            for (Object f : l) {
                try { m.flags.add(ItemFlag.valueOf(String.valueOf(f))); } catch (IllegalArgumentException ignored) { }
            }
        }
        if (in.get("persistent-data") instanceof List<?> l) m.pdc = StandinPersistentDataContainer.deserialize(l);
        return m;
    }

    @Override public boolean equals(Object o) {
        return o instanceof StandinItemMeta m && Objects.equals(displayName, m.displayName)
                && Objects.equals(lore, m.lore) && Objects.equals(customModelData, m.customModelData)
                && flags.equals(m.flags) && pdc.equals(m.pdc);
    }
    @Override public int hashCode() { return Objects.hash(displayName, lore, customModelData, flags, pdc); }
    @Override public String toString() { return serialize().toString(); }
}
