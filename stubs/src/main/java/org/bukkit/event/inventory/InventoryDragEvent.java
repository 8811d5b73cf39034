// Stand-in for the Spigot API: only the members that Elevador and the stand-in server call.
package org.bukkit.event.inventory;

import java.util.Set;

import org.bukkit.inventory.InventoryView;

public class InventoryDragEvent extends InventoryInteractEvent {

    private final Set<Integer> rawSlots;

    /** A drag of the cursor over these raw slots. */
    public InventoryDragEvent(InventoryView view, Set<Integer> rawSlots) {
        super(view);
        this.rawSlots = rawSlots;
    }

    public Set<Integer> getRawSlots() {
        return rawSlots;
    }
}
