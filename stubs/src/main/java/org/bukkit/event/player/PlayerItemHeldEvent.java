// Stand-in for the Spigot API: only the members that Elevador and the stand-in server call.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerItemHeldEvent extends CancellablePlayerEvent {

    /** The player picks another hotbar slot; the server keeps the old one when cancelled. */
    public PlayerItemHeldEvent(Player player) {
        super(player, false);
    }
}
