// Stand-in for the Spigot API: only the members that Elevador and the stand-in server call.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {

    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    boolean isPrimaryThread();

    World getWorld(String name);

    List<World> getWorlds();

    Player getPlayer(String name);

    OfflinePlayer getOfflinePlayer(String name);

    OfflinePlayer getOfflinePlayer(UUID id);

    Collection<? extends Player> getOnlinePlayers();

    Inventory createInventory(InventoryHolder owner, int size, String title);

    boolean addRecipe(Recipe recipe);

    boolean removeRecipe(NamespacedKey key);
}
