/*
 * Drives a scripted test server to check which crafting grids yield an elevator or a part item,
 * and what a click on the result takes from the grid. Each test first builds its recipe data,
 * either in the shared recipes configuration or in a custom config.yml. startAtBench then writes
 * that data, starts the server and opens a workbench for Alex, whose top inventory becomes grid.
 * craft resets and refills the matrix so that the result slot shows only the new layout. Clicks on
 * raw slot 0 take that result. Config toggles go through config(), so the order is always set,
 * reload, then craft.
 */
package draratec.Elevador;

import static org.bukkit.Material.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

/** Crafting the elevator, recolor, admin recipes, exact amounts and parts crafting from config.yml. */
class CraftingJobsTest extends ServerTest {

    /**
     * Filled by recipe() and by direct set calls, and written to recipes.yml only inside
     * startAtBench, so every entry must be added before that call.
     */
    final YamlConfiguration recipes = new YamlConfiguration();
    /**
     * Assigned by startAtBench, and reassigned whenever a test reopens the workbench, because the
     * old view's inventory no longer backs the player's open window.
     */
    CraftingInventory grid;

    static ItemStack of(Material m, int n) {
        return new ItemStack(m, n);
    }

    static ItemStack of(Material m) {
        return new ItemStack(m);
    }

    /**
     * The display name makes the stack differ from a plain one of the same material; the external
     * item "core" relies on this, so a plain slime ball must not match it.
     */
    static ItemStack named(Material m, String name) {
        ItemStack it = of(m);
        ItemMeta meta = it.getItemMeta();
        meta.setDisplayName(name);
        it.setItemMeta(meta);
        return it;
    }

    /** An admin recipe in recipes.yml as RecipeStorageService.save() writes it; slotItem: slot, item, ... */
    void recipe(String id, boolean shaped, boolean exact, Object... slotItem) {
        // Keys follow "recipes.<id>.": recipe("r1", true, false, 4, gold) sets
        // recipes.r1.ingredients.4 to the gold stack. Every recipe made here gets BOOK as part
        // material and "Part <id>" as its name. slotItem is read in pairs, so an odd count
        // overruns the array on the last pair.
        String p = "recipes." + id + ".";
        recipes.set(p + "result_name", "Part " + id);
        recipes.set(p + "shaped", shaped);
        recipes.set(p + "exact_stack_amounts", exact);
        recipes.set(p + "part_result_material", "BOOK");
        for (int i = 0; i < slotItem.length; i += 2) recipes.set(p + "ingredients." + slotItem[i], slotItem[i + 1]);
    }

    /**
     * The files are saved before start(), so the plugin reads them on startup; data("") is created
     * first so the save has a folder to write into.
     */
    void startAtBench() throws Exception {
        data("").mkdirs();
        recipes.save(data("recipes.yml"));
        start();
        run("join Alex", "workbench Alex");
        grid = (CraftingInventory) alex().getOpenInventory().getTopInventory();
    }

    /** Lays the items in grid slots 0-8 (null: empty), lets the server check the grid, returns the result. */
    ItemStack craft(ItemStack... items) {
        // Clearing and ticking first makes the server recompute from an empty grid, so a result
        // left by the previous layout cannot leak into the next assertion.
        grid.setMatrix(new ItemStack[9]);
        server.tick();
        // copyOf pads to nine slots with nulls: craft(a, b) fills matrix slots 0 and 1 and leaves
        // slots 2 to 8 empty.
        grid.setMatrix(Arrays.copyOf(items, 9));
        server.tick();
        return grid.getResult();
    }

    Player alex() {
        return server.player("Alex");
    }

    ItemStack cursor() {
        return alex().getItemOnCursor();
    }

    ItemStack elevator() {
        return plugin.items.create(null, WHITE_CONCRETE, 1);
    }

    static ItemStack[] elevatorGrid() {
        return new ItemStack[] {of(IRON_INGOT), of(REDSTONE), of(IRON_INGOT), of(IRON_INGOT), of(ENDER_PEARL),
                of(IRON_INGOT), of(IRON_INGOT), of(IRON_INGOT), of(IRON_INGOT)};
    }

    /**
     * Writes config.yml and then runs the console reload command, so the change reaches the plugin
     * through the same path as an edit on disk.
     */
    void config(String path, Object value) {
        plugin.getConfig().set(path, value);
        plugin.saveConfig();
        run("cmd console elevador reload");
    }

    void assertElevator(Material colour, ItemStack item) {
        assertEquals(colour, item.getType());
        assertTrue(plugin.items.isElevatorItem(item), item + " is no elevator");
    }

    void assertPart(String id, int amount, ItemStack item) {
        assertEquals(id, plugin.partItems.getPartId(item));
        assertEquals(amount, item.getAmount());
    }

    // Crafting the elevator

    @Test
    void ironRedstoneAndPearlCraftOneElevator() throws Exception {
        startAtBench();
        // In a workbench view, raw 0 is the result, 1 to 9 are the grid and 37 is the first hotbar
        // slot. Picking up the 7 ingots and right-clicking drops one ingot into each of the seven
        // listed slots.
        run("give Alex IRON_INGOT 7", "give Alex REDSTONE", "give Alex ENDER_PEARL", "click Alex 37");
        for (int raw : new int[] {1, 3, 4, 6, 7, 8, 9}) run("click Alex " + raw + " right");
        // Redstone goes to raw 2 and the pearl to raw 5, the same layout as elevatorGrid. The
        // click on 0 takes the elevator, and every grid slot held exactly one item, so the grid
        // ends empty.
        run("click Alex 38", "click Alex 2", "click Alex 39", "click Alex 5", "click Alex 0");
        assertElevator(WHITE_CONCRETE, cursor());
        assertEquals(1, cursor().getAmount());
        assertTrue(Arrays.stream(grid.getMatrix()).allMatch(i -> i == null));
    }

    @Test
    void defaultRecipeFollowsElevatorRecipesSavedAndDeletedInTheEditorAndCraftingSwitch() throws Exception {
        // An admin recipe with result_type ELEVATOR takes over: while it exists the default iron
        // grid gives nothing and the diamond alone gives a lime elevator.
        recipe("e", false, false, 0, of(DIAMOND));
        recipes.set("recipes.e.result_type", "ELEVATOR");
        recipes.set("recipes.e.elevator_color_material", "LIME_CONCRETE");
        startAtBench();
        assertNull(craft(elevatorGrid()));
        assertElevator(LIME_CONCRETE, craft(null, null, null, null, of(DIAMOND)));

        // Per the test name, the editor action removes the saved elevator recipe. After the bench
        // is reopened and grid refreshed, the default recipe crafts a white elevator again.
        run("op Alex", "cmd Alex elevador recipe", "click Alex 0 shift", "workbench Alex");
        grid = (CraftingInventory) alex().getOpenInventory().getTopInventory();
        assertElevator(WHITE_CONCRETE, craft(elevatorGrid()));
        // Per the test name, these editor clicks, made with stone in the hotbar, save another
        // elevator recipe. Afterwards the default elevator_block key is no longer registered.
        run("give Alex STONE", "cmd Alex elevador recipe", "click Alex 49", "click Alex 32", "click Alex 11 number 0",
                "click Alex 48");
        assertFalse(server.recipes().containsKey(new NamespacedKey(plugin, "elevator_block")));

        // With crafting off, the default grid gives nothing and the default key stays
        // unregistered.
        config("crafting.enabled", false);
        assertNull(craft(elevatorGrid()));
        assertFalse(server.recipes().containsKey(new NamespacedKey(plugin, "elevator_block")));
    }

    // Recolor

    @Test
    void elevatorAndDyeCraftElevatorOfDyeColour() throws Exception {
        startAtBench();
        // The elevator goes to raw 1 and the red dye to raw 2. The result takes its colour from
        // the dye, so a white elevator becomes red concrete.
        run("cmd console elevador give Alex 1", "click Alex 37", "click Alex 1");
        run("give Alex RED_DYE", "click Alex 37", "click Alex 2", "click Alex 0");
        assertElevator(RED_CONCRETE, cursor());
        assertEquals(1, cursor().getAmount());
    }

    @Test
    void recolorNeedsOneElevatorAndOneDyeAndCanBeOff() throws Exception {
        startAtBench();
        // Recolor needs exactly one elevator item and one dye: two elevators, two dyes, plain
        // concrete or a non-dye all give nothing.
        assertNull(craft(elevator(), elevator(), of(RED_DYE)));
        assertNull(craft(elevator(), of(RED_DYE), of(BLUE_DYE)));
        assertNull(craft(of(WHITE_CONCRETE), of(RED_DYE)));
        assertNull(craft(elevator(), of(STONE)));

        config("crafting.recolor_enabled", false);
        assertNull(craft(elevator(), of(RED_DYE)));
    }

    // Admin recipes

    void adminRecipes() {
        // r1 is shaped with gold at slot 4 and two diamonds at slot 8, a diagonal box. It is not
        // exact, so one diamond is enough.
        recipe("r1", true, false, 4, of(GOLD_INGOT), 8, of(DIAMOND, 2));
        recipe("s1", false, false, 0, of(EMERALD), 1, of(COAL));
    }

    @Test
    void savedShapedRecipeCraftsItsPartAnywhereItsBoxFits() throws Exception {
        adminRecipes();
        startAtBench();
        // The same diagonal box shifted up one row, gold at 1 and diamond at 5, still matches.
        assertPart("r1", 1, craft(null, of(GOLD_INGOT), null, null, null, of(DIAMOND)));
        craft(of(GOLD_INGOT), null, null, null, of(DIAMOND));
        run("click Alex 0");
        assertPart("r1", 1, cursor());
        assertEquals(BOOK, cursor().getType());
        assertEquals("Part r1", cursor().getItemMeta().getDisplayName());
    }

    @Test
    void adminRecipesFollowEditsDeletesAndCraftingSwitch() throws Exception {
        adminRecipes();
        startAtBench();
        // s1 is shapeless, so coal at slot 2 and emerald at slot 8 match though they were saved at
        // slots 1 and 0.
        assertPart("s1", 1, craft(null, null, of(COAL), null, null, null, null, null, of(EMERALD)));

        ElevatorRecipeDefinition def = plugin.getRecipeStorage().getById("s1");
        def.setIngredient(1, of(STICK));
        plugin.getRecipeStorage().upsert(def);
        // The edit goes through the storage and then reloadAdminRecipes; after that the old coal
        // ingredient no longer matches and the stick does.
        plugin.getRecipeRegistry().reloadAdminRecipes();
        assertNull(craft(of(COAL), of(EMERALD)));
        assertPart("s1", 1, craft(of(STICK), of(EMERALD)));

        plugin.getRecipeStorage().delete("s1");
        run("cmd console elevador reload");
        assertNull(craft(of(STICK), of(EMERALD)));

        config("crafting.enabled", false);
        assertNull(craft(of(GOLD_INGOT), null, null, null, of(DIAMOND)));
    }

    // Exact amounts

    void exactRecipes() {
        // x1 is shaped and exact, needing 2 diamonds and 3 gold. x2 is shapeless and exact,
        // needing two separate emerald stacks of 1 and 16.
        recipe("x1", true, true, 0, of(DIAMOND, 2), 1, of(GOLD_INGOT, 3));
        recipe("x2", false, true, 0, of(EMERALD, 1), 1, of(EMERALD, 16));
    }

    @Test
    void exactRecipeTakesItsAmountsOnClick() throws Exception {
        exactRecipes();
        startAtBench();
        // 5 diamonds and 3 gold match. The click takes exactly 2 and 3, leaving 3 diamonds in slot
        // 0 and slot 1 empty. Three diamonds alone match nothing, so the result slot clears.
        assertPart("x1", 1, craft(of(DIAMOND, 5), of(GOLD_INGOT, 3)));
        run("click Alex 0");
        assertPart("x1", 1, cursor());
        assertEquals(of(DIAMOND, 3), grid.getMatrix()[0]);
        assertNull(grid.getMatrix()[1]);
        assertNull(grid.getResult());
    }

    @Test
    void exactMatchesAtOffsetGreedilyAndNotBelowAmount() throws Exception {
        exactRecipes();
        startAtBench();
        // The box matches at the bottom-right offset, slots 7 and 8, but 1 diamond is below the
        // required 2.
        assertPart("x1", 1, craft(null, null, null, null, null, null, null, of(DIAMOND, 2), of(GOLD_INGOT, 3)));
        assertNull(craft(of(DIAMOND, 1), of(GOLD_INGOT, 3)));

        // Stacks of 16 and 4 match. Greedily, the 16-stack fills the 16 need and the 4-stack the 1
        // need, so after the click slot 0 is empty and slot 1 holds 4 minus 1, which is 3.
        assertPart("x2", 1, craft(of(EMERALD, 16), of(EMERALD, 4)));
        run("click Alex 0");
        assertEquals(Arrays.asList(null, of(EMERALD, 3)), Arrays.asList(grid.getMatrix()).subList(0, 2));
    }

    @Test
    void exactCraftGivesNothingWhenTheWholeResultDoesNotFitCursorOrInventory() throws Exception {
        // The result_amount of 2 makes each craft give two lenses. A stick on the cursor cannot
        // take them, so the click changes nothing and the grid keeps its items.
        recipe("lens", true, true, 0, of(DIAMOND, 3), 1, of(SAND, 4));
        recipes.set("recipes.lens.result_amount", 2);
        startAtBench();
        List<ItemStack> lensGrid = List.of(of(DIAMOND, 3), of(SAND, 4));
        // Cloned so later changes to the grid or result slot cannot alter the saved stack.
        ItemStack lenses = craft(lensGrid.toArray(ItemStack[]::new)).clone();
        alex().setItemOnCursor(of(STICK));
        run("click Alex 0");
        assertEquals(of(STICK), cursor());
        assertEquals(lensGrid, Arrays.asList(grid.getMatrix()).subList(0, 2));

        alex().setItemOnCursor(null);
        lenses.setAmount(63);
        // 2240 stone is 35 stacks of 64, and a 63-lens stack fills the 36th slot. Only 1 more lens
        // fits, but 2 are made, so the shift-click takes nothing.
        run("give Alex STONE 2240");
        alex().getInventory().addItem(lenses.clone());
        run("click Alex 0 shift");
        assertEquals(lensGrid, Arrays.asList(grid.getMatrix()).subList(0, 2));
        assertTrue(Arrays.asList(alex().getInventory().getContents()).contains(lenses));
    }

    // Parts crafting from config.yml

    void partsConfig() throws Exception {
        // Keeps the shipped config.yml up to its parts_crafting section and appends custom
        // recipes. They use the mat:, material: and ext: tokens, elevator, part:r1 and bare
        // material names, plus one unknown token, "nonsense".
        String shipped = Files.readString(new File("src/main/resources/config.yml").toPath());
        data("").mkdirs();
        Files.writeString(data("config.yml").toPath(), shipped.substring(0, shipped.indexOf("parts_crafting:")) + """
                parts_crafting:
                  enabled: true
                  recipes:
                    gear: {type: shaped, shape: [IRI, ' E ', III], result: {type: part, id: r1, amount: 2},
                      key: {I: 'mat:IRON_INGOT', R: 'material:REDSTONE', E: 'ext:core'}}
                    lime: {ingredients: [elevator, 'part:r1', LIME_DYE], result: {type: elevator, color: LIME_CONCRETE}}
                    bad: {ingredients: [GOLD_BLOCK, nonsense], result: {id: b}}
                    pair: {ingredients: ['mat:WHITE_CONCRETE', elevator], result: {id: p}}
                """);
        YamlConfiguration cfg = YamlConfiguration.loadConfiguration(data("config.yml"));
        // The external item is stored through YamlConfiguration, so the named stack is saved as a
        // serialized item under the key core.
        cfg.set("parts_crafting.external_items.core", named(SLIME_BALL, "Core"));
        cfg.save(data("config.yml"));
    }

    /**
     * The layout of shape IRI, ' E ', III row by row, with core in the centre slot 4.
     */
    static ItemStack[] gearGrid(ItemStack core) {
        return new ItemStack[] {of(IRON_INGOT), of(REDSTONE), of(IRON_INGOT), null, core, null,
                of(IRON_INGOT), of(IRON_INGOT), of(IRON_INGOT)};
    }

    @Test
    void configPartsRecipeShowsItsResult() throws Exception {
        partsConfig();
        startAtBench();
        assertPart("r1", 2, craft(gearGrid(named(SLIME_BALL, "Core"))));
    }

    @Test
    void partsTokensAndShapedOrShapelessMatching() throws Exception {
        partsConfig();
        startAtBench();
        // A plain slime ball does not satisfy ext:core, and an extra stone in an empty cell of the
        // shape breaks the shaped match.
        assertNull(craft(gearGrid(of(SLIME_BALL))));
        ItemStack[] extra = gearGrid(named(SLIME_BALL, "Core"));
        extra[3] = of(STONE);
        assertNull(craft(extra));

        ItemStack part = craft(gearGrid(named(SLIME_BALL, "Core")));
        // The lime recipe is shapeless: dye, part r1 and an elevator item in any slots give a lime
        // elevator. Plain white concrete, paper or an extra stone give nothing.
        assertElevator(LIME_CONCRETE, craft(of(LIME_DYE), null, part.clone(), null, elevator()));
        assertNull(craft(of(LIME_DYE), part.clone(), of(WHITE_CONCRETE)));
        assertNull(craft(of(LIME_DYE), of(PAPER), elevator()));
        assertNull(craft(of(LIME_DYE), part.clone(), elevator(), of(STONE)));
        // The recipe with the unknown token still loads, with only its gold block, and a result
        // with no type yields part b with amount 1.
        assertPart("b", 1, craft(null, of(GOLD_BLOCK)));
        // The elevator item is itself white concrete, yet the recipe needs it in addition to a
        // separate white concrete stack.
        assertPart("p", 1, craft(elevator(), of(WHITE_CONCRETE)));

        config("parts_crafting.enabled", false);
        assertNull(craft(gearGrid(named(SLIME_BALL, "Core"))));
    }

    @Test
    void externalItemsAreSetAndRemovedInConfig() throws Exception {
        partsConfig();
        startAtBench();
        // The item is stored under the lowercase key gem, so getExternalItem("gem") finds the
        // "Gem" entry, and the write goes to config.yml on disk.
        assertTrue(plugin.partsCrafting.setExternalItem("Gem", named(DIAMOND, "Gem")));
        assertEquals(named(DIAMOND, "Gem"), plugin.partsCrafting.getExternalItem("gem"));
        assertEquals(named(DIAMOND, "Gem"), YamlConfiguration.loadConfiguration(data("config.yml"))
                .getItemStack("parts_crafting.external_items.gem"));

        // Removing core makes the gear grid fail at once and deletes the key from the file.
        assertTrue(plugin.partsCrafting.removeExternalItem("core"));
        assertNull(craft(gearGrid(named(SLIME_BALL, "Core"))));
        assertFalse(YamlConfiguration.loadConfiguration(data("config.yml")).contains("parts_crafting.external_items.core"));
    }
}
