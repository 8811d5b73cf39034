package draratec.Elevador;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Atualiza (por jogador) o nome/lore de qualquer ItemStack de elevador no inventário do jogador
 * e no inventário aberto, reconstruindo os itens conforme o idioma do jogador.
 */
public final class ElevatorLocaleSyncListener implements Listener {

    /**
     * Each handler schedules its rebuild through SchedulerCompat for the player it concerns.
     */
    private final ElevadorPlugin plugin;

    public ElevatorLocaleSyncListener(ElevadorPlugin plugin) {
        this.plugin = plugin;
    }

    // ===== Eventos base =====

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        // On join, both the player's inventory and whatever is open are refreshed.
        SchedulerCompat.runNowForPlayer(plugin, e.getPlayer(), () -> syncPlayerEverywhere(e.getPlayer()));
    }

    @EventHandler
    public void onHeld(PlayerItemHeldEvent e) {
        SchedulerCompat.runNowForPlayer(plugin, e.getPlayer(), () -> syncInventory(e.getPlayer(), e.getPlayer().getInventory()));
    }

    @EventHandler
    public void onOpen(InventoryOpenEvent e) {
        if (!(e.getPlayer() instanceof Player p)) return;
        SchedulerCompat.runNowForPlayer(plugin, p, () -> {
            // atualiza o conteúdo do inventário abrindo
            syncInventory(p, e.getInventory());
            // e o inventário do jogador
            syncInventory(p, p.getInventory());
        });
    }

    @EventHandler
    public void onClick(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player p)) return;
        // executa no próximo tick, depois que o clique for aplicado
        SchedulerCompat.runNextTickForPlayer(plugin, p, () -> {
            syncInventory(p, e.getView().getTopInventory());
            syncInventory(p, p.getInventory());
        });
    }

    @EventHandler
    public void onDrag(InventoryDragEvent e) {
        if (!(e.getWhoClicked() instanceof Player p)) return;
        // Drags are handled like clicks, one tick later, for the same reason.
        SchedulerCompat.runNextTickForPlayer(plugin, p, () -> {
            syncInventory(p, e.getView().getTopInventory());
            syncInventory(p, p.getInventory());
        });
    }

    // ===== Implementação =====

    /** Força uma sincronização nos 2 inventários (inventário de jogador e inventário aberto atual). */
    public void syncPlayerEverywhere(Player p) {
        syncInventory(p, p.getInventory());
        // The open view's top inventory is also synced when no container is open, which can be the
        // player's own crafting view.
        if (p.getOpenInventory() != null) {
            syncInventory(p, p.getOpenInventory().getTopInventory());
        }
    }

    /** Varre um inventário e reconstrói os itens de elevador conforme o idioma do jogador. */
    private void syncInventory(Player viewer, Inventory inv) {
        if (inv == null) return;

        ItemStack[] contents = inv.getContents();
        boolean changed = false;

        for (int i = 0; i < contents.length; i++) {
            ItemStack it = contents[i];
            // Non-elevator stacks are left exactly as they are.
            if (!plugin.items.isElevatorItem(it)) continue;

            // recria para o jogador, mantendo material e quantidade
            contents[i] = plugin.items.create(viewer, it.getType(), it.getAmount());
            changed = true;
        }

        if (changed) {
            // Contents are written back only if at least one elevator item was rebuilt.
            inv.setContents(contents);
        }
    }
}
