package draratec.Elevador;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Runs plugin tasks on the server thread through the Bukkit scheduler.
 */
public final class SchedulerCompat {

    private SchedulerCompat() {
    }

    /** A repeating task on the server thread, first after delay ticks, then every period ticks. */
    public static void runGlobalTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        Bukkit.getScheduler().runTaskTimer(plugin, task, delay, period);
    }

    /** Runs at once on the server thread; from another thread, at the next tick. */
    public static void runNowForPlayer(JavaPlugin plugin, Player player, Runnable task) {
        if (Bukkit.isPrimaryThread()) {
            task.run();
        } else {
            Bukkit.getScheduler().runTask(plugin, task);
        }
    }

    /** Runs at the next tick, after the current event has been applied. */
    public static void runNextTickForPlayer(JavaPlugin plugin, Player player, Runnable task) {
        Bukkit.getScheduler().runTask(plugin, task);
    }
}
