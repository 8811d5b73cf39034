// Stand-in for the Spigot API: only the members that Elevador and the stand-in server call.
package org.bukkit.event;

public interface Cancellable {

    boolean isCancelled();

    void setCancelled(boolean cancel);
}
