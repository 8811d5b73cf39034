// Stand-in for the Spigot API: only the members that Elevador and the stand-in server call.
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {

    /** Null lets the server suggest online player names. */
    List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args);
}
