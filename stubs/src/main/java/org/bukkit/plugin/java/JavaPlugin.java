// Stand-in for the Spigot API: only the members that Elevador and the stand-in server call.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

import standin.PluginLoader;

/** A plug-in's main class; the stand-in server creates it while loading the jar. */
public abstract class JavaPlugin implements Plugin {

    private final PluginLoader.Loaded loaded;
    private final File configFile;
    private FileConfiguration config;

    protected JavaPlugin() {
        this.loaded = PluginLoader.current();
        this.configFile = new File(loaded.dataFolder(), "config.yml");
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    @Override
    public final String getName() {
        return loaded.name();
    }

    @Override
    public final File getDataFolder() {
        return loaded.dataFolder();
    }

    @Override
    public final Logger getLogger() {
        return loaded.logger();
    }

    @Override
    public final Server getServer() {
        return loaded.server();
    }

    /** Null for a command that plugin.yml does not declare. */
    public PluginCommand getCommand(String name) {
        return loaded.commands().get(name.toLowerCase());
    }

    @Override
    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    public void reloadConfig() {
        // Unlike Spigot, the jar's own config.yml is not attached as defaults, so a key absent
        // from the file on disk reads as absent.
        config = YamlConfiguration.loadConfiguration(configFile);
    }

    public void saveConfig() {
        try {
            getConfig().save(configFile);
        } catch (IOException e) {
            getLogger().log(Level.SEVERE, "Could not save config to " + configFile, e);
        }
    }

    public void saveDefaultConfig() {
        if (!configFile.exists()) saveResource("config.yml", false);
    }

    /** Copies a resource out of the plug-in's jar into the data folder. */
    public void saveResource(String resourcePath, boolean replace) {
        if (resourcePath == null || resourcePath.isEmpty()) {
            throw new IllegalArgumentException("ResourcePath cannot be null or empty");
        }
        String path = resourcePath.replace('\\', '/');
        URL url = loaded.classLoader().findResource(path);
        if (url == null) {
            throw new IllegalArgumentException("The embedded resource '" + path + "' cannot be found");
        }
        File out = new File(getDataFolder(), path);
        // Spigot logs a warning here that the file already exists; this stub returns silently.
        if (out.exists() && !replace) return;
        try (InputStream in = url.openStream()) {
            Files.createDirectories(out.getParentFile().toPath());
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            getLogger().log(Level.SEVERE, "Could not save " + out.getName() + " to " + out, e);
        }
    }
}
