/*
 * Checks the plug-in's lifecycle and commands, each test on a fresh server. Enabling writes the
 * config, elevator and recipe files plus eleven language files and registers the elevator block
 * and recolor recipes, while disabling writes elevators and permitted players back. Help shows
 * admin lines only to operators and in the player's language, and tab completion filters by prefix
 * and permission.
 */
package draratec.Elevador;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;

import org.bukkit.NamespacedKey;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

/** Start and stop, help and tab completion. */
class StartTest extends ServerTest {

    @Test
    void startWritesDataRegistersRecipesAndStopSaves() throws Exception {
        start();
        assertTrue(server.output().contains("[Elevador] Elevador 1.2 Enabled."));
        assertTrue(data("config.yml").isFile() && data("elevators.yml").isFile() && data("recipes.yml").isFile());
        assertEquals(11, data("lang").list().length);
        assertNotNull(server.recipes().get(new NamespacedKey(plugin, "elevator_block")));
        assertNotNull(server.recipes().get(plugin.getRecolorRecipeKey()));

        run("join Alex", "cmd console elevador permit Alex");
        run("setblock 3 64 3 RED_CONCRETE");
        plugin.addElevator(new Location(Bukkit.getWorld("world"), 3, 64, 3), null);
        // Deleting the file before stopping shows that disabling writes elevators.yml anew.
        data("elevators.yml").delete();
        server.stop();
        assertTrue(server.output().contains("[Elevador] Elevador 1.3.0 Disabled."));
        server = null;
        assertTrue(YamlConfiguration.loadConfiguration(data("elevators.yml")).contains("elevators-data.world,3,64,3"));
        assertEquals(List.of(offlineUuid("Alex")),
                YamlConfiguration.loadConfiguration(data("config.yml")).getStringList("permitted"));
    }

    /**
     * Name-based UUID of "OfflinePlayer:" plus the name; the permitted list must hold this id, not
     * the name.
     */
    static String offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString();
    }

    @Test
    void helpShowsAdminLinesOnlyToAdminsInTheirLanguage() throws Exception {
        start();
        List<String> player = run("join Alex es_mx", "cmd Alex elevador");
        assertTrue(player.stream().anyMatch(l -> l.startsWith("[chat Alex]") && l.contains("/elevador add")));
        assertFalse(player.stream().anyMatch(l -> l.contains("/elevador give")));
        // An es_mx player must not get the en_us wording of the add line.
        assertFalse(player.contains("[chat Alex] /elevador add <player> - Add a friend to your elevator"));

        List<String> admin = run("op Alex", "cmd Alex elevador");
        assertTrue(admin.stream().anyMatch(l -> l.contains("/elevador give")));
        List<String> unknown = run("cmd Alex elevador nothing");
        assertEquals(1, unknown.size());
        // An unknown subcommand answers with one line, the same as the first help line.
        assertEquals(player.get(0), unknown.get(0));
    }

    @Test
    void tabCompletesSubcommandsByPermissionAndLeavesNamesToServer() throws Exception {
        start();
        run("join Alex", "join Bob");
        assertEquals(List.of("[tab] add, list, lock, remove, unlock"), run("tab Alex elevador"));
        assertEquals(List.of("[tab] lock"), run("tab Alex elevador loc"));
        run("op Alex");
        assertEquals(List.of("[tab] recipe, reload, remove, revoke"), run("tab Alex elevador re"));
        // A player name after give is completed from online players.
        assertEquals(List.of("[tab] Bob"), run("tab Alex elevador give B"));
    }
}
