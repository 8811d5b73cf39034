/*
 * Turns stored recipe definitions into live Bukkit crafting recipes and removes them again.
 * reloadAdminRecipes first removes every key this service registered earlier, then walks copies
 * from the storage service and registers each one as shaped or shapeless under a plugin-namespaced
 * key, remembering the key only on success. The shaped path trims the 3x3 ingredient grid to its
 * filled bounding box before building the shape, and every ingredient is matched exactly with its
 * amount set to one. The remembered key set is the only state shared between reload and
 * unregister.
 */
package draratec.Elevador;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;

public final class RecipeRegistryService {

    private final ElevadorPlugin plugin;
    private final RecipeStorageService storage;
    private final ElevatorPartItemFactory partItems;
    /**
     * Only keys added by a successful registration land here, so unregister removes recipes this
     * service added and nothing else.
     */
    private final Set<NamespacedKey> registeredAdminRecipeKeys = new LinkedHashSet<>();

    public RecipeRegistryService(ElevadorPlugin plugin, RecipeStorageService storage, ElevatorPartItemFactory partItems) {
        this.plugin = plugin;
        this.storage = storage;
        this.partItems = partItems;
    }

    /**
     * Each definition is skipped when it demands exact stack amounts, when crafting.enabled is
     * false, or when it has no ingredients. An exception from one definition is logged with its id
     * and the loop moves on to the next.
     */
    public void reloadAdminRecipes() {
        unregisterAdminRecipes();
        boolean craftingEnabled = plugin.getConfig().getBoolean("crafting.enabled", true);
        int loaded = 0;

        for (ElevatorRecipeDefinition def : storage.getAll()) {
            try {
                def.normalize();
                // Definitions that demand exact stack amounts are never added as Bukkit recipes
                // here, whatever the config says.
                if (def.isExactStackAmounts()) {
                    continue;
                }

                if (!craftingEnabled) {
                    continue;
                }

                if (!def.hasAnyIngredient()) {
                    plugin.getLogger().warning("Skipping admin recipe '" + def.getId() + "' because it has no ingredients.");
                    continue;
                }

                // Example: id "My Recipe" becomes admin_recipe_my_recipe. Ids differing only in
                // case or in replaced characters share a key, and the later registration replaces
                // the earlier one.
                NamespacedKey key = new NamespacedKey(plugin, "admin_recipe_" + sanitizeKey(def.getId()));
                boolean ok = def.isShaped()
                        ? registerShaped(key, def)
                        : registerShapeless(key, def);

                // A false result means the shaped grid had no bounds or the shapeless recipe had
                // no ingredients; the key is then not remembered.
                if (ok) {
                    registeredAdminRecipeKeys.add(key);
                    loaded++;
                }
            } catch (Exception ex) {
                plugin.getLogger().warning("Failed to register admin recipe '" + def.getId() + "': " + ex.getMessage());
            }
        }

        if (craftingEnabled) {
            plugin.getLogger().info("Admin recipes loaded: " + loaded);
        } else {
            plugin.getLogger().info("Admin recipes skipped because crafting.enabled=false");
        }
    }

    /**
     * Removal errors are swallowed so one bad key does not stop the rest, and the set is cleared
     * afterwards in every case.
     */
    public void unregisterAdminRecipes() {
        for (NamespacedKey key : registeredAdminRecipeKeys) {
            try {
                Bukkit.removeRecipe(key);
            } catch (Exception ignored) {
            }
        }
        registeredAdminRecipeKeys.clear();
    }

    /**
     * Each filled cell gets a fresh letter starting at 'A', even when two cells hold identical
     * items. Example: ingredients only in slots 1 and 4 give rows 0 to 1 and column 1, so the
     * shape is {"A", "B"}.
     */
    private boolean registerShaped(NamespacedKey key, ElevatorRecipeDefinition def) {
        Bounds bounds = findBounds(def);
        if (bounds == null) {
            return false;
        }

        ItemStack result = buildResult(def);
        ShapedRecipe recipe = new ShapedRecipe(key, result);

        List<String> shape = new ArrayList<>();
        Map<Character, RecipeChoice.ExactChoice> choices = new LinkedHashMap<>();
        char nextChar = 'A';

        for (int row = bounds.minRow; row <= bounds.maxRow; row++) {
            StringBuilder line = new StringBuilder();
            for (int col = bounds.minCol; col <= bounds.maxCol; col++) {
                // Slots are row-major, so row 2, column 1 is slot 7.
                int slot = row * 3 + col;
                ItemStack ingredient = def.getIngredient(slot);
                // Empty cells inside the bounding box become spaces, which the shape treats as no
                // item.
                if (ingredient == null || ingredient.getType() == Material.AIR) {
                    line.append(' ');
                    continue;
                }

                char symbol = nextChar++;
                line.append(symbol);
                choices.put(symbol, new RecipeChoice.ExactChoice(normalizeRecipeIngredient(ingredient)));
            }
            shape.add(line.toString());
        }

        recipe.shape(shape.toArray(new String[0]));
        for (Map.Entry<Character, RecipeChoice.ExactChoice> entry : choices.entrySet()) {
            recipe.setIngredient(entry.getKey(), entry.getValue());
        }

        // Any recipe already under this key is removed first, so addRecipe does not meet one with
        // the same key.
        Bukkit.removeRecipe(key);
        Bukkit.addRecipe(recipe);
        return true;
    }

    private boolean registerShapeless(NamespacedKey key, ElevatorRecipeDefinition def) {
        ItemStack result = buildResult(def);
        ShapelessRecipe recipe = new ShapelessRecipe(key, result);

        int count = 0;
        for (int slot = 0; slot < 9; slot++) {
            ItemStack ingredient = def.getIngredient(slot);
            if (ingredient == null || ingredient.getType() == Material.AIR) {
                continue;
            }
            recipe.addIngredient(new RecipeChoice.ExactChoice(normalizeRecipeIngredient(ingredient)));
            count++;
        }

        if (count == 0) {
            return false;
        }

        Bukkit.removeRecipe(key);
        Bukkit.addRecipe(recipe);
        return true;
    }

    /**
     * Elevator results come from plugin.items with the stored colour material; every other result
     * type comes from the part item factory, which receives the whole definition. Both get the
     * stored result amount.
     */
    private ItemStack buildResult(ElevatorRecipeDefinition def) {
        if (def.getResultType().isElevator()) {
            return plugin.items.create(null, def.getElevatorColorMaterial(), def.getResultAmount());
        }
        return partItems.create(null, def, def.getResultAmount());
    }

    /**
     * Works on a clone so the definition's own stack keeps its amount.
     */
    private static ItemStack normalizeRecipeIngredient(ItemStack input) {
        ItemStack clone = input.clone();
        clone.setAmount(1);
        return clone;
    }

    /**
     * Null or blank ids map to "unknown"; otherwise the id is lowercased with the root locale, and
     * each character outside a-z, 0-9, '.', '_', '/' and '-' becomes an underscore.
     */
    private static String sanitizeKey(String raw) {
        if (raw == null || raw.isBlank()) {
            return "unknown";
        }

        return raw.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9._/-]", "_");
    }

    /**
     * Minimums start at 3 and maximums at -1, so the first filled slot sets both. If maxRow is
     * still -1, no slot was filled. Example: slots 3 and 8 give rows 1 to 2 and columns 0 to 2.
     */
    private static Bounds findBounds(ElevatorRecipeDefinition def) {
        int minRow = 3;
        int maxRow = -1;
        int minCol = 3;
        int maxCol = -1;

        for (int slot = 0; slot < 9; slot++) {
            ItemStack stack = def.getIngredient(slot);
            if (stack == null || stack.getType() == Material.AIR) {
                continue;
            }

            int row = slot / 3;
            int col = slot % 3;

            if (row < minRow) {
                minRow = row;
            }
            if (row > maxRow) {
                maxRow = row;
            }
            if (col < minCol) {
                minCol = col;
            }
            if (col > maxCol) {
                maxCol = col;
            }
        }

        if (maxRow == -1) {
            return null;
        }

        return new Bounds(minRow, maxRow, minCol, maxCol);
    }

    /**
     * All four bounds are inclusive grid indices from 0 to 2.
     */
    private record Bounds(int minRow, int maxRow, int minCol, int maxCol) {
    }
}
