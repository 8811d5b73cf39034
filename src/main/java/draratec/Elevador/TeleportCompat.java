/*
 * Teleports a player through teleportAsync when reflection finds it on the player's runtime class.
 * It falls back to the plain teleport on any failure, including one thrown by that call.
 */
package draratec.Elevador;

import java.lang.reflect.Method;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public final class TeleportCompat {

    private TeleportCompat() {
    }

    public static void teleport(Player player, Location to) {
        if (player == null || to == null) {
            return;
        }

        try {
            Method m = player.getClass().getMethod("teleportAsync", Location.class);
            m.invoke(player, to);
        } catch (Throwable ignored) {
            player.teleport(to);
        }
    }
}
