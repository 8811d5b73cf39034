// Stand-in for the Spigot API: only the members that Elevador and the stand-in server call.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.NoSuchFileException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.MemorySection;
import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.representer.Representer;

/** YAML through snakeyaml: block style, UTF-8; ItemStacks as maps marked "==: org.bukkit.inventory.ItemStack". */
public class YamlConfiguration extends FileConfiguration {

    private static Yaml yaml() {
        DumperOptions d = new DumperOptions();
        d.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        d.setIndent(2);
        d.setSplitLines(false);
        return new Yaml(new SafeConstructor(new LoaderOptions()), new Representer(d), d);
    }

    @Override
    public String saveToString() {
        Map<?, ?> root = (Map<?, ?>) plain(this);
        return root.isEmpty() ? "" : yaml().dump(root);
    }

    /** Sections to maps, ItemStacks to marked maps, lists element by element. */
    private static Object plain(Object v) {
        if (v instanceof MemorySection s) {
            Map<String, Object> out = new LinkedHashMap<>();
            s.getValues(false).forEach((k, x) -> out.put(k, plain(x)));
            return out;
        }
        if (v instanceof ItemStack i) {
            Map<String, Object> out = new LinkedHashMap<>();
            out.put(TYPE_KEY, ItemStack.class.getName());
            out.putAll(i.serialize());
            return out;
        }
        if (v instanceof List<?> l) {
            List<Object> out = new ArrayList<>(l.size());
            for (Object x : l) out.add(plain(x));
            return out;
        }
        return v;
    }

    @Override
    public void loadFromString(String contents) throws InvalidConfigurationException {
        Object root;
        try {
            root = yaml().load(contents);
        } catch (YAMLException e) {
            throw new InvalidConfigurationException("Invalid YAML: " + e.getMessage(), e);
        }
        if (root != null && !(root instanceof Map)) throw new InvalidConfigurationException("Top level is not a map");
        map.clear();
        if (root != null) ((Map<?, ?>) root).forEach((k, v) -> set(String.valueOf(k), v));
    }

    /** The file's content; empty when the file is missing, and also (with a warning) when it cannot be read. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(file);
        } catch (NoSuchFileException ignored) {
            // a missing file gives an empty configuration
        } catch (IOException | InvalidConfigurationException e) {
            Logger.getLogger("Minecraft").log(Level.WARNING, "Cannot load " + file + ": " + e.getMessage());
        }
        return config;
    }
}
