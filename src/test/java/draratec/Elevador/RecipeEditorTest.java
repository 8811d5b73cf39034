/*
 * Drives the plug-in through the test server's console lines, then checks both the GUI it opens
 * and the files it writes. The helpers read the top inventory Alex has open, a player's own slots,
 * the editor session, and recipes.yml straight from disk. Each assertion can therefore compare
 * what a player sees with what was saved and registered. The tests cover editor clicks, chat
 * renames, save, discard and delete, how amount and colour clamp and wrap, language fallback to
 * en_us, the texts of all eleven language files, and rebuilding elevator items after a locale
 * change.
 */
package draratec.Elevador;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

import standin.StandinPlayer;

/** Recipe editor, languages, locale sync, and the session, chat and language rules under them. */
class RecipeEditorTest extends ServerTest {

    StandinPlayer alex() {
        return server.player("Alex");
    }

    /**
     * Reads a slot of a named player's own inventory, whereas top reads the GUI that Alex has
     * open; an empty slot reads as null in both.
     */
    ItemStack held(String player, int slot) {
        return ((Player) server.player(player)).getInventory().getItem(slot);
    }

    ItemStack top(int slot) {
        return alex().getOpenInventory().getTopInventory().getItem(slot);
    }

    RecipeEditorSession session() {
        return plugin.recipeGui.getSession(alex());
    }

    /**
     * Reloads recipes.yml from disk on every call, so assertions see what the plug-in saved, not
     * what its session holds.
     */
    ConfigurationSection stored() {
        return YamlConfiguration.loadConfiguration(data("recipes.yml")).getConfigurationSection("recipes");
    }

    Recipe registered(String id) {
        return server.recipes().get(new NamespacedKey(plugin, "admin_recipe_" + id));
    }

    /** Every button (a named item other than a blank filler pane) shows text in its name and each lore line. */
    void assertButtonsTexted() {
        int buttons = 0;
        for (ItemStack it : alex().getOpenInventory().getTopInventory().getContents()) {
            ItemMeta meta = it == null ? null : it.getItemMeta();
            // Skips empty slots, items with neither name nor lore, and panes named by a single
            // space, which act as filler.
            if (meta == null || !meta.hasDisplayName() && !meta.hasLore() || " ".equals(meta.getDisplayName())) continue;
            // String.valueOf keeps List.of from throwing on a lore-only item whose name is null;
            // the resulting "null" is not blank, so such an item is in effect checked on its lore
            // alone.
            List<String> lines = new ArrayList<>(List.of(String.valueOf(meta.getDisplayName())));
            if (meta.hasLore()) lines.addAll(meta.getLore());
            for (String line : lines) assertFalse(ChatColor.stripColor(line).isBlank(), it.toString());
            buttons++;
        }
        assertTrue(buttons >= 2);
    }

    /** A text of a locale file as the player sees it printed. */
    String text(String locale, String key) {
        YamlConfiguration yml = YamlConfiguration.loadConfiguration(data("lang/" + locale + ".yml"));
        // The prefix is substituted before colour translation, so its & codes are stripped too; a
        // missing key makes getString return null and the test fail here.
        String raw = yml.getString(key).replace("{prefix}", yml.getString("prefix"));
        return ChatColor.stripColor(ChatColor.translateAlternateColorCodes('&', raw));
    }

    static String itemName(ItemStack it) {
        return ChatColor.stripColor(it.getItemMeta().getDisplayName());
    }

    @Test
    void adminMakesSavesReopensEditsDiscardsAndDeletesRecipeByClicksAndChat() throws Exception {
        start();
        assertPrinted(run("join Alex", "cmd Alex elevador recipe"), "[chat Alex] [Elevator] Only admins can edit recipes.");
        assertPrinted(run("cmd console elevador recipe"), "[chat console] [Elevator] Only players can use this command.");
        assertPrinted(run("op Alex", "give Alex IRON_INGOT 5", "give Alex REDSTONE 3", "give Alex DIAMOND",
                "cmd Alex elevador recipe"), "[open Alex] Elevator recipes");
        assertButtonsTexted();

        run("click Alex 49", "click Alex 81", "click Alex 10", "click Alex 10 shift");
        assertButtonsTexted();
        // A drag across grid slots prints nothing and changes nothing: slot 19 stays empty and the
        // cursor keeps all five ingots.
        assertEquals(List.of(), run("drag Alex 19 20"));
        assertNull(top(19));
        assertEquals(5, alex().getItemOnCursor().getAmount());
        run("click Alex 81", "click Alex 11 number 1", "click Alex 14", "click Alex 24");
        assertButtonsTexted();
        run("click Alex 13 number 2", "click Alex 11", "click Alex 34", "click Alex 34 shift", "click Alex 42",
                "click Alex 33", "chat Alex Gear", "click Alex 33 right", "chat Alex &bBig Gear");
        // Before saving, the result preview already carries amount, name, lore and two tags
        // holding the session's recipe id, the same id that keys the section in recipes.yml.
        assertPrinted(run("inv Alex"), "[inv Alex] top 16 DIAMOND x12 \"Big Gear\" lore[Crafting component] "
                + "elevador:elevador_part=1 elevador:elevador_part_id=" + session().getRecipeId());
        assertPrinted(run("click Alex 48"), "[chat Alex] [Elevator] Recipe Gear saved.");

        String id = session().getRecipeId();
        ConfigurationSection r = stored().getConfigurationSection(id);
        // The result name is stored raw with its & code as typed in chat, while the preview above
        // shows it translated and stripped.
        assertEquals(List.of("Gear", "&bBig Gear", "PART", "DIAMOND", false, false, 12),
                List.of(r.getString("recipe_name"), r.getString("result_name"), r.getString("result_type"),
                        r.getString("part_result_material"), r.getBoolean("shaped"), r.getBoolean("exact_stack_amounts"),
                        r.getInt("result_amount")));
        assertEquals(new ItemStack(Material.IRON_INGOT, 9), r.getItemStack("ingredients.0"));
        assertEquals(new ItemStack(Material.REDSTONE, 1), r.getItemStack("ingredients.1"));
        ShapelessRecipe shapeless = assertInstanceOf(ShapelessRecipe.class, registered(id));
        assertEquals(2, shapeless.getChoiceList().size());
        assertEquals(12, shapeless.getResult().getAmount());
        // Once saved, the browser is open again with the recipe in slot 0, labelled by result type
        // and recipe name.
        assertEquals("Part: Gear", itemName(top(0)));

        run("click Alex 0", "click Alex 14", "click Alex 32", "click Alex 41", "click Alex 48");
        r = stored().getConfigurationSection(id);
        assertEquals(List.of("ELEVATOR", "ORANGE_CONCRETE", true),
                List.of(r.getString("result_type"), r.getString("elevator_color_material"), r.getBoolean("shaped")));
        // Saving again replaces the shapeless recipe under the same key with a shaped one yielding
        // the chosen concrete.
        assertEquals(Material.ORANGE_CONCRETE, assertInstanceOf(ShapedRecipe.class, registered(id)).getResult().getType());

        // Discarding writes nothing: the amount changed by clicking 34 is not stored, so 12
        // remains.
        assertPrinted(run("click Alex 0", "click Alex 34", "click Alex 50"), "[chat Alex] [Elevator] Changes discarded.");
        assertEquals(12, stored().getInt(id + ".result_amount"));
        // Shift-clicking a browser entry removes it from recipes.yml and from the server's
        // recipes, and its slot reverts to a gray filler pane.
        assertPrinted(run("click Alex 0 shift"), "[chat Alex] [Elevator] Recipe Gear deleted.");
        assertTrue(stored().getKeys(false).isEmpty());
        assertNull(registered(id));
        assertEquals(Material.GRAY_STAINED_GLASS_PANE, top(0).getType());
    }

    @Test
    void gridSlotsAddFromCursorOrKeyCapAt64AndLoseOneOrAllWithoutItem() throws Exception {
        start();
        run("join Alex", "op Alex", "give Alex IRON_INGOT 64", "give Alex GOLD_INGOT", "cmd Alex elevador recipe",
                "click Alex 49", "click Alex 81");
        // However much each shift click adds, the slot stops at 64.
        for (int i = 0; i < 9; i++) run("click Alex 10 shift");
        assertEquals(64, top(10).getAmount());
        run("click Alex 10 number 1", "click Alex 81");
        assertEquals(new ItemStack(Material.GOLD_INGOT), session().getIngredient(0));
        // With an empty cursor the asserts require a left click to take one item off and a right
        // click to empty the slot: 11 goes from two to one, 12 from two to empty, and 10 loses its
        // single gold ingot.
        run("click Alex 10", "click Alex 11 number 0", "click Alex 11 number 0", "click Alex 12 number 0",
                "click Alex 12 number 0", "click Alex 11", "click Alex 12 right");
        assertNull(top(10));
        assertNull(top(12));
        assertEquals(new ItemStack(Material.IRON_INGOT, 1), top(11));
        // Slot 39 clears the grid, and Alex still holds all 64 ingots after everything added
        // above.
        run("click Alex 19 number 0", "click Alex 39");
        assertFalse(session().toDefinitionCopy().hasAnyIngredient());
        assertEquals(64, held("Alex", 0).getAmount());
    }

    @Test
    void amountAndColourClampAndWrapAndOnlyRealChangesMarkDirty() throws Exception {
        start();
        // The amount does not drop below 1, clicks on empty grid slots and the clear do nothing,
        // and the colour button stays a gray pane before the result becomes an elevator; none of
        // this marks the session dirty.
        run("join Alex", "op Alex", "cmd Alex elevador recipe", "click Alex 49", "click Alex 34 shift_right",
                "click Alex 34 right", "click Alex 10", "click Alex 10 right", "click Alex 39", "click Alex 41");
        assertEquals(1, session().getResultAmount());
        assertEquals(Material.GRAY_STAINED_GLASS_PANE, top(41).getType());
        assertFalse(session().isDirty());
        run("click Alex 14", "click Alex 14");
        assertTrue(session().isShaped() && session().isDirty());

        // Seven shift clicks push the amount past the top, where it clamps at 64, so one right
        // click leaves 63.
        for (int i = 0; i < 7; i++) run("click Alex 34 shift");
        run("click Alex 34 right");
        assertEquals(63, session().getResultAmount());
        run("click Alex 32", "click Alex 41 right");
        assertEquals(Material.BLACK_CONCRETE, top(41).getType());
        // From black, two left clicks reach orange, so the colour cycle wraps from its end back to
        // its start.
        run("click Alex 41", "click Alex 41");
        assertEquals(Material.ORANGE_CONCRETE, session().getElevatorColorMaterial());
        assertEquals("Color: Orange Concrete", ChatColor.stripColor(top(41).getItemMeta().getLore().get(0)));

        run("click Alex 50", "click Alex 49");
        assertFalse(session().isDirty());
    }

    @Test
    void chatCancelAbortsRenameAndChatWithoutPendingRenamePasses() throws Exception {
        start();
        run("join Alex", "op Alex", "cmd Alex elevador recipe", "click Alex 49", "click Alex 33 right");
        List<String> out = run("chat Alex CANCEL");
        // CANCEL ends a pending rename, keeps the empty name and reopens the editor; afterwards
        // "cancel" is plain chat, broadcast as usual.
        assertEquals(List.of("[chat Alex] [Elevator] Rename cancelled.", "[open Alex] Recipe: Untitled"), out);
        assertEquals("", session().getResultName());
        assertFalse(session().isWaitingChatInput() || session().isDirty());
        assertEquals(List.of("[chat Alex] <Alex> cancel"), run("chat Alex cancel"));
    }

    @Test
    void browserShiftClickDeletesTheClickedRecipeOnly() throws Exception {
        start();
        run("join Alex", "op Alex", "give Alex STONE", "cmd Alex elevador recipe", "click Alex 49", "click Alex 33",
                "chat Alex First", "click Alex 42", "click Alex 11 number 0", "click Alex 48", "click Alex 49",
                "click Alex 33", "chat Alex Second", "click Alex 48");
        assertEquals(2, stored().getKeys(false).size());
        assertPrinted(run("click Alex 1 shift"), "[chat Alex] [Elevator] Recipe Second deleted.");
        assertEquals("First", stored().getString(stored().getKeys(false).iterator().next() + ".recipe_name"));
        assertEquals("Part: First", itemName(top(0)));
        assertEquals(1, server.recipes().keySet().stream().filter(k -> k.getKey().startsWith("admin_recipe_")).count());
        // Shift-clicking an empty browser slot deletes and prints nothing; 53 then closes the
        // browser, leaving Alex at the own crafting view.
        assertEquals(List.of(), run("click Alex 5 shift", "click Alex 53"));
        assertEquals(1, stored().getKeys(false).size());
        assertPrinted(run("inv Alex"), "[inv Alex] open \"Crafting\"");
    }

    @Test
    void langFallsBackToEnUsForMissingKeyAndUnknownLocaleAndListsReadOnlyTheResolvedFile() throws Exception {
        start();
        File de = data("lang/de_de.yml");
        YamlConfiguration yml = YamlConfiguration.loadConfiguration(de);
        yml.set("item.elevator.name", null);
        yml.set("item.elevator.lore", null);
        yml.save(de);
        run("cmd console elevador reload", "join Hans de_de", "join Zed xx_yy", "cmd console elevador give Hans 1",
                "cmd console elevador give Zed 1");
        ItemMeta hans = held("Hans", 0).getItemMeta();
        ItemMeta zed = held("Zed", 0).getItemMeta();
        assertEquals(text("en_us", "item.elevator.name"), ChatColor.stripColor(hans.getDisplayName()));
        // A missing single text falls back to en_us, but a list such as the lore is read only from
        // the file the locale resolved to. Hans, resolved to de_de, gets no lore, while Zed's
        // unknown locale resolves to en_us and gets its full lore.
        assertNull(hans.getLore());
        assertEquals(hans.getDisplayName(), zed.getDisplayName());
        assertEquals(YamlConfiguration.loadConfiguration(data("lang/en_us.yml")).getStringList("item.elevator.lore").size(),
                zed.getLore().size());
        assertEquals(text("de_de", "admin.received").replace("{amount}", "1"),
                ChatColor.stripColor(server.player("Hans").received.get(0)));
    }

    @Test
    void everyTextComesFromTheLocaleFileAndEditedFilesAreKeptAndReread() throws Exception {
        start();
        String[] files = data("lang").list();
        assertEquals(11, files.length);
        for (String file : files) {
            String loc = file.replace(".yml", ""), name = "P" + loc;
            // Each locale's player sees the received message, browser title and item name from its
            // own file.
            List<String> out = run("join " + name + " " + loc, "op " + name,
                    "cmd console elevador give " + name + " 1", "cmd " + name + " elevador recipe");
            assertPrinted(out, "[chat " + name + "] " + text(loc, "admin.received").replace("{amount}", "1"));
            assertPrinted(out, "[open " + name + "] " + text(loc, "gui.recipe_browser.title"));
            assertEquals(text(loc, "item.elevator.name"), itemName(held(name, 0)));
        }

        File de = data("lang/de_de.yml");
        YamlConfiguration yml = YamlConfiguration.loadConfiguration(de);
        yml.set("item.elevator.name", "&bLift");
        yml.save(de);
        run("cmd console elevador reload");
        // The edited de_de name survives both reload and restart instead of being overwritten, and
        // its &b arrives as the colour code.
        restart();
        run("join Hans de_de", "cmd console elevador give Hans 1");
        assertEquals("§bLift", held("Hans", 0).getItemMeta().getDisplayName());
    }

    @Test
    void elevatorItemsAreRebuiltInTheNewLanguageOnHoldOpenClickDragAndLocalePoll() throws Exception {
        start();
        // Each step changes the locale and then triggers one rebuild path: holding, opening a
        // workbench, clicking, dragging into the open inventory, and finally the poll during
        // waits.
        run("join Alex", "cmd console elevador give Alex 2", "locale Alex de_de", "hold Alex 1");
        assertEquals(text("de_de", "item.elevator.name"), itemName(held("Alex", 0)));
        run("locale Alex fr_fr", "workbench Alex");
        assertEquals(text("fr_fr", "item.elevator.name"), itemName(held("Alex", 0)));
        run("locale Alex it_it", "click Alex 10");
        assertEquals(text("it_it", "item.elevator.name"), itemName(held("Alex", 0)));
        run("click Alex 37", "locale Alex nl_nl", "drag Alex 1");
        assertEquals(text("nl_nl", "item.elevator.name"), itemName(top(1)));
        run("wait 20", "locale Alex pt_br", "wait 20");
        assertEquals(text("pt_br", "item.elevator.name"), itemName(top(1)));

        // With locale sync turned off, the item is still in en_us forty ticks after a locale
        // change.
        plugin.getConfig().set("locale_sync.enabled", false);
        plugin.saveConfig();
        restart();
        run("join Bob", "cmd console elevador give Bob 1", "locale Bob de_de", "wait 40");
        assertEquals(text("en_us", "item.elevator.name"), itemName(held("Bob", 0)));
    }
}
