/*
 * Loads crafting recipes and reusable external item templates from the plugin config, then checks
 * a crafting grid against them to produce part or elevator items. reload() rebuilds both
 * collections from config. External items are loaded every time, but recipes only when
 * parts_crafting.enabled is true. computeResult tries the recipes in config order and returns the
 * first match's result. Ingredients check stacks against the externalItems map or against the
 * plugin's partItems and items helpers. setExternalItem and removeExternalItem write the config
 * and save it before they change the map, so the file and memory stay in step.
 */
package draratec.Elevador;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.ItemStack;

public final class ElevatorPartsCrafting {

    private final ElevadorPlugin plugin;

    /**
     * Set only by reload(), so it stays false until reload() has run once.
     */
    private boolean enabled;

    /**
     * Keys are lower-cased ids. Values are templates held at amount 1 and are never handed out
     * directly.
     */
    private final Map<String, ItemStack> externalItems = new HashMap<>();

    /**
     * Kept in config key order, which decides which recipe wins when two could match the same
     * grid.
     */
    private final List<PartsRecipe> recipes = new ArrayList<>();

    public ElevatorPartsCrafting(ElevadorPlugin plugin) {
        this.plugin = plugin;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public Set<String> getExternalItemIds() {
        // A read-only live view of the keys, so it shows later set and remove calls.
        return Collections.unmodifiableSet(externalItems.keySet());
    }

    public ItemStack getExternalItem(String id) {
        if (id == null) return null;
        ItemStack it = externalItems.get(norm(id));
        // Returns a clone so callers cannot change the template that ExternalIngredient compares
        // against.
        return it == null ? null : it.clone();
    }

    public boolean setExternalItem(String id, ItemStack item) {
        if (id == null) return false;
        if (item == null || item.getType() == Material.AIR) return false;

        String key = norm(id);
        ItemStack stored = item.clone();
        // Saved at amount 1, the same form reload() gives loaded templates.
        stored.setAmount(1);

        // Written under the lower-cased id, so a later reload() maps it back to the same entry.
        plugin.getConfig().set("parts_crafting.external_items." + key, stored);
        plugin.saveConfig();

        externalItems.put(key, stored);
        return true;
    }

    public boolean removeExternalItem(String id) {
        if (id == null) return false;
        String key = norm(id);
        // An unknown id returns false and leaves the config untouched.
        if (!externalItems.containsKey(key)) return false;

        // Every config key that lower-cases to this id is cleared, as reload() merged them all.
        ConfigurationSection ext = plugin.getConfig().getConfigurationSection("parts_crafting.external_items");
        if (ext != null) {
            for (String k : ext.getKeys(false)) {
                if (norm(k).equals(key)) ext.set(k, null);
            }
        }
        plugin.saveConfig();

        externalItems.remove(key);
        return true;
    }

    public void reload() {
        enabled = plugin.getConfig().getBoolean("parts_crafting.enabled", false);

        // Clearing first means ids and recipes deleted from config are gone after a reload.
        externalItems.clear();
        recipes.clear();

        ConfigurationSection ext = plugin.getConfig().getConfigurationSection("parts_crafting.external_items");
        if (ext != null) {
            for (String id : ext.getKeys(false)) {
                ItemStack it = ext.getItemStack(id);
                if (it == null || it.getType() == Material.AIR) continue;
                ItemStack stored = it.clone();
                stored.setAmount(1);
                // Config keys that differ only in case share one entry, and the last one read
                // overwrites the others.
                externalItems.put(norm(id), stored);
            }
        }

        // Templates stay available while the feature is off, but the recipe list stays empty.
        if (!enabled) return;

        ConfigurationSection rec = plugin.getConfig().getConfigurationSection("parts_crafting.recipes");
        if (rec == null) return;

        for (String recipeId : rec.getKeys(false)) {
            ConfigurationSection r = rec.getConfigurationSection(recipeId);
            if (r == null) continue;

            // Any type other than "shaped", including a misspelled one, is read as shapeless.
            String type = r.getString("type", "shapeless").toLowerCase(Locale.ROOT);
            ResultDef result = parseResult(r.getConfigurationSection("result"));
            if (result == null) continue;

            if (type.equals("shaped")) {
                List<String> shape = r.getStringList("shape");
                ConfigurationSection keySec = r.getConfigurationSection("key");
                Map<Character, Ingredient> keyMap = new HashMap<>();

                if (keySec != null) {
                    for (String k : keySec.getKeys(false)) {
                        // Only the first character of each key is used. Keys with the same first
                        // character overwrite one another, so "AB" and "A" both map 'A'.
                        if (k == null || k.isEmpty()) continue;
                        char ch = k.charAt(0);
                        String token = keySec.getString(k);
                        Ingredient ing = parseIngredient(token);
                        // Tokens that fail to parse are dropped, and a shape character left with
                        // no entry makes matchesShaped fail.
                        if (ing != null) keyMap.put(ch, ing);
                    }
                }

                String[] fixedShape = normalizeShape(shape);
                // A shape without exactly three rows skips the whole recipe.
                if (fixedShape == null) continue;

                recipes.add(PartsRecipe.shaped(norm(recipeId), result, fixedShape, keyMap));
            } else {
                List<String> ingTokens = r.getStringList("ingredients");
                List<Ingredient> ings = new ArrayList<>();
                for (String tok : ingTokens) {
                    Ingredient ing = parseIngredient(tok);
                    if (ing != null) ings.add(ing);
                }
                // A shapeless recipe with no valid ingredients is skipped, not matched against an
                // empty grid.
                if (ings.isEmpty()) continue;
                recipes.add(PartsRecipe.shapeless(norm(recipeId), result, ings));
            }
        }
    }

    public ItemStack computeResult(CraftingInventory inv, Player viewer) {
        if (!enabled) return null;
        if (inv == null) return null;

        ItemStack[] matrix = inv.getMatrix();
        if (matrix == null) return null;
        // A length of 9 is the 3x3 table grid and 4 is the 2x2 inventory grid. Shaped recipes only
        // match the 3x3 grid, while shapeless ones can match either.
        if (matrix.length != 9 && matrix.length != 4) return null;

        for (PartsRecipe r : recipes) {
            if (r.matches(this, matrix)) {
                return r.createResult(plugin, viewer);
            }
        }

        return null;
    }

    private ResultDef parseResult(ConfigurationSection sec) {
        if (sec == null) return null;

        String type = sec.getString("type", "part").toLowerCase(Locale.ROOT);
        // Zero or negative amounts become 1.
        int amount = Math.max(1, sec.getInt("amount", 1));

        if (type.equals("elevator")) {
            String colorStr = sec.getString("color", "WHITE_CONCRETE");
            Material mat = Material.matchMaterial(colorStr);
            // An unknown or non-concrete material falls back to white concrete, so "RED_WOOL"
            // gives WHITE_CONCRETE.
            if (mat == null || !mat.name().endsWith("_CONCRETE")) mat = Material.WHITE_CONCRETE;
            return ResultDef.elevator(mat, amount);
        }

        // A blank id also falls back to "PART".
        String id = sec.getString("id", "PART");
        if (id == null || id.trim().isEmpty()) id = "PART";
        // Part ids keep their case, and PartIngredient compares them case-sensitively.
        return ResultDef.part(id.trim(), amount);
    }

    private Ingredient parseIngredient(String token) {
        if (token == null) return null;
        String t = token.trim();
        if (t.isEmpty()) return null;

        if (t.equalsIgnoreCase("elevator")) return new ElevatorIngredient();

        // The prefixes are matched without regard to case. Then come "ext:" and "part:", and last
        // a bare material name.
        if (t.regionMatches(true, 0, "mat:", 0, 4) || t.regionMatches(true, 0, "material:", 0, 9)) {
            // Everything after the first colon is taken, which works for both prefixes. For
            // example, "material: oak_planks" gives "oak_planks".
            String raw = t.substring(t.indexOf(':') + 1).trim();
            Material m = Material.matchMaterial(raw);
            if (m == null) return null;
            return new MaterialIngredient(m);
        }

        if (t.regionMatches(true, 0, "ext:", 0, 4)) {
            String id = t.substring(4).trim();
            if (id.isEmpty()) return null;
            // Lowered to match externalItems keys. The template is looked up at match time, so a
            // template set later counts without a reload.
            return new ExternalIngredient(norm(id));
        }

        if (t.regionMatches(true, 0, "part:", 0, 5)) {
            String id = t.substring(5).trim();
            if (id.isEmpty()) return null;
            return new PartIngredient(id);
        }

        Material m = Material.matchMaterial(t);
        if (m != null) return new MaterialIngredient(m);

        return null;
    }

    private static String[] normalizeShape(List<String> shape) {
        if (shape == null || shape.size() != 3) return null;
        String[] out = new String[3];
        for (int i = 0; i < 3; i++) {
            String line = shape.get(i);
            if (line == null) line = "";
            if (line.length() < 3) {
                // Short rows are padded on the right with spaces, which stand for empty cells. For
                // example, "AB" becomes "AB " and "" becomes three spaces.
                line = String.format(Locale.ROOT, "%-3s", line);
            }
            if (line.length() > 3) {
                // Long rows are cut to three characters, so "ABCD" becomes "ABC".
                line = line.substring(0, 3);
            }
            out[i] = line;
        }
        return out;
    }

    private static String norm(String id) {
        return id.toLowerCase(Locale.ROOT);
    }

    private interface Ingredient {
        boolean matches(ElevatorPartsCrafting ctx, ItemStack stack);
    }

    private static final class MaterialIngredient implements Ingredient {
        private final Material mat;
        private MaterialIngredient(Material mat) { this.mat = mat; }
        @Override
        public boolean matches(ElevatorPartsCrafting ctx, ItemStack stack) {
            // Only the type is compared. Amount and item meta are ignored.
            return stack != null && stack.getType() == mat;
        }
    }

    private static final class ExternalIngredient implements Ingredient {
        private final String id;
        private ExternalIngredient(String id) { this.id = id; }
        @Override
        public boolean matches(ElevatorPartsCrafting ctx, ItemStack stack) {
            if (stack == null || stack.getType() == Material.AIR) return false;
            ItemStack tpl = ctx.externalItems.get(id);
            if (tpl == null) return false;
            // isSimilar compares type and meta but ignores amount, so a stack of 5 matches a
            // template of 1.
            return stack.isSimilar(tpl);
        }
    }

    private static final class PartIngredient implements Ingredient {
        private final String partId;
        private PartIngredient(String partId) { this.partId = partId; }
        @Override
        public boolean matches(ElevatorPartsCrafting ctx, ItemStack stack) {
            return ctx.plugin.partItems.isPartItem(stack) && partId.equals(ctx.plugin.partItems.getPartId(stack));
        }
    }

    private static final class ElevatorIngredient implements Ingredient {
        @Override
        public boolean matches(ElevatorPartsCrafting ctx, ItemStack stack) {
            return ctx.plugin.items.isElevatorItem(stack);
        }
    }

    private record ResultDef(Type type, String partId, Material elevatorMat, int amount) {
        enum Type { PART, ELEVATOR }

        static ResultDef part(String id, int amount) {
            return new ResultDef(Type.PART, id, null, amount);
        }

        static ResultDef elevator(Material mat, int amount) {
            return new ResultDef(Type.ELEVATOR, null, mat, amount);
        }

        ItemStack create(ElevadorPlugin plugin, Player viewer) {
            return switch (type) {
                // When no stored recipe definition exists for the id, a new definition built from
                // that id is used instead.
                case PART -> plugin.partItems.create(viewer, Objects.requireNonNullElseGet(
                        plugin.getRecipeStorage().getById(partId), () -> new ElevatorRecipeDefinition(partId)), amount);
                case ELEVATOR -> plugin.items.create(viewer, elevatorMat, amount);
            };
        }
    }

    private record PartsRecipe(String id,
                               boolean shaped,
                               ResultDef result,
                               List<Ingredient> shapelessIngredients,
                               String[] shape,
                               Map<Character, Ingredient> keyMap) {

        static PartsRecipe shapeless(String id, ResultDef result, List<Ingredient> ingredients) {
            return new PartsRecipe(id, false, result, ingredients, null, null);
        }

        static PartsRecipe shaped(String id, ResultDef result, String[] shape, Map<Character, Ingredient> keyMap) {
            return new PartsRecipe(id, true, result, null, shape, keyMap);
        }

        boolean matches(ElevatorPartsCrafting ctx, ItemStack[] matrix) {
            if (shaped) return matchesShaped(ctx, matrix);
            return matchesShapeless(ctx, matrix);
        }

        ItemStack createResult(ElevadorPlugin plugin, Player viewer) {
            return result.create(plugin, viewer);
        }

        /**
         * Empty and air slots are left out, so the grid position does not matter.
         */
        private boolean matchesShapeless(ElevatorPartsCrafting ctx, ItemStack[] matrix) {
            List<ItemStack> items = new ArrayList<>();
            for (ItemStack s : matrix) {
                if (s == null || s.getType() == Material.AIR) continue;
                items.add(s);
            }
            // The counts must be equal. Four filled slots against three ingredients fail, and so
            // do two against three.
            if (items.size() != shapelessIngredients.size()) return false;

            // used[i] marks stacks already claimed by an earlier ingredient, so one stack cannot
            // satisfy two ingredients.
            boolean[] used = new boolean[items.size()];
            return claim(ctx, items, used, 0);
        }

        /**
         * Each required ingredient from index req on claims an unused matching stack. A choice that
         * leaves a later ingredient without one is undone and the next stack is tried, so a broad
         * ingredient such as a concrete material cannot take the stack an elevator ingredient needs.
         */
        private boolean claim(ElevatorPartsCrafting ctx, List<ItemStack> items, boolean[] used, int req) {
            // Every ingredient has claimed its own stack. Because the counts match, no stack is
            // left over.
            if (req == shapelessIngredients.size()) return true;
            for (int i = 0; i < items.size(); i++) {
                if (used[i] || !shapelessIngredients.get(req).matches(ctx, items.get(i))) continue;
                used[i] = true;
                if (claim(ctx, items, used, req + 1)) return true;
                used[i] = false;
            }
            return false;
        }

        private boolean matchesShaped(ElevatorPartsCrafting ctx, ItemStack[] matrix) {
            // Shaped recipes need the 3x3 grid and fixed positions, with no shifting or mirroring.
            if (matrix == null || matrix.length != 9) return false;
            if (shape == null || shape.length != 3) return false;
            if (keyMap == null) return false;

            for (int row = 0; row < 3; row++) {
                String line = shape[row];
                if (line == null || line.length() != 3) return false;
                for (int col = 0; col < 3; col++) {
                    char ch = line.charAt(col);
                    // Slots are read row by row, so row 1, column 2 is slot 5.
                    ItemStack stack = matrix[row * 3 + col];

                    if (ch == ' ' || ch == '\0') {
                        // A blank cell must be empty or air, so a stray item rejects the recipe.
                        if (stack != null && stack.getType() != Material.AIR) return false;
                        continue;
                    }

                    Ingredient ing = keyMap.get(ch);
                    // A character with no key entry fails the match rather than being treated as
                    // blank.
                    if (ing == null) return false;
                    if (!ing.matches(ctx, stack)) return false;
                }
            }
            return true;
        }
    }
}
