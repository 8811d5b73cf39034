// Stand-in for the Spigot API: only the members that Elevador and the stand-in server call.
package org.bukkit.event.block;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/** Shared player and cancel flag of the stand-in's block events. */
abstract class CancellableBlockEvent extends Event implements Cancellable {

    private final Player player;
    private boolean cancelled;

    CancellableBlockEvent(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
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
