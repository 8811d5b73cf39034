// Stand-in for the Spigot API: only the members that Elevador and the stand-in server call.
package org.bukkit.entity;

import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.util.Vector;

public interface Player extends HumanEntity, OfflinePlayer {

    UUID getUniqueId();

    String getLocale();

    Location getLocation();

    World getWorld();

    boolean teleport(Location location);

    void setVelocity(Vector velocity);

    boolean isFlying();

    boolean isGliding();

    boolean isInsideVehicle();

    boolean isSwimming();

    void playSound(Location location, Sound sound, float volume, float pitch);

    void updateInventory();

    Spigot spigot();

    class Spigot {

        public void sendMessage(ChatMessageType position, BaseComponent... components) {
            throw new UnsupportedOperationException("Not supported by this player");
        }
    }
}
