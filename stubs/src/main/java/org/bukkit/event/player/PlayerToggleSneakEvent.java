// Stand-in for the Spigot API: only the members that Elevador and the stand-in server call.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerToggleSneakEvent extends PlayerEvent {

    private final boolean sneaking;

    public PlayerToggleSneakEvent(Player player, boolean sneaking) {
        super(player);
        this.sneaking = sneaking;
    }

    /** True when sneak is pressed, false when it is released. */
    public boolean isSneaking() {
        return sneaking;
    }
}
