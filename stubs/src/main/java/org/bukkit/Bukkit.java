// Stand-in for the Spigot API: only the members that Elevador and the stand-in server call.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.Recipe;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {

    private static Server server;

    private Bukkit() {
    }

    /** Set by the server when it starts, cleared when it stops. */
    public static void setServer(Server s) {
        // Overwrites or clears any server already set, unlike Bukkit, whose setServer throws once
        // a server is set.
        server = s;
    }

    public static BukkitScheduler getScheduler() {
        return server.getScheduler();
    }

    public static boolean isPrimaryThread() {
        return server.isPrimaryThread();
    }

    public static World getWorld(String name) {
        return server.getWorld(name);
    }

    public static List<World> getWorlds() {
        return server.getWorlds();
    }

    public static Player getPlayer(String name) {
        return server.getPlayer(name);
    }

    public static OfflinePlayer getOfflinePlayer(String name) {
        return server.getOfflinePlayer(name);
    }

    public static OfflinePlayer getOfflinePlayer(UUID id) {
        return server.getOfflinePlayer(id);
    }

    public static Collection<? extends Player> getOnlinePlayers() {
        return server.getOnlinePlayers();
    }

    public static Inventory createInventory(InventoryHolder owner, int size, String title) {
        return server.createInventory(owner, size, title);
    }

    public static boolean addRecipe(Recipe recipe) {
        return server.addRecipe(recipe);
    }

    public static boolean removeRecipe(NamespacedKey key) {
        return server.removeRecipe(key);
    }
}
