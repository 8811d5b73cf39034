// Stand-in for a Spigot server's player: console lines act for them, and what they are sent is printed.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

/**
 * Keeps location, inventories, open view and cursor in fields, prints what the player is sent and
 * records chat and action-bar text in received.
 */
public final class StandinPlayer implements Player {

    private final StandinServer server;
    private final String name;
    private final UUID uuid;
    String locale = "en_us";
    private Location location;
    private final StandinInventory.OfPlayer inventory = new StandinInventory.OfPlayer(this);
    /** The player's own 2x2 crafting grid, shown when nothing else is open. */
    private final StandinInventory.Crafting ownCrafting = new StandinInventory.Crafting(this, 4, "Crafting");
    private StandinView view = new StandinView(ownCrafting, this);
    private ItemStack cursor;
    boolean online = true;
    /** Every chat message and action bar sent, colour codes kept. */
    public final List<String> received = new ArrayList<>();

    StandinPlayer(StandinServer server, String name, Location location) {
        this.server = server;
        this.name = name;
        this.uuid = StandinServer.offlineUuid(name);
        this.location = location;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public Player getPlayer() {
        return online ? this : null;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public String getLocale() {
        return locale;
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    void setLocation(Location location) {
        this.location = location;
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public boolean teleport(Location to) {
        // No PlayerTeleportEvent is fired here, unlike Bukkit's teleport, which fires one that can
        // cancel the move.
        this.location = to.clone();
        server.print("[teleport " + name + "] " + to.getWorld().getName() + " " + to.getX() + " " + to.getY() + " "
                + to.getZ());
        return true;
    }

    /**
     * Ignored here; Bukkit sets the entity's velocity.
     */
    @Override
    public void setVelocity(Vector velocity) {
    }

    @Override
    public boolean isFlying() {
        // Fixed false here, as are gliding, riding and swimming, whatever the player does.
        return false;
    }

    @Override
    public boolean isGliding() {
        return false;
    }

    @Override
    public boolean isInsideVehicle() {
        return false;
    }

    @Override
    public boolean isSwimming() {
        return false;
    }

    @Override
    public void playSound(Location at, Sound sound, float volume, float pitch) {
        server.print("[sound " + name + "] " + sound.name() + " " + volume + " " + pitch);
    }

    @Override
    public void sendMessage(String message) {
        received.add(message);
        server.print("[chat " + name + "] " + ChatColor.stripColor(message));
    }

    @Override
    public boolean hasPermission(String permission) {
        return server.hasPermission(this, permission);
    }

    @Override
    public Spigot spigot() {
        return new Spigot() {
            @Override
            public void sendMessage(ChatMessageType position, BaseComponent... components) {
                String text = BaseComponent.toLegacyText(components);
                if (position != ChatMessageType.ACTION_BAR) {
                    StandinPlayer.this.sendMessage(text);
                    return;
                }
                received.add(text);
                server.print("[actionbar " + name + "] " + ChatColor.stripColor(text));
            }
        };
    }

    @Override
    public StandinInventory.OfPlayer getInventory() {
        return inventory;
    }

    @Override
    public StandinView getOpenInventory() {
        return view;
    }

    StandinInventory.Crafting ownCrafting() {
        return ownCrafting;
    }

    @Override
    public InventoryView openInventory(Inventory inventory) {
        closeInventory();
        StandinView opened = new StandinView((StandinInventory) inventory, this);
        view = opened;
        InventoryOpenEvent event = new InventoryOpenEvent(opened);
        server.callEvent(event);
        if (event.isCancelled()) {
            view = new StandinView(ownCrafting, this);
            return null;
        }
        server.print("[open " + name + "] " + ChatColor.stripColor(opened.getTitle()));
        return opened;
    }

    /** Fires InventoryCloseEvent; the cursor and a crafting table's grid go back to the inventory. */
    @Override
    public void closeInventory() {
        StandinView closing = view;
        if (closing.getTopInventory() == ownCrafting) return;
        view = new StandinView(ownCrafting, this);
        server.callEvent(new InventoryCloseEvent(closing));
        List<ItemStack> back = new ArrayList<>();
        if (closing.getTopInventory() instanceof StandinInventory.Crafting grid) {
            for (ItemStack it : grid.getMatrix()) if (it != null) back.add(it);
            grid.clear();
        }
        if (cursor != null) back.add(cursor);
        cursor = null;
        for (ItemStack it : inventory.addItem(back.toArray(new ItemStack[0])).values()) {
            getWorld().dropItemNaturally(getLocation(), it);
        }
    }

    @Override
    public ItemStack getItemOnCursor() {
        return cursor;
    }

    @Override
    public void setItemOnCursor(ItemStack item) {
        cursor = StandinInventory.empty(item) ? null : item;
    }

    /**
     * Does nothing here; Bukkit resends the inventory to the client.
     */
    @Override
    public void updateInventory() {
    }
}
