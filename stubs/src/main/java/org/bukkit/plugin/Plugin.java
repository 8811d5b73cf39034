// Stand-in for the Spigot API: only the members that Elevador and the stand-in server call.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;

public interface Plugin {

    String getName();

    File getDataFolder();

    FileConfiguration getConfig();

    Logger getLogger();

    Server getServer();
}
