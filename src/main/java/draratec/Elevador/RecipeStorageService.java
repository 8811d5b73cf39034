/*
 * Keeps recipe definitions in memory, keyed by id in file order, and mirrors them to recipes.yml
 * in the plugin data folder. reload replaces the map from the file, and save rewrites the whole
 * file from the map. upsert and delete both save right after changing the map. Callers only
 * receive copies, and entries are stored as normalized copies, so editing a returned definition
 * has no effect until it is passed back to upsert. createBlank builds a definition with an unused
 * id but does not store it.
 */
package draratec.Elevador;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;

public final class RecipeStorageService {

    private final ElevadorPlugin plugin;
    private final File file;
    /**
     * Insertion order is kept, so getAll and the saved file list recipes in a stable order.
     */
    private final LinkedHashMap<String, ElevatorRecipeDefinition> recipes = new LinkedHashMap<>();

    public RecipeStorageService(ElevadorPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "recipes.yml");
    }

    /**
     * The map is cleared before parsing, so recipes absent from the file vanish from memory. A
     * missing "recipes" section leaves the map empty. Non-section entries are skipped. An entry
     * that throws is logged with its id and left out, while the others still load. Missing keys
     * fall back to defaults, for example shaped true, exact_stack_amounts true and result_amount
     * 1.
     */
    public void reload() {
        ensureFileExists();
        recipes.clear();

        YamlConfiguration yml = YamlConfiguration.loadConfiguration(file);
        ConfigurationSection root = yml.getConfigurationSection("recipes");
        if (root == null) {
            return;
        }

        for (String id : root.getKeys(false)) {
            ConfigurationSection sec = root.getConfigurationSection(id);
            if (sec == null) {
                continue;
            }

            try {
                ElevatorRecipeDefinition def = new ElevatorRecipeDefinition(id);
                def.setRecipeName(sec.getString("recipe_name", "Nueva receta"));
                def.setResultName(sec.getString("result_name", "Nuevo resultado"));
                def.setResultType(RecipeResultType.fromString(sec.getString("result_type", RecipeResultType.PART.name())));
                def.setShaped(sec.getBoolean("shaped", true));
                def.setExactStackAmounts(sec.getBoolean("exact_stack_amounts", true));
                def.setResultAmount(sec.getInt("result_amount", 1));

                Material partMat = parseMaterial(sec.getString("part_result_material"), Material.PAPER);
                Material elevatorMat = parseMaterial(sec.getString("elevator_color_material"), Material.WHITE_CONCRETE);
                def.setPartResultMaterial(partMat);
                def.setElevatorColorMaterial(elevatorMat);

                ConfigurationSection ing = sec.getConfigurationSection("ingredients");
                if (ing != null) {
                    // Reads the keys "0" to "8"; an absent key yields a null ingredient for that
                    // slot.
                    for (int slot = 0; slot < 9; slot++) {
                        ItemStack stack = ing.getItemStack(String.valueOf(slot));
                        def.setIngredient(slot, stack);
                    }
                }

                def.normalize();
                recipes.put(def.getId(), def);
            } catch (Exception ex) {
                plugin.getLogger().log(Level.WARNING, "No se pudo cargar la receta '" + id + "' en recipes.yml", ex);
            }
        }
    }

    /**
     * Writes normalized copies so the in-memory entries are not altered, and it replaces the whole
     * file. An IOException is only logged, so upsert and delete cannot tell that the write failed.
     */
    public void save() {
        ensureFileExists();
        YamlConfiguration yml = new YamlConfiguration();
        ConfigurationSection root = yml.createSection("recipes");

        for (ElevatorRecipeDefinition original : recipes.values()) {
            ElevatorRecipeDefinition def = original.copy();
            def.normalize();

            ConfigurationSection sec = root.createSection(def.getId());
            sec.set("recipe_name", def.getRecipeName());
            sec.set("result_name", def.getResultName());
            sec.set("result_type", def.getResultType().name());
            sec.set("shaped", def.isShaped());
            sec.set("exact_stack_amounts", def.isExactStackAmounts());
            sec.set("result_amount", def.getResultAmount());
            sec.set("part_result_material", def.getPartResultMaterial().name());
            sec.set("elevator_color_material", def.getElevatorColorMaterial().name());

            ConfigurationSection ing = sec.createSection("ingredients");
            for (int slot = 0; slot < 9; slot++) {
                // A null slot is set as null, which leaves no key, and reload reads it back as
                // null.
                ing.set(String.valueOf(slot), def.getIngredient(slot));
            }
        }

        try {
            yml.save(file);
        } catch (IOException ex) {
            plugin.getLogger().log(Level.SEVERE, "No se pudo guardar recipes.yml", ex);
        }
    }

    /**
     * Builds a new list of fresh copies on each call.
     */
    public List<ElevatorRecipeDefinition> getAll() {
        List<ElevatorRecipeDefinition> list = new ArrayList<>();
        for (ElevatorRecipeDefinition def : recipes.values()) {
            list.add(def.copy());
        }
        return list;
    }

    public ElevatorRecipeDefinition getById(String id) {
        ElevatorRecipeDefinition def = recipes.get(id);
        return def == null ? null : def.copy();
    }

    public boolean contains(String id) {
        return recipes.containsKey(id);
    }

    /**
     * Names start empty here, whereas reload falls back to placeholder names when those keys are
     * absent. The caller must upsert to persist the definition.
     */
    public ElevatorRecipeDefinition createBlank() {
        String id = nextId();
        ElevatorRecipeDefinition def = new ElevatorRecipeDefinition(id);
        def.setRecipeName("");
        def.setResultName("");
        def.setResultType(RecipeResultType.PART);
        def.setShaped(true);
        def.setResultAmount(1);
        def.setPartResultMaterial(Material.PAPER);
        def.setElevatorColorMaterial(Material.WHITE_CONCRETE);
        def.setExactStackAmounts(true);
        return def;
    }

    /**
     * Null is ignored. A stored entry with the same id is replaced, and the whole file is
     * rewritten.
     */
    public void upsert(ElevatorRecipeDefinition def) {
        if (def == null) {
            return;
        }

        ElevatorRecipeDefinition copy = def.copy();
        copy.normalize();
        recipes.put(copy.getId(), copy);
        save();
    }

    /**
     * A null or blank id returns false without touching the map, and the file is saved only when
     * something was actually removed.
     */
    public boolean delete(String id) {
        if (id == null || id.isBlank()) {
            return false;
        }

        ElevatorRecipeDefinition removed = recipes.remove(id);
        if (removed != null) {
            save();
            return true;
        }
        return false;
    }

    public int size() {
        return recipes.size();
    }

    /**
     * Each attempt is "recipe_" plus the first 10 hex digits of a random UUID with its dashes
     * removed, retried until no stored recipe uses it.
     */
    private String nextId() {
        String id;
        do {
            id = "recipe_" + UUID.randomUUID().toString().replace("-", "").substring(0, 10);
        } while (recipes.containsKey(id));
        return id;
    }

    /**
     * The folder is created if needed, and the file is created with an empty "recipes" section
     * only when it did not exist. Errors are logged rather than thrown.
     */
    private void ensureFileExists() {
        try {
            if (!plugin.getDataFolder().exists()) {
                plugin.getDataFolder().mkdirs();
            }
            if (!file.exists() && file.createNewFile()) {
                YamlConfiguration yml = new YamlConfiguration();
                yml.createSection("recipes");
                yml.save(file);
            }
        } catch (IOException ex) {
            plugin.getLogger().log(Level.SEVERE, "No se pudo crear recipes.yml", ex);
        }
    }

    /**
     * Lookup trims and uppercases the name, so " white_concrete " gives WHITE_CONCRETE. Null,
     * blank or unknown names give the fallback.
     */
    private static Material parseMaterial(String raw, Material def) {
        if (raw == null || raw.isBlank()) {
            return def;
        }

        try {
            Material mat = Material.valueOf(raw.trim().toUpperCase(Locale.ROOT));
            return mat == null ? def : mat;
        } catch (IllegalArgumentException ex) {
            return def;
        }
    }
}
