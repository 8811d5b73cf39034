// Stand-in for the Spigot API: only the members that Elevador and the stand-in server call.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** Fired off the server thread. */
public class AsyncPlayerChatEvent extends CancellablePlayerEvent {

    private final String message;

    public AsyncPlayerChatEvent(boolean async, Player player, String message) {
        super(player, async);
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
