/*
 * Enforces crafting recipes whose definitions require exact stack amounts. When the 3x3 grid
 * matches such a definition, the preview shows that definition's result, and crafting takes the
 * per-slot amounts the match demands rather than one item per slot. findAmountAwareMatch tries
 * each stored definition, shaped or shapeless, and returns it with a nine-slot consumption array,
 * which the consume and refund helpers then apply. onCraft cancels the normal craft, removes the
 * ingredients at once and hands delivery to a task scheduled for the player, while a per-player
 * UUID set blocks a second craft until that task ends. onInventoryClick is a separate, synchronous
 * path for clicks on the result slot.
 */
package draratec.Elevador;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.ItemStack;

public final class RecipeExactCraftListener implements Listener {

    private final ElevadorPlugin plugin;
    /**
     * Players with a craft in progress. onCraft adds the UUID, and either its own finally block or
     * the delivery task removes it.
     */
    private final Set<UUID> craftingNow = ConcurrentHashMap.newKeySet();

    public RecipeExactCraftListener(ElevadorPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * A result is set only when an exact-amount definition matches. Otherwise the result the
     * server already computed stays as it is.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onPrepare(PrepareItemCraftEvent event) {
        CraftingInventory inv = event.getInventory();
        if (inv == null) return;

        ItemStack[] matrix = inv.getMatrix();
        // Smaller grids, such as the four-slot player grid, are skipped because the matchers index
        // slots 0 to 8.
        if (matrix == null || matrix.length < 9) return;

        MatchResult match = findAmountAwareMatch(matrix);
        if (match == null) {
            return;
        }

        // The viewer is null when the view's player is not a Player, and it is passed to
        // buildResult as is.
        Player viewer = event.getView().getPlayer() instanceof Player p ? p : null;
        inv.setResult(buildResult(viewer, match.definition()));
    }

    /**
     * Bukkit runs LOWEST-priority handlers first, so this handler acts before the others see the
     * craft.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onCraft(CraftItemEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;

        ItemStack currentResult = event.getCurrentItem();
        if (currentResult == null || currentResult.getType() == Material.AIR) return;

        // Only elevator and part results are handled here. Every other craft is left to normal
        // crafting.
        boolean isElevatorItem = plugin.items.isElevatorItem(currentResult);
        boolean isPartItem = plugin.partItems.isPartItem(currentResult);
        if (!isElevatorItem && !isPartItem) return;

        UUID uid = player.getUniqueId();
        // add returns false when the UUID is already present, so a click that arrives while a
        // delivery is pending is cancelled.
        if (!craftingNow.add(uid)) {
            event.setCancelled(true);
            return;
        }

        // Once the delivery task is handed on, it alone clears the guard.
        boolean delivering = false;
        try {
            CraftingInventory inv = event.getInventory();
            if (inv == null) return;

            ItemStack[] matrix = inv.getMatrix();
            if (matrix == null || matrix.length < 9) return;

            // The snapshot is taken before anything is consumed. refundMatchedSlots uses it to
            // rebuild a slot that consumption emptied.
            ItemStack[] originalMatrix = cloneMatrix(matrix);
            MatchResult match = findAmountAwareMatch(matrix);
            // With no exact-amount match the event is left uncancelled and normal crafting goes
            // ahead.
            if (match == null) return;

            ItemStack result = buildResult(player, match.definition());
            if (result == null || result.getType() == Material.AIR) {
                event.setCancelled(true);
                return;
            }

            boolean shift = event.isShiftClick();
            // A normal click needs a cursor that is empty or holds a similar stack with room for
            // the result. This is checked before anything is consumed, so a refusal costs nothing,
            // and updateInventory resyncs the client view.
            if (!shift && !canPlaceOnCursor(player.getItemOnCursor(), result)) {
                event.setCancelled(true);
                SchedulerCompat.runNowForPlayer(plugin, player, player::updateInventory);
                return;
            }

            // The craft is cancelled and the result cleared so that the server neither takes one
            // item per slot nor hands out the item. This listener does both itself, with the
            // matched amounts.
            event.setCancelled(true);
            event.setCurrentItem(new ItemStack(Material.AIR));
            consumeMatchedSlots(inv, match.consumeAmounts());
            inv.setResult(new ItemStack(Material.AIR));

            delivering = true;
            SchedulerCompat.runNowForPlayer(plugin, player, () -> {
                try {
                    if (shift) {
                        // addItem puts in what fits and returns the rest. Any leftover puts the
                        // inventory back as it was and refunds the consumed ingredients.
                        ItemStack[] before = cloneMatrix(player.getInventory().getContents());
                        // A clone is added so that result keeps its amount for the cursor path and
                        // for any later use.
                        Map<Integer, ItemStack> leftover = player.getInventory().addItem(result.clone());
                        if (!leftover.isEmpty()) {
                            // Putting the snapshot back undoes a partial insert, so the player
                            // gets either the whole result or nothing.
                            player.getInventory().setContents(before);
                            refundMatchedSlots(inv, match.consumeAmounts(), originalMatrix);
                        }
                    } else if (canPlaceOnCursor(player.getItemOnCursor(), result)) {
                        putResultOnCursor(player, result);
                    } else {
                        // The cursor changed before delivery, so the ingredients go back instead.
                        refundMatchedSlots(inv, match.consumeAmounts(), originalMatrix);
                    }
                    player.updateInventory();
                } finally {
                    craftingNow.remove(uid);
                }
            });
        } finally {
            // Any return before delivery is scheduled, for example when no match is found, clears
            // the guard here.
            if (!delivering) craftingNow.remove(uid);
        }
    }

    /**
     * Handles a click on the crafting result slot for elevator and part results. Consumption and
     * delivery happen directly in this handler, with no delivery task.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        if (event.isCancelled()) return;
        if (event.getClickedInventory() == null) return;
        if (!(event.getInventory() instanceof CraftingInventory)) return;
        // Both the slot and the raw slot must be 0, which is the result slot of the top crafting
        // inventory.
        if (event.getSlot() != 0 || event.getRawSlot() != 0) return;

        CraftingInventory inv = (CraftingInventory) event.getInventory();
        ItemStack result = inv.getResult();
        if (result == null || result.getType() == Material.AIR) return;

        boolean isElevatorItem = plugin.items.isElevatorItem(result);
        boolean isPartItem = plugin.partItems.isPartItem(result);
        if (!isElevatorItem && !isPartItem) return;

        // isExactElevatorRecipe returns true, so any elevator or part result passes this check.
        if (!isPartItem && !(isElevatorItem && isExactElevatorRecipe(result))) return;

        ItemStack[] matrix = inv.getMatrix();
        // Only the 3x3 crafting grid is supported by the matchers
        if (matrix == null || matrix.length < 9) return;

        MatchResult match = findAmountAwareMatch(matrix);
        if (match == null) return;

        // Cancelling the click stops the normal result pickup. handleCraftClick then consumes the
        // ingredients and delivers the result itself.
        event.setCancelled(true);
        handleCraftClick(player, inv, event, match);
    }

    /**
     * Returns true for every item, so it adds no condition of its own.
     */
    private boolean isExactElevatorRecipe(ItemStack item) {
        return true;
    }

    /**
     * Consumes the matched amounts first and then delivers. A shift-click adds the result to the
     * inventory, and any other click replaces the cursor item with the result through
     * setItemOnCursor.
     */
    private void handleCraftClick(Player player, CraftingInventory inv, InventoryClickEvent event, MatchResult match) {
        ItemStack result = buildResult(player, match.definition());

        consumeMatchedSlots(inv, match.consumeAmounts());

        if (event.isShiftClick()) {
            // What does not fit is dropped at the player's feet, as the ingredients are gone.
            player.getInventory().addItem(result).values()
                    .forEach(stack -> player.getWorld().dropItemNaturally(player.getLocation(), stack));
        } else {
            player.setItemOnCursor(result);
        }

        player.updateInventory();
    }

    /**
     * normalize runs on each definition before it is checked. Only definitions with exact stack
     * amounts and at least one ingredient are tried. The first match in storage order wins, and
     * null means no definition matched.
     */
    private MatchResult findAmountAwareMatch(ItemStack[] matrix) {
        for (ElevatorRecipeDefinition def : plugin.getRecipeStorage().getAll()) {
            def.normalize();
            if (!def.isExactStackAmounts()) continue;
            if (!def.hasAnyIngredient()) continue;

            MatchResult match = def.isShaped()
                    ? matchShaped(def, matrix)
                    : matchShapeless(def, matrix);

            if (match != null) {
                return match;
            }
        }

        return null;
    }

    /**
     * Slides the recipe's bounding box over every position where it fits in the grid. For example,
     * ingredients only in slots 0 and 3 give a box of width 1 and height 2, so row offsets run 0
     * to 1 and column offsets 0 to 2, which is six placements. Every grid cell is checked: cells
     * under an ingredient must hold a similar item with at least the required amount, and all
     * other cells must be empty.
     */
    private MatchResult matchShaped(ElevatorRecipeDefinition def, ItemStack[] matrix) {
        Bounds bounds = findBounds(def);
        if (bounds == null) return null;

        int width = bounds.maxCol - bounds.minCol + 1;
        int height = bounds.maxRow - bounds.minRow + 1;

        for (int rowOffset = 0; rowOffset <= 3 - height; rowOffset++) {
            for (int colOffset = 0; colOffset <= 3 - width; colOffset++) {
                boolean formaCorrecta = true;
                // Holds the recipe's amount for each grid slot, not the whole stack, so any extra
                // items stay in the grid.
                int[] consume = new int[9];

                for (int row = 0; row < 3 && formaCorrecta; row++) {
                    for (int col = 0; col < 3; col++) {
                        int actualSlot = row * 3 + col;
                        ItemStack actual = matrix[actualSlot];

                        int localRow = row - rowOffset;
                        int localCol = col - colOffset;

                        ItemStack expected = null;
                        if (localRow >= 0 && localRow < height && localCol >= 0 && localCol < width) {
                            // Maps the box-local position back to a definition slot. With bounds
                            // starting at row 0 and column 0, a row offset of 1 and a column
                            // offset of 2, grid cell (2,2) becomes local (1,0), which is recipe
                            // slot 3.
                            int recipeSlot = (bounds.minRow + localRow) * 3 + (bounds.minCol + localCol);
                            expected = def.getIngredient(recipeSlot);
                        }

                        if (expected != null && expected.getType() != Material.AIR) {
                            if (actual == null || actual.getType() == Material.AIR) {
                                formaCorrecta = false;
                                // break only leaves the column loop. The formaCorrecta condition
                                // in the row loop then ends the outer loop.
                                break;
                            }
                            if (!isSimilarIgnoringDisplay(actual, expected)) {
                                formaCorrecta = false;
                                break;
                            }
                            if (actual.getAmount() < expected.getAmount()) {
                                formaCorrecta = false;
                                break;
                            }
                            consume[actualSlot] = expected.getAmount();
                        } else if (actual != null && actual.getType() != Material.AIR) {
                            formaCorrecta = false;
                            break;
                        }
                    }
                }

                if (formaCorrecta) {
                    return new MatchResult(def, consume);
                }
            }
        }

        return null;
    }

    /**
     * Every non-empty grid slot must be claimed by exactly one ingredient, so the two counts have
     * to be equal. Each need takes the first unused slot that is similar and large enough.
     */
    private MatchResult matchShapeless(ElevatorRecipeDefinition def, ItemStack[] matrix) {
        List<ItemStack> needed = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            ItemStack ing = def.getIngredient(i);
            if (ing != null && ing.getType() != Material.AIR) {
                needed.add(ing.clone());
            }
        }

        List<SlotItem> available = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            ItemStack item = matrix[i];
            if (item != null && item.getType() != Material.AIR) {
                available.add(new SlotItem(i, item.clone()));
            }
        }

        if (needed.size() != available.size()) return null;

        // Larger needs are matched first. For example, needs of 4 iron and 1 iron against slots
        // holding 5 and 1: sorted, 4 takes the 5 and 1 takes the 1. Unsorted, 1 could take the 5
        // and leave 4 facing a slot of 1, which fails.
        needed.sort((a, b) -> Integer.compare(b.getAmount(), a.getAmount()));

        int[] consume = new int[9];
        boolean[] used = new boolean[available.size()];

        for (ItemStack need : needed) {
            boolean found = false;
            for (int i = 0; i < available.size(); i++) {
                if (used[i]) continue;
                SlotItem avail = available.get(i);
                if (isSimilarIgnoringDisplay(avail.stack(), need) && avail.stack().getAmount() >= need.getAmount()) {
                    used[i] = true;
                    consume[avail.slot()] = need.getAmount();
                    found = true;
                    break;
                }
            }
            if (!found) return null;
        }

        return new MatchResult(def, consume);
    }

    /**
     * Materials must always agree. Two part items match by part id and two elevator items by
     * material alone. A part or elevator item never matches a plain item, and two plain items fall
     * back to isSimilar. Two nulls are equal, but a null never equals an item.
     */
    private boolean isSimilarIgnoringDisplay(ItemStack a, ItemStack b) {
        if (a == null || b == null) return a == b;
        if (a.getType() != b.getType()) return false;

        boolean aIsPart = plugin.partItems.isPartItem(a);
        boolean bIsPart = plugin.partItems.isPartItem(b);

        if (aIsPart && bIsPart) {
            String idA = plugin.partItems.getPartId(a);
            String idB = plugin.partItems.getPartId(b);
            return Objects.equals(idA, idB);
        }

        boolean aIsElevator = plugin.items.isElevatorItem(a);
        boolean bIsElevator = plugin.items.isElevatorItem(b);
        if (aIsElevator && bIsElevator) {
            return a.getType() == b.getType();
        }

        if (aIsPart != bIsPart) return false;
        if (aIsElevator != bIsElevator) return false;

        return a.isSimilar(b);
    }

    private ItemStack buildResult(Player viewer, ElevatorRecipeDefinition def) {
        if (def.getResultType().isElevator()) {
            return plugin.items.create(viewer, def.getElevatorColorMaterial(), def.getResultAmount());
        }
        return plugin.partItems.create(viewer, def, def.getResultAmount());
    }

    /**
     * Each slot loses its cost, and a slot that reaches zero or less is cleared. For example, a
     * stack of 5 with a cost of 4 leaves 1. The stacks from getMatrix are edited and then written
     * back with setMatrix.
     */
    private void consumeMatchedSlots(CraftingInventory inv, int[] consume) {
        ItemStack[] matrix = inv.getMatrix();
        for (int i = 0; i < matrix.length; i++) {
            int cost = consume[i];
            if (cost <= 0) continue;
            ItemStack stack = matrix[i];
            if (stack == null || stack.getType() == Material.AIR) continue;

            int remaining = stack.getAmount() - cost;
            if (remaining <= 0) {
                matrix[i] = null;
            } else {
                stack.setAmount(remaining);
            }
        }
        inv.setMatrix(matrix);
    }

    /**
     * An empty slot gets a clone of the original item with the refunded amount. A similar stack
     * gets the refund added, capped at the maximum stack size, so a current 1 plus a refund of 4
     * with a maximum of 64 gives 5. A slot that now holds a different item gets nothing back.
     */
    private void refundMatchedSlots(CraftingInventory inv, int[] consume, ItemStack[] originalMatrix) {
        ItemStack[] matrix = inv.getMatrix();
        for (int i = 0; i < matrix.length; i++) {
            int refund = consume[i];
            if (refund <= 0) continue;
            ItemStack original = originalMatrix[i];
            if (original == null || original.getType() == Material.AIR) continue;

            ItemStack current = matrix[i];
            if (current == null || current.getType() == Material.AIR) {
                ItemStack restored = original.clone();
                restored.setAmount(refund);
                matrix[i] = restored;
            } else if (isSimilarIgnoringDisplay(current, original)) {
                int newAmount = Math.min(current.getAmount() + refund, current.getMaxStackSize());
                current.setAmount(newAmount);
            }
        }
        inv.setMatrix(matrix);
    }

    /**
     * A similar cursor stack grows up to its maximum size, and a cursor holding a different item
     * is left unchanged.
     */
    private void putResultOnCursor(Player player, ItemStack result) {
        ItemStack cursor = player.getItemOnCursor();
        if (cursor == null || cursor.getType() == Material.AIR) {
            player.setItemOnCursor(result.clone());
            return;
        }

        if (cursor.isSimilar(result)) {
            int newAmount = Math.min(cursor.getAmount() + result.getAmount(), cursor.getMaxStackSize());
            cursor.setAmount(newAmount);
            player.setItemOnCursor(cursor);
        }
    }

    /**
     * For example, a cursor of 60 plus a result of 8 with a maximum of 64 is 68, so the result
     * does not fit.
     */
    private boolean canPlaceOnCursor(ItemStack cursor, ItemStack result) {
        if (cursor == null || cursor.getType() == Material.AIR) return true;
        if (!cursor.isSimilar(result)) return false;
        return cursor.getAmount() + result.getAmount() <= cursor.getMaxStackSize();
    }

    /**
     * Deep copy that keeps null slots. It is used for the crafting grid and for the player's
     * inventory contents.
     */
    private static ItemStack[] cloneMatrix(ItemStack[] matrix) {
        ItemStack[] copy = new ItemStack[matrix.length];
        for (int i = 0; i < matrix.length; i++) {
            copy[i] = matrix[i] == null ? null : matrix[i].clone();
        }
        return copy;
    }

    /**
     * Smallest rectangle covering the definition's ingredients, or null when there are none. For
     * example, slots 4 and 8 give rows 1 to 2 and columns 1 to 2.
     */
    private static Bounds findBounds(ElevatorRecipeDefinition def) {
        int minRow = 3, maxRow = -1, minCol = 3, maxCol = -1;

        for (int slot = 0; slot < 9; slot++) {
            ItemStack stack = def.getIngredient(slot);
            if (stack == null || stack.getType() == Material.AIR) continue;

            int row = slot / 3;
            int col = slot % 3;

            if (row < minRow) minRow = row;
            if (row > maxRow) maxRow = row;
            if (col < minCol) minCol = col;
            if (col > maxCol) maxCol = col;
        }

        if (maxRow == -1) return null;
        return new Bounds(minRow, maxRow, minCol, maxCol);
    }

    private record Bounds(int minRow, int maxRow, int minCol, int maxCol) {}

    private record SlotItem(int slot, ItemStack stack) {}

    /**
     * consumeAmounts is indexed by grid slot 0 to 8 and is zero wherever nothing is taken.
     */
    private record MatchResult(ElevatorRecipeDefinition definition, int[] consumeAmounts) {}
}
