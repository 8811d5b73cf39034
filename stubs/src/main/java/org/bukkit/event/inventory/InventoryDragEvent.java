// Stand-in for the Spigot API: only the members that Elevador and the stand-in server call.
package org.bukkit.event.inventory;

import java.util.Set;

import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryDragEvent extends InventoryInteractEvent {

    private final ItemStack oldCursor;
    private final Set<Integer> rawSlots;

    public InventoryDragEvent(InventoryView view, ItemStack oldCursor, Set<Integer> rawSlots) {
        super(view);
        this.oldCursor = oldCursor;
        this.rawSlots = rawSlots;
    }

    public ItemStack getOldCursor() {
        return oldCursor;
    }

    public Set<Integer> getRawSlots() {
        return rawSlots;
    }
}
