/*
 * Sets the result of a crafting grid as it is prepared, using the configured parts recipes. It
 * does nothing when parts crafting is missing or disabled. It runs at HIGHEST priority, so its
 * result is set after handlers of lower priority.
 */
package draratec.Elevador;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.ItemStack;

public final class ElevatorPartsCraftingListener implements Listener {

    private final ElevadorPlugin plugin;

    public ElevatorPartsCraftingListener(ElevadorPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPrepare(PrepareItemCraftEvent event) {
        if (plugin.partsCrafting == null || !plugin.partsCrafting.isEnabled()) return;

        CraftingInventory inv = event.getInventory();
        if (inv == null) return;

        Player viewer = null;
        // Only the first viewer is used, and only if that viewer is a player. Otherwise null is
        // passed on.
        if (!event.getViewers().isEmpty() && event.getViewers().get(0) instanceof Player p) {
            viewer = p;
        }

        ItemStack result = plugin.partsCrafting.computeResult(inv, viewer);
        // With no matching recipe, whatever result is already in the grid stays in place.
        if (result == null) return;

        inv.setResult(result);
    }
}
