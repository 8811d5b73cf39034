// Stand-in for the Spigot API: only the members that Elevador and the stand-in server call.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

/**
 * Raw slots number the top inventory first, then the player's storage (9-35) and hotbar (0-8).
 */
public interface InventoryView {

    Inventory getTopInventory();

    Inventory getBottomInventory();

    HumanEntity getPlayer();

    String getTitle();

    /** The inventory a raw slot belongs to, or null outside the view. */
    Inventory getInventory(int rawSlot);

    /** The slot index inside the inventory that the raw slot belongs to. */
    int convertSlot(int rawSlot);
}
