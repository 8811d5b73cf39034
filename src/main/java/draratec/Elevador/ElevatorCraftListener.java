/*
 * Listens to crafting events at the lowest priority and checks whether the crafted result carries
 * the elevator marker without being a part item. It returns early in that case and on a null
 * result.
 */
package draratec.Elevador;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Observa crafts cujo resultado é um item de elevador; o evento não é alterado.
 */
public final class ElevatorCraftListener implements Listener {

    private final ElevadorPlugin plugin;

    public ElevatorCraftListener(ElevadorPlugin plugin){
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onCraft(CraftItemEvent e) {
        ItemStack result = e.getCurrentItem();
        if (result == null) return;

        // Uses both item checks: the elevator marker from items and the part check from partItems.
        if (plugin.items.isElevatorItem(result) && !plugin.partItems.isPartItem(result)) {
            return;
        }
    }
}
