// Stand-in for the Spigot API: only the members that Elevador and the stand-in server call.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

/** Shared cancel flag of the stand-in's cancellable player events. */
abstract class CancellablePlayerEvent extends PlayerEvent implements Cancellable {

    private boolean cancelled;

    CancellablePlayerEvent(Player player, boolean async) {
        super(player, async);
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }
}
