/*
 * Routes inventory events for three custom screens, told apart by the holder type of the top
 * inventory: a recipe browser, a recipe editor and a result-material picker. Clicks on the top
 * inventory are cancelled and turned into calls on RecipeGuiService and the player's
 * RecipeEditorSession, and drags that touch it are cancelled. Editor changes stay in the session
 * until the save slot calls saveCurrentSession. Closing the picker clears its state through
 * closePickerState.
 */
package draratec.Elevador;

import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public final class RecipeGuiListener implements Listener {

    private final ElevadorPlugin plugin;
    private final RecipeGuiService gui;

    public RecipeGuiListener(ElevadorPlugin plugin, RecipeGuiService gui) {
        this.plugin = plugin;
        this.gui = gui;
    }

    /**
     * Any view whose top holder is none of the three types is ignored.
     */
    @EventHandler
    public void onClick(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player player)) return;

        InventoryView view = e.getView();
        Inventory top = view.getTopInventory();
        if (top == null) return;

        if (top.getHolder() instanceof RecipeGuiService.BrowserHolder) {
            handleBrowserClick(e, player, top);
            return;
        }
        if (top.getHolder() instanceof RecipeGuiService.EditorHolder) {
            handleEditorClick(e, player, top);
            return;
        }
        if (top.getHolder() instanceof RecipeGuiService.PickerHolder) {
            handlePickerClick(e, player, top);
        }
    }

    @EventHandler
    public void onDrag(InventoryDragEvent e) {
        Inventory top = e.getView().getTopInventory();
        if (top == null) return;
        if (!(top.getHolder() instanceof RecipeGuiService.BrowserHolder)
                && !(top.getHolder() instanceof RecipeGuiService.EditorHolder)
                && !(top.getHolder() instanceof RecipeGuiService.PickerHolder)) {
            return;
        }
        // A raw slot below the top inventory's size lies in the custom screen, and touching even
        // one such slot cancels the whole drag. Drags that stay inside the player's own inventory
        // are allowed.
        for (int rawSlot : e.getRawSlots()) {
            if (rawSlot < top.getSize()) {
                e.setCancelled(true);
                return;
            }
        }
    }

    @EventHandler
    public void onClose(InventoryCloseEvent e) {
        if (!(e.getPlayer() instanceof Player player)) return;
        Inventory top = e.getInventory();
        if (top.getHolder() instanceof RecipeGuiService.PickerHolder) {
            gui.closePickerState(player);
        }
    }

    /**
     * Clicks outside the top inventory return before any cancellation, so the player can still
     * move their own items.
     */
    private void handleBrowserClick(InventoryClickEvent e, Player player, Inventory top) {
        if (!gui.isGuiTopSlot(e.getRawSlot(), top)) return;
        e.setCancelled(true);

        int raw = e.getRawSlot();
        if (raw == RecipeGuiService.BROWSER_CLOSE_SLOT) {
            player.closeInventory();
            return;
        }
        if (raw == RecipeGuiService.BROWSER_CREATE_SLOT) {
            gui.openNewEditor(player);
            return;
        }

        // A negative index means the slot is not a recipe tile, and an index past the list end
        // means an empty tile.
        int index = gui.browserIndexFromRawSlot(raw);
        if (index < 0) return;
        List<ElevatorRecipeDefinition> defs = plugin.getRecipeStorage().getAll();
        if (index >= defs.size()) return;

        ElevatorRecipeDefinition def = defs.get(index);
        // Shift-click deletes at once. The registry and the default elevator recipe are reloaded
        // so the removed recipe no longer crafts, and the browser is reopened either way to
        // refresh the list.
        if (e.isShiftClick()) {
            boolean deleted = plugin.getRecipeStorage().delete(def.getId());
            if (deleted) {
                plugin.getRecipeRegistry().reloadAdminRecipes();
                plugin.registerElevatorRecipe();
                player.sendMessage(plugin.lang.tr(player, "chat.recipe.deleted", Map.of("name", def.getRecipeName())));
            }
            gui.openBrowser(player);
            return;
        }

        gui.openExistingEditor(player, def);
    }

    private void handleEditorClick(InventoryClickEvent e, Player player, Inventory top) {
        // A shift-click in the player's own inventory would move items into the screen, so it is
        // cancelled. Other clicks there are left alone.
        if (!gui.isGuiTopSlot(e.getRawSlot(), top)) {
            if (e.isShiftClick()) {
                e.setCancelled(true);
            }
            return;
        }

        e.setCancelled(true);
        RecipeEditorSession session = gui.getSession(player);
        if (session == null) {
            gui.openBrowser(player);
            return;
        }

        // On an ingredient slot, a reference item taken from the cursor or a hotbar key adds 1, or
        // 8 on a shift-click. With no reference item, a shift-click or right-click clears the slot
        // and a plain click removes 1.
        int recipeIndex = gui.recipeIndexFromRawSlot(e.getRawSlot());
        if (recipeIndex >= 0) {
            ItemStack ref = gui.extractReferenceItem(player, e.getClick(), e.getHotbarButton(), e.getCursor());
            if (ref != null) {
                int add = e.isShiftClick() ? 8 : 1;
                session.incrementIngredient(recipeIndex, ref, add);
            } else if (e.isShiftClick() || e.isRightClick()) {
                session.clearIngredient(recipeIndex);
            } else {
                session.decrementIngredient(recipeIndex, 1);
            }
            gui.refreshEditor(player);
            return;
        }

        switch (e.getRawSlot()) {
            case RecipeGuiService.SLOT_MODE -> {
                session.toggleShaped();
                gui.refreshEditor(player);
            }
            case RecipeGuiService.SLOT_RESULT_ITEM -> {
                if (session.isPart()) gui.openResultPicker(player);
            }
            case RecipeGuiService.SLOT_RESULT_TYPE -> {
                session.toggleResultType();
                gui.refreshEditor(player);
            }
            case RecipeGuiService.SLOT_RENAME -> {
                // A right-click renames the result, and any other click renames the recipe. The
                // inventory is closed so the player can type the new name in chat.
                RecipeEditorSession.RenameTarget target = e.isRightClick()
                        ? RecipeEditorSession.RenameTarget.RESULT_NAME
                        : RecipeEditorSession.RenameTarget.RECIPE_NAME;
                session.startRename(target);
                player.closeInventory();
                if (target == RecipeEditorSession.RenameTarget.RECIPE_NAME) {
                    player.sendMessage(plugin.lang.tr(player, "chat.recipe.rename_recipe_prompt"));
                } else {
                    player.sendMessage(plugin.lang.tr(player, "chat.recipe.rename_result_prompt"));
                }
                player.sendMessage(plugin.lang.tr(player, "chat.recipe.rename_cancel_hint"));
            }
            case RecipeGuiService.SLOT_RESULT_AMOUNT -> {
                if (e.isShiftClick()) {
                    // A shift-click changes the amount by 10 and a plain click by 1. A right-click
                    // lowers it and any other click raises it.
                    session.adjustResultAmount(e.isRightClick() ? -10 : 10);
                } else {
                    session.adjustResultAmount(e.isRightClick() ? -1 : 1);
                }
                gui.refreshEditor(player);
            }
            case RecipeGuiService.SLOT_CLEAR -> {
                session.clearAllIngredients();
                gui.refreshEditor(player);
            }
            case RecipeGuiService.SLOT_COLOR -> {
                // The switch is the last statement, so this return just ends the click. The colour
                // slot only works when the result is an elevator.
                if (!session.isElevator()) return;
                session.cycleElevatorColor(e.isRightClick() ? -1 : 1);
                gui.refreshEditor(player);
            }
            case RecipeGuiService.SLOT_AMOUNT_MODE -> {
                session.toggleExactStackAmounts();
                gui.refreshEditor(player);
            }
            case RecipeGuiService.SLOT_SAVE -> {
                gui.saveCurrentSession(player);
                player.sendMessage(plugin.lang.tr(player, "chat.recipe.saved", Map.of("name", session.getRecipeName())));
                gui.openBrowser(player);
            }
            case RecipeGuiService.SLOT_CANCEL -> {
                player.sendMessage(plugin.lang.tr(player, "chat.recipe.discarded"));
                gui.openBrowser(player);
            }
            default -> {
            }
        }
    }

    /**
     * Shift-clicks from the player's own inventory are blocked here, as in the editor. With no
     * session, the picker state is cleared and the browser opens.
     */
    private void handlePickerClick(InventoryClickEvent e, Player player, Inventory top) {
        if (!gui.isGuiTopSlot(e.getRawSlot(), top)) {
            if (e.isShiftClick()) {
                e.setCancelled(true);
            }
            return;
        }

        e.setCancelled(true);
        RecipeEditorSession session = gui.getSession(player);
        if (session == null) {
            gui.closePickerState(player);
            gui.openBrowser(player);
            return;
        }

        switch (e.getRawSlot()) {
            case RecipeGuiService.PICKER_SAVE -> {
                // Only the type is taken from the preview slot. A click on the input slot with nothing
                // in hand shows paper there, so confirming after that sets paper.
                ItemStack chosen = top.getItem(RecipeGuiService.PICKER_INPUT);
                if (chosen != null && chosen.getType() != Material.AIR) {
                    session.setPartResultMaterial(chosen.getType());
                }
                gui.closePickerState(player);
                gui.openEditor(player, session);
            }
            case RecipeGuiService.PICKER_CANCEL -> {
                gui.closePickerState(player);
                gui.openEditor(player, session);
            }
            case RecipeGuiService.PICKER_INPUT -> {
                // The input slot shows a one-item copy of whatever the player offers from the
                // cursor or a hotbar key. That copy is only a preview, and confirming reads its
                // material.
                ItemStack ghost = gui.extractGhostItem(player, e.getClick(), e.getHotbarButton(), e.getCursor());
                if (ghost == null || ghost.getType() == Material.AIR) {
                    top.setItem(RecipeGuiService.PICKER_INPUT, new ItemStack(Material.PAPER));
                } else {
                    ghost.setAmount(1);
                    top.setItem(RecipeGuiService.PICKER_INPUT, ghost);
                }
            }
            default -> {
            }
        }
    }
}
