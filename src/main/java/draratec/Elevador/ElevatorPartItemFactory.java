/*
 * Builds and recognises recipe-part items: create turns an ElevatorRecipeDefinition into a stack
 * tagged in its persistent data with a part marker byte and the recipe id, and isPartItem and
 * getPartId read those tags back. Name and lore are resolved per viewer through the plugin's
 * language lookup, with fallbacks so even a null definition yields a valid paper item.
 */
package draratec.Elevador;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public final class ElevatorPartItemFactory {
    private final ElevadorPlugin plugin;
    private final NamespacedKey partKey;
    private final NamespacedKey partIdKey;

    public ElevatorPartItemFactory(ElevadorPlugin plugin) {
        this.plugin = plugin;
        this.partKey = plugin.getElevatorPartKey();
        this.partIdKey = plugin.getElevatorPartIdKey();
    }

    public ItemStack create(Player viewer, ElevatorRecipeDefinition def) {
        // A null definition yields a single item.
        return create(viewer, def, def != null ? def.getResultAmount() : 1);
    }

    public ItemStack create(Player viewer, ElevatorRecipeDefinition def, int amount) {
        Material material = Material.PAPER;
        String customName = null;
        String recipeName = null;
        // Defaults kept when def is null: a paper item whose id tag is unknown.
        String id = "unknown";

        if (def != null) {
            material = sanitizeMaterial(def.getPartResultMaterial());
            customName = blankToNull(def.getResultName());
            recipeName = blankToNull(def.getRecipeName());
            id = safeText(def.getId(), "unknown");
        }

        // The amount is clamped to 1..64, so 0 becomes 1 and 100 becomes 64.
        ItemStack item = new ItemStack(material, clampAmount(amount));
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return item;

        meta.getPersistentDataContainer().set(partKey, PersistentDataType.BYTE, (byte) 1);
        meta.getPersistentDataContainer().set(partIdKey, PersistentDataType.STRING, id);

        // A negative value, including the default -1, leaves custom model data unset.
        int customModelData = plugin.getConfig().getInt("item.part.custom_model_data", -1);
        if (customModelData >= 0) {
            meta.setCustomModelData(customModelData);
        }

        // Name preference is the result name, then the recipe name, then the localized default;
        // blank names count as missing through blankToNull.
        String displayName = customName;
        if (displayName == null) {
            displayName = recipeName != null
                    ? recipeName
                    : plugin.lang.tr(viewer, "item.recipe_part.default_name");
        }
        meta.setDisplayName(color(displayName));

        List<String> lore = new ArrayList<>();
        lore.add(plugin.lang.tr(viewer, "item.recipe_part.lore_type"));
        meta.setLore(lore);

        item.setItemMeta(meta);
        return item;
    }

    public boolean isPartItem(ItemStack item) {
        if (item == null) return false;
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return false;

        Byte marker = meta.getPersistentDataContainer().get(partKey, PersistentDataType.BYTE);
        // Only a byte equal to 1 counts; a missing or different value means the stack is not a
        // part.
        return marker != null && marker == 1;
    }

    public String getPartId(ItemStack item) {
        if (item == null) return null;

        ItemMeta meta = item.getItemMeta();
        if (meta == null) return null;

        // Null when the stack carries no id tag.
        return meta.getPersistentDataContainer().get(partIdKey, PersistentDataType.STRING);
    }

    private static Material sanitizeMaterial(Material material) {
        if (material == null || material == Material.AIR) return Material.PAPER;
        return material;
    }

    private static int clampAmount(int amount) {
        if (amount < 1) return 1;
        return Math.min(amount, 64);
    }

    private static String safeText(String value, String fallback) {
        if (value == null) return fallback;
        String out = value.trim();
        return out.isEmpty() ? fallback : out;
    }

    private static String color(String text) {
        // Converts & color codes, and null becomes an empty string.
        return ChatColor.translateAlternateColorCodes('&', text == null ? "" : text);
    }

    private static String blankToNull(String value) {
        if (value == null) return null;
        String out = value.trim();
        return out.isEmpty() ? null : out;
    }
}
