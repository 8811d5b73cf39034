/*
 * Builds elevator items as concrete stacks tagged with a persistent-data byte, and recognises them
 * later by that same tag. Creation takes the display name and lore from the viewer's translations
 * and an optional custom model data value from the config.
 */
package draratec.Elevador;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/** Fábrica centralizada do item principal (Concreto marcado com PDC + locale) */
public final class ElevatorItemFactory {

    private final ElevadorPlugin plugin;
    /**
     * The key from the plugin; create writes the marker under it and isElevatorItem reads it, so
     * both must use this same key.
     */
    private final NamespacedKey elevatorKey;

    public ElevatorItemFactory(ElevadorPlugin plugin) {
        this.plugin = plugin;
        this.elevatorKey = plugin.getElevatorKey();
    }

    public ItemStack create(Player viewer, Material blockType, int amount) {
        // Any type that is not a concrete variant is replaced: STONE or null becomes
        // WHITE_CONCRETE, while RED_CONCRETE is kept.
        if (blockType == null || !blockType.name().endsWith("_CONCRETE")) blockType = Material.WHITE_CONCRETE;
        ItemStack item = new ItemStack(blockType, amount);
        ItemMeta meta = item.getItemMeta();
        // Without meta the stack is returned unmarked, so isElevatorItem will report false for it.
        if (meta == null) return item;

        // PDC: marca o item
        meta.getPersistentDataContainer().set(elevatorKey, PersistentDataType.BYTE, (byte)1);
        // The default of -1 means no model data is set; 0 or higher is applied.
        int customModelData = plugin.getConfig().getInt("item.elevator.custom_model_data", -1);
        if (customModelData >= 0) meta.setCustomModelData(customModelData);

        // Nome e lore no idioma do viewer
        meta.setDisplayName(plugin.lang.tr(viewer, "item.elevator.name"));
        meta.setLore(plugin.lang.trList(viewer, "item.elevator.lore"));

        // The changed meta must be set back on the stack, or the marker, name and lore are lost.
        item.setItemMeta(meta);
        return item;
    }

    public boolean isElevatorItem(ItemStack item) {
        if (item == null) return false;
        var meta = item.getItemMeta();
        if (meta == null) return false;
        // Only a byte equal to 1 under the elevator key counts; a missing value or any other byte
        // gives false.
        Byte marker = meta.getPersistentDataContainer().get(elevatorKey, PersistentDataType.BYTE);
        return marker != null && marker == 1;
    }
}
