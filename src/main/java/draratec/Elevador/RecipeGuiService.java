/*
 * Builds and fills the chest-style screens used to manage admin crafting recipes. There are three
 * screens: a browser that lists stored definitions, an editor for a single definition, and a
 * picker for the result of a part recipe. Per-player editing state lives in a UUID-keyed map of
 * RecipeEditorSession objects, and a separate set marks players whose picker is open. Each screen
 * gets its own holder class, so code such as refreshEditor can tell the screens apart with
 * instanceof on the top inventory's holder. Every render method wipes the inventory, lays down
 * glass panes and then places buttons at the fixed slot constants. saveCurrentSession writes the
 * session into recipe storage and re-registers the recipes.
 */
package draratec.Elevador;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class RecipeGuiService {

    /**
     * Six rows of nine slots. Rows 0–4 (slots 0–44) list definitions and the bottom row holds the
     * create and close buttons. Definitions past the 45th are not shown.
     */
    public static final int BROWSER_SIZE = 54;
    public static final int BROWSER_CREATE_SLOT = 49;
    public static final int BROWSER_CLOSE_SLOT = 53;
    public static final int BROWSER_MAX_ENTRIES = 45;

    public static final int EDITOR_SIZE = 54;
    /**
     * The editor's 3x3 ingredient grid in a nine-wide layout. Array index i is the ingredient
     * index passed to session.getIngredient(i), and recipeIndexFromRawSlot maps back the other
     * way: raw slot 20 gives index 4, the centre.
     */
    public static final int[] RECIPE_SLOTS = new int[]{10, 11, 12, 19, 20, 21, 28, 29, 30};
    /**
     * The button slots must stay clear of RECIPE_SLOTS and of each other, because renderEditor
     * writes each one after the grid and the later write wins.
     */
    public static final int SLOT_MODE = 14;
    public static final int SLOT_PREVIEW = 16;
    public static final int SLOT_RESULT_ITEM = 24;
    public static final int SLOT_RESULT_TYPE = 32;
    public static final int SLOT_RENAME = 33;
    public static final int SLOT_RESULT_AMOUNT = 34;
    public static final int SLOT_CLEAR = 39;
    public static final int SLOT_COLOR = 41;
    public static final int SLOT_SAVE = 48;
    public static final int SLOT_CANCEL = 50;

    /**
     * Three rows of slots. PICKER_INPUT is the centre slot and shows the current part result
     * material.
     */
    public static final int PICKER_SIZE = 27;
    public static final int PICKER_INFO = 4;
    public static final int PICKER_SAVE = 11;
    public static final int PICKER_INPUT = 13;
    public static final int PICKER_CANCEL = 15;

    /**
     * The slot for the amounts-mode button, drawn by renderEditor between the clear button (39)
     * and the save button (48).
     */
    public static final int SLOT_AMOUNT_MODE = 42;

    private final ElevadorPlugin plugin;
    /**
     * Holds one session per player. put replaces any earlier session, so opening a new or existing
     * editor drops unsaved edits from the previous one.
     */
    private final Map<UUID, RecipeEditorSession> editorSessions = new HashMap<>();
    /**
     * Only openResultPicker adds to this set. Only closePickerState and removeSession remove from
     * it, so reopening the editor leaves the flag as it was.
     */
    private final Set<UUID> pickerOpen = new HashSet<>();

    public RecipeGuiService(ElevadorPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Returns null when the player is null or has no session. hasSession relies on this.
     */
    public RecipeEditorSession getSession(Player player) {
        if (player == null) return null;
        return editorSessions.get(player.getUniqueId());
    }

    public boolean hasSession(Player player) {
        return getSession(player) != null;
    }

    /**
     * Clears the session and the picker flag together, so isPickerOpen afterwards returns false
     * for this player.
     */
    public void removeSession(Player player) {
        if (player == null) return;
        editorSessions.remove(player.getUniqueId());
        pickerOpen.remove(player.getUniqueId());
    }

    public boolean isPickerOpen(Player player) {
        return player != null && pickerOpen.contains(player.getUniqueId());
    }

    /**
     * The holder is created first because createInventory needs it. The new inventory is then
     * stored back into the holder so that getInventory returns it. The browser does not read or
     * change sessions.
     */
    public void openBrowser(Player player) {
        if (player == null) return;
        BrowserHolder holder = new BrowserHolder();
        String title = plugin.lang.tr(player, "gui.recipe_browser.title");
        Inventory inv = Bukkit.createInventory(holder, BROWSER_SIZE, title);
        holder.inventory = inv;
        renderBrowser(player, inv);
        player.openInventory(inv);
    }

    /**
     * Starts from a blank definition from storage and replaces any session the player already had.
     */
    public void openNewEditor(Player player) {
        if (player == null) return;
        ElevatorRecipeDefinition blank = plugin.getRecipeStorage().createBlank();
        RecipeEditorSession session = RecipeEditorSession.forNew(player, blank);
        editorSessions.put(player.getUniqueId(), session);
        openEditor(player, session);
    }

    public void openExistingEditor(Player player, ElevatorRecipeDefinition def) {
        if (player == null || def == null) return;
        RecipeEditorSession session = RecipeEditorSession.forExisting(player, def);
        editorSessions.put(player.getUniqueId(), session);
        openEditor(player, session);
    }

    /**
     * Does nothing when the player has no session. Otherwise it rebuilds the editor from the
     * current state of the session.
     */
    public void reopenEditor(Player player) {
        RecipeEditorSession session = getSession(player);
        if (player == null || session == null) return;
        openEditor(player, session);
    }

    public void openEditor(Player player, RecipeEditorSession session) {
        if (player == null || session == null) return;
        EditorHolder holder = new EditorHolder();
        // A blank recipe name falls back to the localized "untitled" text. trimTitle then removes
        // colour codes and limits the title fragment to 24 characters.
        String shownName = session.getRecipeName().isBlank()
                ? plugin.lang.tr(player, "gui.recipe_editor.untitled_recipe")
                : session.getRecipeName();
        String title = plugin.lang.tr(player, "gui.recipe_editor.title", Map.of("name", trimTitle(shownName)));
        Inventory inv = Bukkit.createInventory(holder, EDITOR_SIZE, title);
        holder.inventory = inv;
        // Stores the session again so that the map holds the session passed in, even when this
        // method is called directly rather than through the open methods.
        editorSessions.put(player.getUniqueId(), session);
        renderEditor(player, inv, session);
        player.openInventory(inv);
    }

    /**
     * Redraws the editor in place instead of opening a new inventory. The holder check stops it
     * from overwriting the browser or picker when one of those is on top. updateInventory resends
     * the contents to the client.
     */
    public void refreshEditor(Player player) {
        if (player == null) return;
        RecipeEditorSession session = getSession(player);
        if (session == null) return;
        if (!(player.getOpenInventory().getTopInventory().getHolder() instanceof EditorHolder)) return;

        Inventory inv = player.getOpenInventory().getTopInventory();
        renderEditor(player, inv, session);
        player.updateInventory();
    }

    public void openResultPicker(Player player) {
        if (player == null) return;
        RecipeEditorSession session = getSession(player);
        // Part results only. An elevator session returns without opening anything, because the
        // picker renders getPartResultMaterial. The flag is set before the inventory opens.
        if (session == null || session.isElevator()) return;
        PickerHolder holder = new PickerHolder();
        String title = plugin.lang.tr(player, "gui.recipe_result_picker.title");
        Inventory inv = Bukkit.createInventory(holder, PICKER_SIZE, title);
        holder.inventory = inv;
        pickerOpen.add(player.getUniqueId());
        renderPicker(player, inv, session);
        player.openInventory(inv);
    }

    /**
     * Checks for a session and then delegates. openResultPicker repeats the session check and also
     * rejects elevator sessions.
     */
    public void reopenPicker(Player player) {
        if (player == null) return;
        RecipeEditorSession session = getSession(player);
        if (session == null) return;
        openResultPicker(player);
    }

    /**
     * Clears only the picker flag and leaves the editor session in place, so the player can go
     * back to the editor.
     */
    public void closePickerState(Player player) {
        if (player == null) return;
        pickerOpen.remove(player.getUniqueId());
    }

    /**
     * Definition i goes into slot i, in the order getAll returns them, which lets
     * browserIndexFromRawSlot use the slot number as the list index. For example, three
     * definitions fill slots 0–2 and slots 3–44 keep their gray panes.
     */
    public void renderBrowser(Player player, Inventory inv) {
        inv.clear();
        for (int i = 0; i < inv.getSize(); i++) {
            inv.setItem(i, filler(Material.GRAY_STAINED_GLASS_PANE));
        }

        List<ElevatorRecipeDefinition> defs = plugin.getRecipeStorage().getAll();
        for (int i = 0; i < Math.min(BROWSER_MAX_ENTRIES, defs.size()); i++) {
            inv.setItem(i, makeBrowserEntry(player, defs.get(i)));
        }

        inv.setItem(BROWSER_CREATE_SLOT, item(player, Material.ANVIL,
                "gui.recipe_browser.create_name",
                List.of(
                        plugin.lang.tr(player, "gui.recipe_browser.create_lore_1"),
                        plugin.lang.tr(player, "gui.recipe_browser.create_lore_2")
                )));

        inv.setItem(BROWSER_CLOSE_SLOT, item(player, Material.BARRIER,
                "gui.recipe_browser.close_name",
                List.of(plugin.lang.tr(player, "gui.recipe_browser.close_lore_1"))));
    }

    /**
     * Fills every slot with black panes and then empties the grid slots. A grid position with no
     * ingredient therefore becomes a real empty slot rather than a pane.
     */
    public void renderEditor(Player player, Inventory inv, RecipeEditorSession session) {
        inv.clear();
        for (int i = 0; i < inv.getSize(); i++) {
            inv.setItem(i, filler(Material.BLACK_STAINED_GLASS_PANE));
        }

        for (int slot : RECIPE_SLOTS) {
            inv.setItem(slot, null);
        }
        for (int i = 0; i < RECIPE_SLOTS.length; i++) {
            ItemStack ingredient = session.getIngredient(i);
            // Each ingredient is placed as a clone, so the stack in the inventory is a separate
            // object from the one the session holds.
            inv.setItem(RECIPE_SLOTS[i], ingredient == null ? null : ingredient.clone());
        }

        inv.setItem(SLOT_MODE, item(player, Material.COMPARATOR,
                "gui.recipe_editor.mode_name",
                List.of(
                        plugin.lang.tr(player, "gui.recipe_editor.mode_lore_1", Map.of(
                                "mode", plugin.lang.tr(player, session.getModeKey())
                        )),
                        plugin.lang.tr(player, "gui.recipe_editor.mode_lore_2")
                )));

        // The preview item comes entirely from the session, using the plugin and the player's
        // language.
        inv.setItem(SLOT_PREVIEW, session.createPreviewResult(plugin, player));

        ItemStack resultItemButton;
        // For part recipes the button shows the part's result material as a single item and gets
        // its name, lore and hidden attributes inline. For elevator recipes it uses the elevator
        // colour material through item().
        if (session.isPart()) {
            resultItemButton = new ItemStack(session.getPartResultMaterial(), 1);
            ItemMeta meta = resultItemButton.getItemMeta();
            if (meta != null) {
                meta.setDisplayName(plugin.lang.tr(player, "gui.recipe_editor.result_item_name"));
                meta.setLore(List.of(
                        plugin.lang.tr(player, "gui.recipe_editor.result_item_lore_1"),
                        plugin.lang.tr(player, "gui.recipe_editor.result_item_lore_2")
                ));
                meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
                resultItemButton.setItemMeta(meta);
            }
        } else {
            resultItemButton = item(player, session.getElevatorColorMaterial(),
                    "gui.recipe_editor.result_item_name",
                    List.of(
                            plugin.lang.tr(player, "gui.recipe_editor.result_item_lore_1"),
                            plugin.lang.tr(player, "gui.recipe_editor.result_item_lore_2")
                    ));
        }
        inv.setItem(SLOT_RESULT_ITEM, resultItemButton);

        inv.setItem(SLOT_RESULT_TYPE, item(player, Material.NAME_TAG,
                "gui.recipe_editor.result_type_name",
                List.of(
                        plugin.lang.tr(player, "gui.recipe_editor.result_type_lore_1", Map.of("type", plugin.lang.tr(player, session.getTypeKey()))),
                        plugin.lang.tr(player, "gui.recipe_editor.result_type_lore_2"),
                        plugin.lang.tr(player, "gui.recipe_editor.result_type_lore_3"),
                        plugin.lang.tr(player, "gui.recipe_editor.result_type_lore_4")
                )));

        inv.setItem(SLOT_RENAME, item(player, Material.CRAFTING_TABLE,
                "gui.recipe_editor.rename_name",
                List.of(
                        plugin.lang.tr(player, "gui.recipe_editor.rename_lore_1"),
                        plugin.lang.tr(player, "gui.recipe_editor.rename_lore_2"),
                        plugin.lang.tr(player, "gui.recipe_editor.rename_lore_3")
                )));

        inv.setItem(SLOT_RESULT_AMOUNT, item(player, Material.SLIME_BALL,
                "gui.recipe_editor.result_amount_name",
                List.of(
                        plugin.lang.tr(player, "gui.recipe_editor.result_amount_lore_1", Map.of("amount", String.valueOf(session.getResultAmount()))),
                        plugin.lang.tr(player, "gui.recipe_editor.result_amount_lore_2"),
                        plugin.lang.tr(player, "gui.recipe_editor.result_amount_lore_3"),
                        plugin.lang.tr(player, "gui.recipe_editor.result_amount_lore_4"),
                        plugin.lang.tr(player, "gui.recipe_editor.result_amount_lore_5")
                )));

        inv.setItem(SLOT_AMOUNT_MODE, item(player, Material.HOPPER,
                "gui.recipe_editor.amounts_name",
                List.of(
                        plugin.lang.tr(player, "gui.recipe_editor.amounts_lore_1", Map.of("mode", plugin.lang.tr(player, session.getAmountsModeKey()))),
                        plugin.lang.tr(player, "gui.recipe_editor.amounts_lore_2"),
                        plugin.lang.tr(player, "gui.recipe_editor.amounts_lore_3"),
                        plugin.lang.tr(player, "gui.recipe_editor.amounts_lore_4")
                )));

        inv.setItem(SLOT_CLEAR, item(player, Material.LAVA_BUCKET,
                "gui.recipe_editor.clear_name",
                List.of(plugin.lang.tr(player, "gui.recipe_editor.clear_lore_1"))));

        // The colour button only exists for elevator recipes. For part recipes the slot gets a
        // gray pane, which stands out from the black background.
        if (session.isElevator()) {
            inv.setItem(SLOT_COLOR, item(player, session.getElevatorColorMaterial(),
                    "gui.recipe_editor.color_name",
                    List.of(
                            plugin.lang.tr(player, "gui.recipe_editor.color_lore_1", Map.of("color", prettifyMaterial(session.getElevatorColorMaterial()))),
                            plugin.lang.tr(player, "gui.recipe_editor.color_lore_2"),
                            plugin.lang.tr(player, "gui.recipe_editor.color_lore_3")
                    )));
        } else {
            inv.setItem(SLOT_COLOR, filler(Material.GRAY_STAINED_GLASS_PANE));
        }

        inv.setItem(SLOT_SAVE, item(player, Material.GREEN_WOOL,
                "gui.recipe_editor.save_name",
                List.of(plugin.lang.tr(player, "gui.recipe_editor.save_lore_1"))));
        inv.setItem(SLOT_CANCEL, item(player, Material.RED_WOOL,
                "gui.recipe_editor.cancel_name",
                List.of(plugin.lang.tr(player, "gui.recipe_editor.cancel_lore_1"))));
    }

    /**
     * The save and cancel buttons have no lore, because item() skips setLore for an empty list.
     * The input slot shows the session's current part material as a single item.
     */
    public void renderPicker(Player player, Inventory inv, RecipeEditorSession session) {
        inv.clear();
        for (int i = 0; i < inv.getSize(); i++) {
            inv.setItem(i, filler(Material.GRAY_STAINED_GLASS_PANE));
        }

        inv.setItem(PICKER_INFO, item(player, Material.PAPER,
                "gui.recipe_result_picker.info_name",
                List.of(
                        plugin.lang.tr(player, "gui.recipe_result_picker.info_lore_1"),
                        plugin.lang.tr(player, "gui.recipe_result_picker.info_lore_2"),
                        plugin.lang.tr(player, "gui.recipe_result_picker.info_lore_3"),
                        plugin.lang.tr(player, "gui.recipe_result_picker.info_lore_4")
                )));
        inv.setItem(PICKER_SAVE, item(player, Material.GREEN_WOOL,
                "gui.recipe_result_picker.save_name", List.of()));
        inv.setItem(PICKER_CANCEL, item(player, Material.RED_WOOL,
                "gui.recipe_result_picker.cancel_name", List.of()));
        inv.setItem(PICKER_INPUT, new ItemStack(session.getPartResultMaterial(), 1));
    }

    /**
     * Slots 0–44 map to themselves and every other slot gives -1; for example, the create slot 49
     * gives -1. A clicked empty slot can return an index past the end of the definition list, so
     * callers must check it against the list size.
     */
    public int browserIndexFromRawSlot(int rawSlot) {
        if (rawSlot < 0 || rawSlot >= BROWSER_MAX_ENTRIES) return -1;
        return rawSlot;
    }

    /**
     * A linear search over the nine grid slots. Any slot outside the grid, including the button
     * slots, gives -1.
     */
    public int recipeIndexFromRawSlot(int rawSlot) {
        for (int i = 0; i < RECIPE_SLOTS.length; i++) {
            if (RECIPE_SLOTS[i] == rawSlot) return i;
        }
        return -1;
    }

    /**
     * In a Bukkit inventory view, raw slots below the top inventory's size belong to the GUI. Raw
     * slots from that size upward belong to the player's own inventory.
     */
    public boolean isGuiTopSlot(int rawSlot, Inventory top) {
        return rawSlot >= 0 && rawSlot < top.getSize();
    }

    // Copy of the hotbar or cursor item, keeping its stack size clamped to 1..64.
    public ItemStack extractGhostItem(Player player, ClickType click, int hotbarButton, ItemStack cursor) {
        if (click == ClickType.NUMBER_KEY && player != null) {
            if (hotbarButton >= 0 && hotbarButton <= 8) {
                ItemStack hotbar = player.getInventory().getItem(hotbarButton);
                if (hotbar != null && hotbar.getType() != Material.AIR) {
                    ItemStack clone = hotbar.clone();
                    clone.setAmount(Math.max(1, Math.min(64, clone.getAmount())));
                    return clone;
                }
            }
            return null;
        }

        if (cursor != null && cursor.getType() != Material.AIR) {
            ItemStack clone = cursor.clone();
            clone.setAmount(Math.max(1, Math.min(64, clone.getAmount())));
            return clone;
        }
        return null;
    }

    // Single-item copy of the hotbar or cursor item.
    public ItemStack extractReferenceItem(Player player, ClickType click, int hotbarButton, ItemStack cursor) {
        if (click == ClickType.NUMBER_KEY && player != null) {
            if (hotbarButton >= 0 && hotbarButton <= 8) {
                ItemStack hotbar = player.getInventory().getItem(hotbarButton);
                if (hotbar != null && hotbar.getType() != Material.AIR) {
                    ItemStack clone = hotbar.clone();
                    clone.setAmount(1);
                    return clone;
                }
            }
            return null;
        }

        if (cursor != null && cursor.getType() != Material.AIR) {
            ItemStack clone = cursor.clone();
            clone.setAmount(1);
            return clone;
        }
        return null;
    }

    /**
     * Does nothing without a player and a session. The session stays registered and the open
     * screen is not closed here.
     */
    public void saveCurrentSession(Player player) {
        RecipeEditorSession session = getSession(player);
        if (player == null || session == null) return;
        // Stores a copy of the session's data, then rebuilds the admin recipes and the default
        // elevator recipe. The reload must come after the upsert so that it picks up the new
        // definition.
        plugin.getRecipeStorage().upsert(session.toDefinitionCopy());
        plugin.getRecipeRegistry().reloadAdminRecipes();
        plugin.registerElevatorRecipe();
    }

    /**
     * Part definitions are shown as a filled map and elevator definitions as their colour
     * material. Mode, type and amounts-mode labels are translated first and then placed into the
     * lore templates. The recipe name fills the name placeholder in the title.
     */
    private ItemStack makeBrowserEntry(Player player, ElevatorRecipeDefinition def) {
        Material material = def.getResultType().isPart()
                ? Material.FILLED_MAP
                : def.getElevatorColorMaterial();
        String nameKey = def.getResultType().isPart()
                ? "gui.recipe_browser.entry_part_name"
                : "gui.recipe_browser.entry_elevator_name";
        return item(player, material, nameKey,
                List.of(
                        plugin.lang.tr(player, "gui.recipe_browser.entry_lore_id", Map.of("id", def.getId())),
                        plugin.lang.tr(player, "gui.recipe_browser.entry_lore_mode", Map.of(
                                "mode", plugin.lang.tr(player, def.isShaped() ? "gui.recipe_editor.mode_shaped" : "gui.recipe_editor.mode_shapeless")
                        )),
                        plugin.lang.tr(player, "gui.recipe_browser.entry_lore_type", Map.of(
                                "type", plugin.lang.tr(player, def.getResultType().isPart() ? "gui.recipe_editor.type_part" : "gui.recipe_editor.type_elevator")
                        )),
                        plugin.lang.tr(player, "gui.recipe_browser.entry_lore_amount", Map.of("amount", String.valueOf(def.getResultAmount()))),
                        plugin.lang.tr(player, "gui.recipe_browser.entry_lore_amounts", Map.of(
                                "mode", plugin.lang.tr(player, def.isExactStackAmounts() ? "gui.recipe_editor.amounts_exact" : "gui.recipe_editor.amounts_vanilla")
                        )),
                        plugin.lang.tr(player, "gui.recipe_browser.entry_lore_open"),
                        plugin.lang.tr(player, "gui.recipe_browser.entry_lore_delete")
                ), Map.of("name", def.getRecipeName()));
    }

    private ItemStack item(Player player, Material material, String nameKey, List<String> lore) {
        return item(player, material, nameKey, lore, Map.of());
    }

    /**
     * A null material falls back to paper. If the stack has no meta, it is returned bare without a
     * name or lore. HIDE_ATTRIBUTES keeps attribute lines out of the tooltip.
     */
    private ItemStack item(Player player, Material material, String nameKey, List<String> lore, Map<String, String> namePh) {
        ItemStack item = new ItemStack(material == null ? Material.PAPER : material);
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return item;
        meta.setDisplayName(plugin.lang.tr(player, nameKey, namePh));
        if (lore != null && !lore.isEmpty()) {
            meta.setLore(lore);
        }
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * The display name is set to a single space so that hovering over a pane shows an almost empty
     * tooltip instead of the material name.
     */
    private ItemStack filler(Material material) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(" ");
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Splits the enum name on underscores and capitalizes each word, so LIGHT_BLUE_WOOL becomes
     * "Light Blue Wool". Empty pieces from doubled underscores are skipped, and a null material
     * gives "Unknown".
     */
    private static String prettifyMaterial(Material material) {
        if (material == null) return "Unknown";
        String[] parts = material.name().toLowerCase(Locale.ROOT).split("_");
        StringBuilder out = new StringBuilder();
        for (String part : parts) {
            if (part.isEmpty()) continue;
            if (!out.isEmpty()) out.append(" ");
            out.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return out.toString();
    }

    /**
     * Converts & codes to colour codes and then strips them, so "&aMy Lift" becomes "My Lift".
     * Text that is blank after stripping becomes "Recipe". Anything longer than 24 characters is
     * cut to its first 24.
     */
    private static String trimTitle(String text) {
        if (text == null || text.isBlank()) return "Recipe";
        String stripped = ChatColor.stripColor(ChatColor.translateAlternateColorCodes('&', text));
        if (stripped == null || stripped.isBlank()) stripped = "Recipe";
        return stripped.length() > 24 ? stripped.substring(0, 24) : stripped;
    }

    /**
     * Each holder only wraps its inventory. The holder's class is what tells the three screens
     * apart.
     */
    public static final class BrowserHolder implements InventoryHolder {
        private Inventory inventory;

        @Override
        public Inventory getInventory() {
            return inventory;
        }
    }

    public static final class EditorHolder implements InventoryHolder {
        private Inventory inventory;

        @Override
        public Inventory getInventory() {
            return inventory;
        }
    }

    public static final class PickerHolder implements InventoryHolder {
        private Inventory inventory;

        @Override
        public Inventory getInventory() {
            return inventory;
        }
    }
}
