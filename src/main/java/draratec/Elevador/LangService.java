/*
 * Loads the YAML language files from the plugin's lang folder into a map keyed by locale and turns
 * message paths into color-coded text for a given player. reload must run before any lookup,
 * because the map starts empty and only reload fills it. tr and trList pick the player's locale
 * file and fall back to en_us, then es_mx, when that locale or the path is missing; {prefix} is
 * always substituted, either with the file's own prefix or with a built-in default.
 */
package draratec.Elevador;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class LangService {

    private final JavaPlugin plugin;
    /**
     * Keyed by the lowercased file name without ".yml"; for example "ES_ES.yml" is stored as
     * "es_es".
     */
    private final Map<String, YamlConfiguration> langs = new ConcurrentHashMap<>();
    /**
     * The order matters: getRaw and resolveLang try en_us before es_mx.
     */
    private final List<String> fallbackLocales = List.of("en_us", "es_mx");

    public LangService(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    /** Carga /lang/*.yml al inicio o reload */
    public void reload() {
        // Clearing first means a file deleted from disk stops being served after a reload.
        langs.clear();

        File langFolder = new File(plugin.getDataFolder(), "lang");
        if (!langFolder.exists()) {
            langFolder.mkdirs();
        }
        saveDefaultIfMissing("lang/en_us.yml");
        saveDefaultIfMissing("lang/es_mx.yml");
        saveDefaultIfMissing("lang/de_de.yml");
        saveDefaultIfMissing("lang/fr_fr.yml");
        saveDefaultIfMissing("lang/it_it.yml");
        saveDefaultIfMissing("lang/nl_nl.yml");
        saveDefaultIfMissing("lang/pt_br.yml");
        saveDefaultIfMissing("lang/es_ar.yml");
        saveDefaultIfMissing("lang/es_es.yml");
        saveDefaultIfMissing("lang/es_ve.yml");
        saveDefaultIfMissing("lang/en_7s.yml");

        File[] files = langFolder.listFiles((dir, name) -> name.toLowerCase(Locale.ROOT).endsWith(".yml"));
        if (files == null) return;

        for (File f : files) {
            String name = f.getName().toLowerCase(Locale.ROOT);
            // The filter above guarantees the ".yml" suffix, so cutting four characters leaves
            // only the locale.
            String locale = name.substring(0, name.length() - 4); // sin .yml

            YamlConfiguration yml = YamlConfiguration.loadConfiguration(f);
            langs.put(locale, yml);
        }
    }

    private void saveDefaultIfMissing(String resourcePath) {
        File out = new File(plugin.getDataFolder(), resourcePath);
        if (!out.exists()) {
            // Skipped when the file exists, so edits made on the server survive a reload.
            plugin.saveResource(resourcePath, false); // saves from jar to plugins/<plugin>/lang/
        }
    }


    public String tr(Player p, String path) {
        return tr(p, path, Map.of());
    }

    public String tr(Player p, String path, Map<String, String> placeholders) {
        // A null player or empty locale resolves to "en_us".
        String locale = normalizeLocale(p != null ? p.getLocale() : null);

        // Texto base
        String raw = getRaw(locale, path);

        // Prefijo (si existe en yml; si no, default)
        String prefix = getRaw(locale, "prefix");
        if (prefix == null) prefix = "&6[Elevator]&r";

        // A path found in no loaded file becomes an empty string rather than null, so callers can
        // append the result directly.
        if (raw == null) raw = "";

        // Reemplaza {prefix} sí o sí
        raw = raw.replace("{prefix}", prefix);

        // Reemplaza placeholders extra
        for (Map.Entry<String, String> e : placeholders.entrySet()) {
            // Placeholders are applied after {prefix}, so a placeholder value that contains
            // "{prefix}" is left as it is.
            raw = raw.replace("{" + e.getKey() + "}", e.getValue());
        }

        return ChatColor.translateAlternateColorCodes('&', raw);
    }

    /** Igual que tr(), pero para listas en YAML (para GUI lore/title). */
    public List<String> trList(Player p, String path) {
        String locale = normalizeLocale(p != null ? p.getLocale() : null);
        YamlConfiguration yml = resolveLang(locale);

        // Placeholders other than {prefix} are not applied to list lines.
        List<String> list = yml != null ? yml.getStringList(path) : List.of();
        if (list == null) list = List.of();

        // Prefijo
        String prefix = getRaw(locale, "prefix");
        if (prefix == null) prefix = "&6[Elevator]&r";

        // Copia segura
        List<String> out = new ArrayList<>(list.size());
        for (String line : list) {
            if (line == null) continue;
            line = line.replace("{prefix}", prefix);
            out.add(ChatColor.translateAlternateColorCodes('&', line));
        }
        return out;
    }

    // --- Internos ---

    private String getRaw(String locale, String path) {
        YamlConfiguration yml = resolveLang(locale);
        // contains is checked first so that a path missing from the player's file falls through to
        // the fallback files instead of returning null.
        if (yml != null && yml.contains(path)) return yml.getString(path);

        // fallback directo por si resolveLang eligió un locale pero el path no existe
        for (String fb : fallbackLocales) {
            YamlConfiguration fbYml = langs.get(fb);
            if (fbYml != null && fbYml.contains(path)) return fbYml.getString(path);
        }

        return null;
    }

    /**
     * Returns the exact locale file if one is loaded, otherwise the first loaded fallback, and
     * null only when neither en_us nor es_mx is present.
     */
    private YamlConfiguration resolveLang(String locale) {
        if (locale != null) {
            YamlConfiguration yml = langs.get(locale);
            if (yml != null) return yml;
        }

        for (String fb : fallbackLocales) {
            YamlConfiguration fbYml = langs.get(fb);
            if (fbYml != null) return fbYml;
        }

        return null;
    }

    /** Player.getLocale() suele ser algo tipo "es_mx" o "es_ES". Lo normalizamos a lower. */
    public String normalizeLocale(String bukkitLocale) {
        if (bukkitLocale == null || bukkitLocale.isEmpty()) return "en_us";
        // Only the case is changed; "es_ES" becomes "es_es", and any other spelling must match a
        // file name exactly.
        return bukkitLocale.toLowerCase(Locale.ROOT);
    }
}
