/*
 * Holds one editable elevator recipe: an id fixed at construction, display names, result settings
 * and a nine-slot ingredient grid. Setters clamp or replace bad values instead of rejecting them,
 * and normalize applies the same rules to every field in one pass. Ingredient stacks are cloned on
 * the way in and out, so the grid never shares stacks with callers, and copy produces an
 * independent deep copy.
 */
package draratec.Elevador;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public final class ElevatorRecipeDefinition {

    private final String id;
    private String recipeName;
    private String resultName;
    private RecipeResultType resultType;
    private boolean shaped;
    private boolean exactStackAmounts;
    private int resultAmount;
    private Material partResultMaterial;
    private Material elevatorColorMaterial;

    // Grade 3x3 (index 0..8)
    private final List<ItemStack> ingredients;

    /**
     * A null id throws NullPointerException; every other field starts at a default: part result,
     * shaped, one paper item, white concrete and an empty grid.
     */
    public ElevatorRecipeDefinition(String id) {
        this.id = Objects.requireNonNull(id, "id");
        this.recipeName = "";
        this.resultName = "";
        this.resultType = RecipeResultType.PART;
        this.shaped = true;
        this.exactStackAmounts = false;
        this.resultAmount = 1;
        this.partResultMaterial = Material.PAPER;
        this.elevatorColorMaterial = Material.WHITE_CONCRETE;
        this.ingredients = new ArrayList<>(9);
        for (int i = 0; i < 9; i++) this.ingredients.add(null);
    }

    /**
     * Each ingredient is cloned so later edits to either definition don't reach the other.
     */
    public ElevatorRecipeDefinition(ElevatorRecipeDefinition other) {
        this.id = other.id;
        this.recipeName = other.recipeName;
        this.resultName = other.resultName;
        this.resultType = other.resultType;
        this.shaped = other.shaped;
        this.exactStackAmounts = other.exactStackAmounts;
        this.resultAmount = other.resultAmount;
        this.partResultMaterial = other.partResultMaterial;
        this.elevatorColorMaterial = other.elevatorColorMaterial;
        this.ingredients = new ArrayList<>(9);
        for (ItemStack stack : other.ingredients) {
            this.ingredients.add(stack == null ? null : stack.clone());
        }
    }

    public ElevatorRecipeDefinition copy() {
        return new ElevatorRecipeDefinition(this);
    }

    public String getId() {
        return id;
    }

    public String getRecipeName() {
        return recipeName;
    }

    public void setRecipeName(String recipeName) {
        // Null or blank names are stored as the empty string, and surrounding spaces are trimmed.
        this.recipeName = safeText(recipeName, "");
    }

    public String getResultName() {
        return resultName;
    }

    public void setResultName(String resultName) {
        this.resultName = safeText(resultName, "");
    }

    public RecipeResultType getResultType() {
        return resultType;
    }

    public void setResultType(RecipeResultType resultType) {
        // A null type falls back to PART.
        this.resultType = resultType == null ? RecipeResultType.PART : resultType;
    }

    public boolean isShaped() {
        return shaped;
    }

    public void setShaped(boolean shaped) {
        this.shaped = shaped;
    }

    public boolean isExactStackAmounts() {
        return exactStackAmounts;
    }

    public void setExactStackAmounts(boolean exactStackAmounts) {
        this.exactStackAmounts = exactStackAmounts;
    }

    public int getResultAmount() {
        return resultAmount;
    }

    public void setResultAmount(int resultAmount) {
        // Clamped to 1..64: 0 becomes 1 and 70 becomes 64.
        this.resultAmount = Math.max(1, Math.min(64, resultAmount));
    }

    public Material getPartResultMaterial() {
        return partResultMaterial;
    }

    public void setPartResultMaterial(Material partResultMaterial) {
        if (partResultMaterial == null || partResultMaterial == Material.AIR) {
            this.partResultMaterial = Material.PAPER;
            return;
        }
        this.partResultMaterial = partResultMaterial;
    }

    public Material getElevatorColorMaterial() {
        return elevatorColorMaterial;
    }

    public void setElevatorColorMaterial(Material elevatorColorMaterial) {
        // Only materials whose name ends in _CONCRETE are kept: RED_CONCRETE stays, while STONE or
        // RED_CONCRETE_POWDER falls back to WHITE_CONCRETE.
        if (elevatorColorMaterial == null || !elevatorColorMaterial.name().endsWith("_CONCRETE")) {
            this.elevatorColorMaterial = Material.WHITE_CONCRETE;
            return;
        }
        this.elevatorColorMaterial = elevatorColorMaterial;
    }

    public List<ItemStack> getIngredients() {
        // Returns clones inside a read-only list, so neither the list nor its stacks can alter the
        // internal grid.
        List<ItemStack> copy = new ArrayList<>(9);
        for (ItemStack stack : ingredients) {
            copy.add(stack == null ? null : stack.clone());
        }
        return Collections.unmodifiableList(copy);
    }

    public ItemStack getIngredient(int slot) {
        // Slots outside 0..8 throw IllegalArgumentException.
        validateSlot(slot);
        ItemStack stack = ingredients.get(slot);
        return stack == null ? null : stack.clone();
    }

    public void setIngredient(int slot, ItemStack stack) {
        validateSlot(slot);
        ingredients.set(slot, normalizeStack(stack));
    }

    public void clearIngredient(int slot) {
        validateSlot(slot);
        ingredients.set(slot, null);
    }

    public void clearIngredients() {
        for (int i = 0; i < 9; i++) ingredients.set(i, null);
    }

    public boolean hasAnyIngredient() {
        for (ItemStack stack : ingredients) {
            if (stack != null && stack.getType() != Material.AIR) return true;
        }
        return false;
    }

    /**
     * Reapplies the setter rules to the current values, and normalizes every ingredient again as
     * well.
     */
    public void normalize() {
        this.recipeName = safeText(this.recipeName, "");
        this.resultName = safeText(this.resultName, "");
        this.resultType = this.resultType == null ? RecipeResultType.PART : this.resultType;
        this.resultAmount = Math.max(1, Math.min(64, this.resultAmount));

        if (this.partResultMaterial == null || this.partResultMaterial == Material.AIR) {
            this.partResultMaterial = Material.PAPER;
        }
        if (this.elevatorColorMaterial == null || !this.elevatorColorMaterial.name().endsWith("_CONCRETE")) {
            this.elevatorColorMaterial = Material.WHITE_CONCRETE;
        }

        for (int i = 0; i < ingredients.size(); i++) {
            this.ingredients.set(i, normalizeStack(this.ingredients.get(i)));
        }
    }

    /**
     * Null and air stacks become null; any other stack is cloned with its amount forced into
     * 1..64, so 0 becomes 1.
     */
    private static ItemStack normalizeStack(ItemStack stack) {
        if (stack == null) return null;
        if (stack.getType() == Material.AIR) return null;

        ItemStack clone = stack.clone();
        if (clone.getAmount() <= 0) clone.setAmount(1);
        if (clone.getAmount() > 64) clone.setAmount(64);
        return clone;
    }

    private static void validateSlot(int slot) {
        if (slot < 0 || slot > 8) {
            throw new IllegalArgumentException("Slot 3x3 inválido: " + slot);
        }
    }

    /**
     * Trims the input, and a null or blank result yields def.
     */
    private static String safeText(String input, String def) {
        if (input == null) return def;
        String s = input.trim();
        return s.isEmpty() ? def : s;
    }
}
