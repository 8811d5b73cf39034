// Stand-in for the Spigot API: only the members that Elevador and the stand-in server call.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.StandinItemMeta;

public class ItemStack implements Cloneable {
    private Material type;
    private int amount;
    private StandinItemMeta meta; // null when the item has no meta (never an empty one)

    public ItemStack(Material type) { this(type, 1); }

    public ItemStack(Material type, int amount) {
        this.type = type == null ? Material.AIR : type;
        this.amount = amount;
    }

    public Material getType() { return type; }

    public void setType(Material type) {
        this.type = type == null ? Material.AIR : type;
        if (this.type.isAir()) meta = null;
    }

    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    public int getMaxStackSize() { return type.getMaxStackSize(); }

    /** A copy of the meta, or a fresh empty one; null for AIR. */
    public ItemMeta getItemMeta() {
        if (type.isAir()) return null;
        return meta == null ? new StandinItemMeta() : meta.clone();
    }


    /** Stores a copy; null or an empty meta removes it. */
    public boolean setItemMeta(ItemMeta itemMeta) {
        StandinItemMeta m = (StandinItemMeta) itemMeta;
        meta = m == null || m.isEmpty() || type.isAir() ? null : m.clone();
        return true;
    }

    /** Same type and meta; the amount is ignored. */
    public boolean isSimilar(ItemStack other) {
        return other != null && (other == this || other.type == type && Objects.equals(other.meta, meta));
    }

    @Override
    public ItemStack clone() {
        ItemStack c = new ItemStack(type, amount);
        c.meta = meta == null ? null : meta.clone();
        return c;
    }

    @Override public boolean equals(Object o) {
        return o instanceof ItemStack s && s.amount == amount && isSimilar(s);
    }
    @Override public int hashCode() { return Objects.hash(type, amount, meta); }
    @Override public String toString() {
        return "ItemStack{" + type + " x " + amount + (meta == null ? "" : ", " + meta) + "}";
    }

    /** {type, amount, meta?}: the form written to YAML (the configuration adds its "==" marker). */
    public Map<String, Object> serialize() {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("type", type.name());
        out.put("amount", amount);
        if (meta != null) out.put("meta", meta.serialize());
        return out;
    }

    /** Reads what serialize() wrote; IllegalArgumentException for an unknown type. */
    public static ItemStack deserialize(Map<String, Object> args) {
        Material type = Material.matchMaterial(String.valueOf(args.get("type")));
        if (type == null) throw new IllegalArgumentException("Unknown item type: " + args.get("type"));
        ItemStack item = new ItemStack(type, args.get("amount") instanceof Number n ? n.intValue() : 1);
        if (args.get("meta") instanceof Map<?, ?> m) item.setItemMeta(StandinItemMeta.deserialize(m));
        return item;
    }
}
