/*
 * Holds one player's in-progress edit of an elevator recipe: a working copy taken from the source
 * definition and normalized, plus an untouched snapshot used for reset. Most mutators clean their
 * input and write to the working copy only when the value actually differs, then set the dirty
 * flag through markDirty; many no-op calls still refresh the last-touch time. Renaming through
 * chat takes two steps: startRename records which name is targeted, then applyChatRename writes
 * the trimmed text to that name and clears the target. Results leave the session only as copies,
 * through toDefinitionCopy or getOriginalSnapshotCopy.
 */
package draratec.Elevador;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public final class RecipeEditorSession {

  public enum RenameTarget {
    RECIPE_NAME,
    RESULT_NAME
  }

  /**
   * The list order defines the stepping order for cycleElevatorColor. isConcrete accepts any
   * material whose name ends in _CONCRETE, not only these sixteen.
   */
  private static final List<Material> CONCRETE_COLORS = List.of(
    Material.WHITE_CONCRETE,
    Material.ORANGE_CONCRETE,
    Material.MAGENTA_CONCRETE,
    Material.LIGHT_BLUE_CONCRETE,
    Material.YELLOW_CONCRETE,
    Material.LIME_CONCRETE,
    Material.PINK_CONCRETE,
    Material.GRAY_CONCRETE,
    Material.LIGHT_GRAY_CONCRETE,
    Material.CYAN_CONCRETE,
    Material.PURPLE_CONCRETE,
    Material.BLUE_CONCRETE,
    Material.BROWN_CONCRETE,
    Material.GREEN_CONCRETE,
    Material.RED_CONCRETE,
    Material.BLACK_CONCRETE
  );

  private final UUID playerId;
  private final boolean existingRecipe;
  /**
   * Taken through copy() and never normalized here; resetToOriginal and getOriginalSnapshotCopy
   * each work from a fresh copy of it, so the snapshot itself is never edited.
   */
  private final ElevatorRecipeDefinition originalSnapshot;
  private final ElevatorRecipeDefinition workingCopy;

  /**
   * Set only by markDirty and cleared only by resetToOriginal.
   */
  private boolean dirty;
  private RenameTarget pendingRenameTarget;
  /**
   * Wall-clock milliseconds from touch, refreshed by most calls, including edits that change
   * nothing.
   */
  private long lastTouchMillis;

  public RecipeEditorSession(UUID playerId, ElevatorRecipeDefinition source, boolean existingRecipe) {
    this.playerId = Objects.requireNonNull(playerId, "playerId");
    Objects.requireNonNull(source, "source");
    this.existingRecipe = existingRecipe;
    this.originalSnapshot = source.copy();
    this.workingCopy = source.copy();
    this.workingCopy.normalize();
    this.dirty = false;
    this.pendingRenameTarget = null;
    touch();
  }

  public static RecipeEditorSession forNew(Player player, ElevatorRecipeDefinition blank) {
    return new RecipeEditorSession(player.getUniqueId(), blank, false);
  }

  public static RecipeEditorSession forExisting(Player player, ElevatorRecipeDefinition existing) {
    return new RecipeEditorSession(player.getUniqueId(), existing, true);
  }

  public UUID getPlayerId() {
    return playerId;
  }

  public boolean isExistingRecipe() {
    return existingRecipe;
  }

  public boolean isDirty() {
    return dirty;
  }

  public long getLastTouchMillis() {
    return lastTouchMillis;
  }

  public String getRecipeId() {
    return workingCopy.getId();
  }

  public String getRecipeName() {
    return workingCopy.getRecipeName();
  }

  public String getResultName() {
    return workingCopy.getResultName();
  }

  public RecipeResultType getResultType() {
    return workingCopy.getResultType();
  }

  public boolean isPart() {
    return workingCopy.getResultType().isPart();
  }

  public boolean isElevator() {
    return workingCopy.getResultType().isElevator();
  }

  public boolean isShaped() {
    return workingCopy.isShaped();
  }

  public int getResultAmount() {
    return workingCopy.getResultAmount();
  }

  public Material getPartResultMaterial() {
    return workingCopy.getPartResultMaterial();
  }

  public Material getElevatorColorMaterial() {
    return workingCopy.getElevatorColorMaterial();
  }

  public RenameTarget getPendingRenameTarget() {
    return pendingRenameTarget;
  }

  public boolean isWaitingChatInput() {
    return pendingRenameTarget != null;
  }

  public void startRename(RenameTarget target) {
    this.pendingRenameTarget = target;
    touch();
  }

  public void clearPendingRename() {
    this.pendingRenameTarget = null;
    touch();
  }

  /**
   * Does nothing when no rename is pending. Null or blank text falls back to the default for the
   * pending target, and text is trimmed, so "  Lift  " becomes "Lift". The pending target is
   * cleared even when the name did not change.
   */
  public void applyChatRename(String text) {
    if (pendingRenameTarget == null) {
      return;
    }

    String clean = safeText(text, pendingRenameTarget == RenameTarget.RECIPE_NAME ? "Nueva receta" : "Nuevo resultado");
    if (pendingRenameTarget == RenameTarget.RECIPE_NAME) {
      setRecipeName(clean);
    } else {
      setResultName(clean);
    }
    pendingRenameTarget = null;
    touch();
  }

  /**
   * The comparison uses the cleaned text, so setting the current name again leaves dirty as it is
   * and does not touch.
   */
  public void setRecipeName(String name) {
    String clean = safeText(name, "Nueva receta");
    if (!clean.equals(workingCopy.getRecipeName())) {
      workingCopy.setRecipeName(clean);
      markDirty();
    }
  }

  public void setResultName(String name) {
    String clean = safeText(name, "Nuevo resultado");
    if (!clean.equals(workingCopy.getResultName())) {
      workingCopy.setResultName(clean);
      markDirty();
    }
  }

  public void toggleShaped() {
    workingCopy.setShaped(!workingCopy.isShaped());
    markDirty();
  }

  /**
   * Marks dirty on every call. Switching to ELEVATOR replaces a non-concrete color with
   * WHITE_CONCRETE; switching to PART replaces a null or AIR material with PAPER, so the newly
   * active type always has a usable material.
   */
  public void toggleResultType() {
    if (workingCopy.getResultType().isPart()) {
      workingCopy.setResultType(RecipeResultType.ELEVATOR);
      if (!isConcrete(workingCopy.getElevatorColorMaterial())) {
        workingCopy.setElevatorColorMaterial(Material.WHITE_CONCRETE);
      }
    } else {
      workingCopy.setResultType(RecipeResultType.PART);
      if (workingCopy.getPartResultMaterial() == null || workingCopy.getPartResultMaterial() == Material.AIR) {
        workingCopy.setPartResultMaterial(Material.PAPER);
      }
    }
    markDirty();
  }

  /**
   * Any limits come from the definition's setter; dirty is set only when the stored amount really
   * changed, otherwise only the timestamp moves.
   */
  public void adjustResultAmount(int delta) {
    int before = workingCopy.getResultAmount();
    workingCopy.setResultAmount(before + delta);
    if (workingCopy.getResultAmount() != before) {
      markDirty();
    } else {
      touch();
    }
  }

  public void setPartResultMaterial(Material material) {
    Material clean = sanitizePartMaterial(material);
    if (clean != workingCopy.getPartResultMaterial()) {
      workingCopy.setPartResultMaterial(clean);
      markDirty();
    }
  }

  /**
   * Any non-concrete value, null included, becomes WHITE_CONCRETE before the comparison.
   */
  public void setElevatorColorMaterial(Material material) {
    Material clean = isConcrete(material) ? material : Material.WHITE_CONCRETE;
    if (clean != workingCopy.getElevatorColorMaterial()) {
      workingCopy.setElevatorColorMaterial(clean);
      markDirty();
    }
  }

  /**
   * Only the sign of direction matters; a magnitude of 5 still moves one step. A color not in the
   * list counts as index 0. Example: BLACK_CONCRETE (index 15) with direction 1 gives 16, which
   * wraps to 0, WHITE_CONCRETE; an unlisted color with direction -1 gives -1, which wraps to
   * BLACK_CONCRETE.
   */
  public void cycleElevatorColor(int direction) {
    Material current = workingCopy.getElevatorColorMaterial();
    int idx = CONCRETE_COLORS.indexOf(current);
    if (idx < 0) {
      idx = 0;
    }
    int size = CONCRETE_COLORS.size();
    int next = idx + (direction >= 0 ? 1 : -1);
    // wrap around at both ends of the color list
    if (next < 0) {
      next = size - 1;
    }
    if (next >= size) {
      next = 0;
    }
    Material chosen = CONCRETE_COLORS.get(next);
    if (chosen != current) {
      workingCopy.setElevatorColorMaterial(chosen);
      markDirty();
    } else {
      touch();
    }
  }

  public ItemStack getIngredient(int recipeSlot) {
    return workingCopy.getIngredient(recipeSlot);
  }

  /**
   * A null or AIR stack normalizes to null, so this call can also clear a slot. The stored stack
   * is a clone with its amount clamped to 1..64, and an identical ingredient (same amount, similar
   * item) only touches.
   */
  public void setIngredient(int recipeSlot, ItemStack stack) {
    ItemStack normalized = normalizeIngredient(stack);
    ItemStack previous = workingCopy.getIngredient(recipeSlot);
    if (sameIngredient(previous, normalized)) {
      touch();
      return;
    }
    workingCopy.setIngredient(recipeSlot, normalized);
    markDirty();
  }

  public void clearIngredient(int recipeSlot) {
    ItemStack previous = workingCopy.getIngredient(recipeSlot);
    if (previous == null) {
      touch();
      return;
    }
    workingCopy.clearIngredient(recipeSlot);
    markDirty();
  }

  /**
   * Dirty is set only if some slot was filled before the clear.
   */
  public void clearAllIngredients() {
    boolean hadAny = workingCopy.hasAnyIngredient();
    workingCopy.clearIngredients();
    if (hadAny) {
      markDirty();
    } else {
      touch();
    }
  }

  /**
   * Normalizes a copy, so callers get normalized output while the working copy stays as edited.
   */
  public ElevatorRecipeDefinition toDefinitionCopy() {
    ElevatorRecipeDefinition out = workingCopy.copy();
    out.normalize();
    return out;
  }

  public ElevatorRecipeDefinition getOriginalSnapshotCopy() {
    return originalSnapshot.copy();
  }

  /**
   * Copies each field into the existing working copy, since the field is final and cannot be
   * replaced. The id is not copied, and all nine slots, 0 to 8, are overwritten, including empty
   * ones. Dirty and any pending rename are cleared.
   */
  public void resetToOriginal() {
    ElevatorRecipeDefinition reset = originalSnapshot.copy();
    reset.normalize();
    workingCopy.setRecipeName(reset.getRecipeName());
    workingCopy.setResultName(reset.getResultName());
    workingCopy.setResultType(reset.getResultType());
    workingCopy.setShaped(reset.isShaped());
    workingCopy.setExactStackAmounts(reset.isExactStackAmounts());
    workingCopy.setResultAmount(reset.getResultAmount());
    workingCopy.setPartResultMaterial(reset.getPartResultMaterial());
    workingCopy.setElevatorColorMaterial(reset.getElevatorColorMaterial());
    for (int i = 0; i < 9; i++) {
      workingCopy.setIngredient(i, reset.getIngredient(i));
    }
    dirty = false;
    pendingRenameTarget = null;
    touch();
  }

  /**
   * Elevators are built from the color and amount alone; parts receive the whole working copy.
   */
  public ItemStack createPreviewResult(ElevadorPlugin plugin, Player viewer) {
    if (isElevator()) {
      return plugin.items.create(viewer, workingCopy.getElevatorColorMaterial(), workingCopy.getResultAmount());
    }
    return plugin.partItems.create(viewer, workingCopy, workingCopy.getResultAmount());
  }

  public String getModeKey() {
    return isShaped() ? "gui.recipe_editor.mode_shaped" : "gui.recipe_editor.mode_shapeless";
  }

  public String getTypeKey() {
    return isPart() ? "gui.recipe_editor.type_part" : "gui.recipe_editor.type_elevator";
  }

  private void markDirty() {
    this.dirty = true;
    touch();
  }

  private void touch() {
    this.lastTouchMillis = System.currentTimeMillis();
  }

  /**
   * Returns a clone, so later edits in the session never change the caller's stack. Amounts are
   * clamped: 100 becomes 64 and 0 becomes 1.
   */
  private static ItemStack normalizeIngredient(ItemStack stack) {
    if (stack == null) {
      return null;
    }
    if (stack.getType() == Material.AIR) {
      return null;
    }
    ItemStack clone = stack.clone();
    clone.setAmount(Math.max(1, Math.min(64, clone.getAmount())));
    return clone;
  }

  /**
   * Amounts are compared first because Bukkit's isSimilar ignores stack size; two nulls count as
   * equal, one null as different.
   */
  private static boolean sameIngredient(ItemStack a, ItemStack b) {
    if (a == null && b == null) {
      return true;
    }
    if (a == null || b == null) {
      return false;
    }
    if (a.getAmount() != b.getAmount()) {
      return false;
    }
    return a.isSimilar(b);
  }

  private static Material sanitizePartMaterial(Material material) {
    if (material == null || material == Material.AIR) {
      return Material.PAPER;
    }
    return material;
  }

  private static boolean isConcrete(Material material) {
    return material != null && material.name().endsWith("_CONCRETE");
  }

  /**
   * Trims the input and returns def when it is null or trims to empty.
   */
  private static String safeText(String input, String def) {
    if (input == null) {
      return def;
    }
    String s = input.trim();
    return s.isEmpty() ? def : s;
  }

  public boolean isExactStackAmounts() {
    return workingCopy.isExactStackAmounts();
  }

  public void toggleExactStackAmounts() {
    workingCopy.setExactStackAmounts(!workingCopy.isExactStackAmounts());
    markDirty();
  }

  public String getAmountsModeKey() {
    return isExactStackAmounts() ? "gui.recipe_editor.amounts_exact" : "gui.recipe_editor.amounts_vanilla";
  }

  /**
   * An amount of zero or less counts as 1, and a null or AIR reference only touches. If the slot
   * holds a similar item the count grows, capped at 64: 60 plus 10 gives 64, and at 64 nothing
   * changes and only the timestamp moves. Otherwise the slot is replaced by the reference at
   * min(64, delta).
   */
  public void incrementIngredient(int recipeSlot, ItemStack reference, int amount) {
    ItemStack base = normalizeIngredient(reference);
    if (base == null) {
      touch();
      return;
    }
    int delta = Math.max(1, amount);
    ItemStack current = workingCopy.getIngredient(recipeSlot);
    if (current != null && current.isSimilar(base)) {
      int before = current.getAmount();
      int after = Math.min(64, before + delta);
      if (after != before) {
        current.setAmount(after);
        workingCopy.setIngredient(recipeSlot, current);
        markDirty();
      } else {
        touch();
      }
      return;
    }
    base.setAmount(Math.min(64, delta));
    workingCopy.setIngredient(recipeSlot, base);
    markDirty();
  }

  /**
   * Does not check what item the slot holds. An amount of zero or less counts as 1. Example: 5
   * minus 3 leaves 2, while 2 minus 5 reaches zero or below and clears the slot.
   */
  public void decrementIngredient(int recipeSlot, int amount) {
    int delta = Math.max(1, amount);
    ItemStack current = workingCopy.getIngredient(recipeSlot);
    if (current == null) {
      touch();
      return;
    }
    int after = current.getAmount() - delta;
    if (after <= 0) {
      workingCopy.clearIngredient(recipeSlot);
      markDirty();
      return;
    }
    current.setAmount(after);
    workingCopy.setIngredient(recipeSlot, current);
    markDirty();
  }
}
