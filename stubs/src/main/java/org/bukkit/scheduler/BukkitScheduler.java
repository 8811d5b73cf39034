// Stand-in for the Spigot API: only the members that Elevador and the stand-in server call.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {

    /** Runs on the server thread at the next tick. */
    BukkitTask runTask(Plugin plugin, Runnable task);

    /** Runs on the server thread after delay ticks, then every period ticks. */
    BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period);
}
