// Stand-in for a Spigot server: loads one plug-in jar (or classes folder) by its plugin.yml.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public final class PluginLoader {

    /** What a JavaPlugin learns from the server while its constructor runs. */
    public record Loaded(String name, String version, File dataFolder, Logger logger, Server server,
                         Map<String, PluginCommand> commands, Map<String, String> permissionDefaults,
                         URLClassLoader classLoader) {
    }

    private static Loaded loading;

    private PluginLoader() {
    }

    public static Loaded current() {
        if (loading == null) throw new IllegalStateException("JavaPlugin is created by the server only");
        return loading;
    }

    @SuppressWarnings("unchecked")
    static JavaPlugin load(StandinServer server, File pluginPath, File workDir) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[]{pluginPath.toURI().toURL()},
                PluginLoader.class.getClassLoader());
        URL yml = loader.findResource("plugin.yml");
        if (yml == null) throw new IOException(pluginPath + " has no plugin.yml");
        Map<String, Object> desc;
        try (InputStream in = yml.openStream()) {
            desc = new Yaml().load(in);
        }
        String name = String.valueOf(desc.get("name"));
        Map<String, PluginCommand> commands = new LinkedHashMap<>();
        Map<String, Object> cmds = (Map<String, Object>) desc.getOrDefault("commands", Map.of());
        // Only usage is read from each command; unlike a Spigot server, aliases are ignored, so
        // getCommand finds a command by its declared name only.
        for (Map.Entry<String, Object> e : cmds.entrySet()) {
            Map<String, Object> c = e.getValue() instanceof Map ? (Map<String, Object>) e.getValue() : Map.of();
            Object usage = c.get("usage");
            commands.put(e.getKey().toLowerCase(Locale.ROOT),
                    new PluginCommand(e.getKey(), usage == null ? null : usage.toString()));
        }
        Map<String, String> defaults = new LinkedHashMap<>();
        Map<String, Object> perms = (Map<String, Object>) desc.getOrDefault("permissions", Map.of());
        for (Map.Entry<String, Object> e : perms.entrySet()) {
            Object def = e.getValue() instanceof Map<?, ?> m ? m.get("default") : null;
            defaults.put(e.getKey(), def == null ? "op" : def.toString().toLowerCase(Locale.ROOT));
        }
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord r) {
                if (!logger.isLoggable(r.getLevel())) return;
                String level = r.getLevel() == Level.INFO ? "" : r.getLevel().getName() + ": ";
                server.print("[" + name + "] " + level + r.getMessage()
                        + (r.getThrown() == null ? "" : " (" + r.getThrown() + ")"));
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        server.loaded = loading = new Loaded(name, String.valueOf(desc.get("version")), new File(new File(workDir, "plugins"), name),
                logger, server, commands, defaults, loader);
        try {
            return (JavaPlugin) Class.forName(String.valueOf(desc.get("main")), true, loader)
                    .getDeclaredConstructor().newInstance();
        } finally {
            loading = null;
        }
    }

    /** A declared node answers by its default (true, false, op, not op); an undeclared one is for ops. */
    static boolean defaultPermission(Map<String, String> defaults, String node, boolean op) {
        String def = defaults.get(node);
        if (def == null) return op;
        // Only these spellings count; Spigot also reads yes, no, t, f and operator or admin forms
        // such as notoperator, and rejects unknown values, while here every other value answers
        // like op.
        return switch (def) {
            case "true" -> true;
            case "false" -> false;
            case "not op", "!op", "notop" -> !op;
            default -> op;
        };
    }
}
