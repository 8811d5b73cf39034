// Stand-in for the Spigot API: only the members that Elevador and the stand-in server call.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

public interface PluginManager {

    void registerEvents(Listener listener, Plugin plugin);

    void callEvent(Event event);
}
