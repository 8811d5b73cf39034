// Stand-in for the Spigot API: only the members that Elevador and the stand-in server call.
package org.bukkit.command;

public interface CommandExecutor {

    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
