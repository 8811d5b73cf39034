/*
 * Runs whole-server scenarios for placed elevator blocks through scripted commands and compares
 * the printed chat, action bar, sound, teleport and drop lines. The scenarios cover giving,
 * placing with an owner, riding up or down a column, locks and friends, global permits, cooldowns,
 * breaking and reload. They also cover how elevators.yml and config.yml carry data across restarts
 * and from older layouts. Every elevator sits in column 0,0. A ride to the block at y arrives at
 * 0.5 y+1 0.5, one block above it and centred. Some tests call the plugin's access and cooldown
 * methods directly instead of commands.
 */
package draratec.Elevador;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.junit.jupiter.api.Test;

/** Give, place, rides up and down, locks and friends, global permit, cooldown, break, reload and persistence. */
class ElevatorJobsTest extends ServerTest {

    /**
     * The default English lore as the inv command prints it; a Spanish player sees a translated
     * one.
     */
    static final String LORE = "lore[Jump to go up. | Sneak to go down. | Stack them in a column to link floors.]";

    Location at(int y) {
        return new Location(Bukkit.getWorld("world"), 0, y, 0);
    }

    UUID id(String name) {
        return server.player(name).getUniqueId();
    }

    /** Alex gets elevator items from the console and places them in column 0,0. */
    void elevators(int... ys) {
        // All items are given in one command before placing, so the count equals the number of
        // heights.
        run("cmd console elevador give Alex " + ys.length);
        for (int y : ys) run("place Alex 0 " + y + " 0");
    }

    YamlConfiguration yml(String name) {
        return YamlConfiguration.loadConfiguration(data(name));
    }

    @Test
    void giveFillsInventoryWithItemsInTheTargetsLanguage() throws Exception {
        start();
        List<String> out = run("join Alex es_mx", "cmd console elevador give Alex 3", "cmd console elevador give Alex",
                "inv Alex");
        // The console reply uses English and the player's uses es_mx. give without an amount gives
        // 10, so 3 plus 10 makes a stack of 13.
        assertPrinted(out, "[chat console] [Elevator] Gave 3 elevator(s) to Alex.");
        assertPrinted(out, "[chat Alex] [Elevador] Recibiste 10 elevador(es).");
        assertPrinted(out, "[inv Alex] 0 WHITE_CONCRETE x13 \"Elevador\" lore[Salta para subir. | Agáchate para bajar."
                + " | Ponlos en columna para conectar pisos.] elevador:elevador_key=1");
    }

    @Test
    void giveRejectsBadInputAndDropsWhatDoesNotFit() throws Exception {
        start();
        // 2304 stone is 36 stacks of 64 and fills all storage, so both elevators given next are
        // dropped at Alex's feet.
        run("join Alex", "join Bob", "give Alex STONE 2304");
        assertEquals(List.of("[chat console] [Elevator] The amount must be between 1 and 64.",
                "[chat console] [Elevator] The amount must be between 1 and 64.",
                "[chat console] [Elevator] That is not a valid amount.",
                "[chat console] [Elevator] That player must be online.",
                "[chat Bob] [Elevator] You don't have permission to do that."),
                run("cmd console elevador give Alex 0", "cmd console elevador give Alex 65",
                        "cmd console elevador give Alex abc", "cmd console elevador give Zed 1",
                        "cmd Bob elevador give Alex 1"));
        assertEquals(List.of("[drop] world 0.5 64.0 0.5 WHITE_CONCRETE 2",
                "[chat console] [Elevator] Gave 2 elevator(s) to Alex; their inventory was full, so some were dropped.",
                "[chat Alex] [Elevator] You received 2 elevator(s)."), run("cmd console elevador give Alex 2"));
    }

    @Test
    void placingAnElevatorItemRegistersItWithItsOwner() throws Exception {
        start();
        run("join Alex", "cmd console elevador give Alex 1");
        // Placement registers the owner under the key world,0,63,0 in elevators.yml. Plain white
        // concrete placed at 70 is not registered, so only the keyed item counts.
        assertEquals(List.of("[actionbar Alex] Elevator placed"), run("place Alex 0 63 0"));
        assertEquals(id("Alex"), plugin.getElevatorOwner(at(63)));
        assertEquals(id("Alex").toString(), yml("elevators.yml").getString("elevators-data.world,0,63,0.owner"));
        run("give Alex WHITE_CONCRETE 1", "place Alex 0 70 0");
        assertEquals(Set.of(at(63)), plugin.getElevators());
    }

    @Test
    void jumpRidesToTheNearestElevatorAboveWithTwoFreeBlocks() throws Exception {
        start();
        run("join Alex", "join Bob");
        // Elevators stand at 63, 70 and 80. Stone at 72 leaves no head room above 70, so the ride
        // skips to 80, while a vine at 81 still counts as free. The unknown sound name falls back
        // to the dragon flap. Bob hears it at 0.5 and Alex at the self volume of 0.9.
        elevators(63, 70, 80);
        plugin.getConfig().set("visuals.platform_particles.enabled", true);
        plugin.getConfig().set("sound.ascend", "NO_SUCH_SOUND");
        plugin.getConfig().set("sound.self_volume", 0.9);
        // 70 has no room for a head, so the ride goes on to 80; a vine leaves room
        assertEquals(List.of("[sound Bob] ENTITY_ENDER_DRAGON_FLAP 0.5 1.0",
                "[sound Alex] ENTITY_ENDER_DRAGON_FLAP 0.9 1.0",
                "[actionbar Alex] Going up ▲1 2 3",
                "[teleport Alex] world 0.5 81.0 0.5",
                "[sound Alex] ENTITY_ENDER_DRAGON_FLAP 0.9 1.0",
                "[particles] DUST 76", "[particles] BLOCK 56"),
                run("setblock 0 72 0 STONE", "setblock 0 81 0 VINE", "jump Alex"));
        List<String> received = server.player("Alex").received;
        // The raw message shows floor 3 of three in a different colour code from floors 1 and 2.
        assertTrue(received.get(received.size() - 1).endsWith("§aGoing up §a▲§71 §72 §a3"));
        assertEquals(List.of("[actionbar Alex] No elevator above"), run("jump Alex"));
    }

    @Test
    void sneakRidesDownWithinSearchRange() throws Exception {
        start();
        run("join Alex");
        elevators(63, 70, 80);
        // From the top elevator, sneak rides 80 down to 70 and keeps yaw 90. With search-range 5,
        // the next elevator at 63 is 7 blocks down and out of range.
        server.player("Alex").teleport(new Location(Bukkit.getWorld("world"), 0.5, 81, 0.5, 90, 10));
        List<String> out = run("sneak Alex");
        assertPrinted(out, "[teleport Alex] world 0.5 71.0 0.5");
        assertEquals(90f, server.player("Alex").getLocation().getYaw());
        assertPrinted(out, "[sound Alex] BLOCK_AMETHYST_CLUSTER_FALL 0.5 1.0");
        assertPrinted(out, "[actionbar Alex] Going down ▼1 2 3");
        plugin.getConfig().set("search-range", 5);
        assertEquals(List.of("[actionbar Alex] No elevator below"), run("sneak Alex"));
    }

    @Test
    void ownerLocksTheElevatorAndKeepsItsFriends() throws Exception {
        start();
        run("join Alex", "join Bob", "join Carl");
        elevators(63, 70);
        assertEquals(List.of("[chat Alex] [Elevator] Elevator locked: only you and your friends can ride it.",
                "[chat Alex] [Elevator] This elevator has no friends yet.",
                "[chat Alex] [Elevator] Bob can now use this elevator.",
                "[chat Alex] [Elevator] Bob is already on the list.",
                "[chat Alex] [Elevator] Friends of this elevator:", "[chat Alex]  - Bob"),
                run("cmd Alex elevador lock", "cmd Alex elevador list", "cmd Alex elevador add Bob",
                        "cmd Alex elevador add Bob", "cmd Alex elevador list"));
        assertEquals(List.of("[actionbar Carl] This elevator is locked"), run("jump Carl"));
        assertPrinted(run("jump Bob"), "[teleport Bob] world 0.5 71.0 0.5");
        // Bob at 5.5 64 5.5 stands on no elevator. The add and lock commands give different
        // replies there, and after unlock and removal the elevator ends unlocked with no friends.
        assertEquals(List.of("[chat Alex] [Elevator] Bob was removed from the list.",
                "[chat Alex] [Elevator] Bob is not on the list.",
                "[chat Alex] [Elevator] Usage: /elevador remove <player>",
                "[chat Alex] [Elevator] Elevator unlocked: anyone with permission can ride it.",
                "[chat Carl] [Elevator] Only the owner can change this elevator.",
                "[chat Carl] [Elevator] Only the owner can see this elevator's friends.",
                "[chat console] [Elevator] Only players can use this command.",
                "[chat Bob] [Elevator] Stand on your own elevator first.",
                "[chat Bob] [Elevator] Stand on an elevator first."),
                run("cmd Alex elevador remove Bob", "cmd Alex elevador remove Bob", "cmd Alex elevador remove",
                        "cmd Alex elevador unlock", "cmd Carl elevador add Bob", "cmd Carl elevador list",
                        "cmd console elevador lock", "tp Bob 5.5 64 5.5", "cmd Bob elevador add Carl",
                        "cmd Bob elevador lock"));
        assertFalse(plugin.isLocked(at(63)));
        assertEquals(Set.of(), plugin.getElevatorFriends(at(63)));
    }

    @Test
    void permitLetsAPlayerRideEveryElevatorUntilRevoked() throws Exception {
        start();
        // Without elevador.use Bob is refused. permit stores his UUID in the permitted list of
        // config.yml, and revoke empties that list again.
        run("join Alex", "join Bob", "perm Bob elevador.use false");
        elevators(63, 70);
        assertEquals(List.of("[actionbar Bob] You can't use this elevator"), run("jump Bob"));
        List<String> out = run("cmd console elevador permit Bob", "jump Bob");
        assertPrinted(out, "[chat console] [Elevator] Bob can now use every elevator.");
        assertPrinted(out, "[chat Bob] [Elevator] You can now use every elevator.");
        assertPrinted(out, "[teleport Bob] world 0.5 71.0 0.5");
        assertEquals(List.of(id("Bob").toString()), yml("config.yml").getStringList("permitted"));
        assertEquals(List.of("[chat console] [Elevator] Bob no longer has access to every elevator.",
                "[chat Bob] [Elevator] Your access to every elevator was revoked.",
                "[actionbar Bob] You can't use this elevator",
                "[chat Bob] [Elevator] You don't have permission to do that."),
                run("cmd console elevador revoke Bob", "sneak Bob", "cmd Bob elevador permit Bob"));
        assertEquals(List.of(), yml("config.yml").getStringList("permitted"));
    }

    @Test
    void cooldownRefusesASecondRideButNotAfterARideWithNoDestination() throws Exception {
        start();
        // 200 ticks is 10 s at 20 ticks per second. A sneak with no elevator below starts no
        // cooldown, so the jump still rides, and only the next sneak is refused until the bypass
        // permission is granted.
        plugin.getConfig().set("cooldowns.default_ticks", 200);
        plugin.getConfig().set("cooldowns.display_decimals", 0);
        run("join Alex");
        elevators(63, 70);
        List<String> out = run("sneak Alex", "jump Alex");
        assertPrinted(out, "[actionbar Alex] No elevator below");
        assertPrinted(out, "[teleport Alex] world 0.5 71.0 0.5");
        assertEquals(List.of("[actionbar Alex] Wait 10s"), run("sneak Alex"));
        assertPrinted(run("perm Alex elevador.cooldown.bypass true", "sneak Alex"), "[teleport Alex] world 0.5 64.0 0.5");
    }

    @Test
    void ownerBreaksAnElevatorAndGetsOneOfItsColourBack() throws Exception {
        start();
        run("join Alex", "join Bob");
        elevators(63, 70);
        // The broken item takes the block's current colour, red after setblock, not the colour it
        // was placed with. 2240 stone then fills the 35 slots left beside it, so the next item is
        // dropped above the block.
        assertEquals(List.of("[actionbar Bob] Only the owner can break this elevator", "[block] WHITE_CONCRETE"),
                run("break Bob 0 63 0", "block 0 63 0"));
        assertEquals(List.of("[actionbar Alex] Elevator removed",
                "[inv Alex] 0 RED_CONCRETE x1 \"Elevator\" " + LORE + " elevador:elevador_key=1",
                "[inv Alex] open \"Crafting\"", "[block] AIR"),
                run("setblock 0 63 0 RED_CONCRETE", "break Alex 0 63 0", "inv Alex", "block 0 63 0"));
        assertEquals(Set.of(at(70)), plugin.getElevators());
        run("give Alex STONE 2240");
        assertEquals(List.of("[actionbar Alex] Elevator removed", "[drop] world 0.5 70.5 0.5 WHITE_CONCRETE 1"),
                run("break Alex 0 70 0"));
    }

    /** Another plug-in that protects every block, at the usual priority. */
    public static class Protection implements Listener {
        @EventHandler
        public void onBreak(BlockBreakEvent event) {
            event.setCancelled(true);
        }

        @EventHandler
        public void onPlace(BlockPlaceEvent event) {
            event.setCancelled(true);
        }
    }

    @Test
    void placeAndBreakThatAnotherPlugInCancelsLeaveElevatorsAsTheyWere() throws Exception {
        start();
        run("join Alex");
        elevators(63);
        server.registerEvents(new Protection(), plugin);
        run("cmd console elevador give Alex 1");
        assertEquals(List.of("[block] WHITE_CONCRETE", "[block] AIR",
                "[inv Alex] 0 WHITE_CONCRETE x1 \"Elevator\" " + LORE + " elevador:elevador_key=1"),
                run("break Alex 0 63 0", "block 0 63 0", "place Alex 0 70 0", "block 0 70 0", "inv Alex").subList(0, 3));
        assertEquals(Set.of(at(63)), plugin.getElevators());
    }

    @Test
    void reloadRereadsConfigLanguagesAndElevators() throws Exception {
        start();
        run("join Alex");
        elevators(63, 70);
        // config.yml is overwritten with crafting disabled and one language line is edited on
        // disk, so only a reload can show either change.
        Files.writeString(data("config.yml").toPath(), "crafting:\n  enabled: false\n");
        Files.writeString(data("lang/en_us.yml").toPath(), Files.readString(data("lang/en_us.yml").toPath())
                .replace("Config, languages and recipes reloaded.", "Reread."));
        assertEquals(List.of("[chat Alex] [Elevator] You don't have permission to do that."),
                run("cmd Alex elevador reload"));
        // Stone now replaces the elevator at 70, and after the reload the registry holds only 63,
        // so reload checks stored elevators against the world.
        assertPrinted(run("setblock 0 70 0 STONE", "cmd console elevador reload"), "[chat console] [Elevator] Reread.");
        assertNull(server.recipes().get(new NamespacedKey(plugin, "elevator_block")));
        assertEquals(Set.of(at(63)), plugin.getElevators());
    }

    @Test
    void elevatorsKeepOwnerLockAndFriendsAcrossARestart() throws Exception {
        start();
        run("join Alex");
        elevators(63, 70);
        run("cmd Alex elevador lock", "cmd Alex elevador add Bob");
        restart();
        run("join Bob", "join Carl");
        assertEquals(Set.of(at(63), at(70)), plugin.getElevators());
        // Owners are stored by UUID, compared here with the offline-mode UUID of Alex after the
        // restart.
        assertEquals(StartTest.offlineUuid("Alex"), plugin.getElevatorOwner(at(63)).toString());
        assertEquals(List.of("[actionbar Carl] This elevator is locked"), run("jump Carl"));
        assertPrinted(run("jump Bob"), "[teleport Bob] world 0.5 71.0 0.5");
        plugin.addFriend(at(63), id("Carl"));
        assertPrinted(run("jump Carl"), "[teleport Carl] world 0.5 71.0 0.5");
    }

    @Test
    void elevatorsOfAWorldNotLoadedStayInElevatorsYmlThroughSaves() throws Exception {
        // The entry sits in a world that is never loaded: it stays out of getElevators but remains
        // in the file through each save.
        String bob = StartTest.offlineUuid("Bob");
        data("").mkdirs();
        Files.writeString(data("elevators.yml").toPath(),
                "elevators-data:\n  nether,5,40,5:\n    owner: " + bob + "\n    locked: true\n");
        start();
        run("join Alex");
        elevators(63);
        assertEquals(Set.of(at(63)), plugin.getElevators());
        assertEquals(bob, yml("elevators.yml").getString("elevators-data.nether,5,40,5.owner"));
        assertTrue(yml("elevators.yml").getBoolean("elevators-data.nether,5,40,5.locked"));

        server.stop();
        // The older list layout is rewritten on the next save into elevators-data, keeping the
        // unloaded nether entry beside both world entries.
        Files.writeString(data("elevators.yml").toPath(), "elevators:\n- nether,5,40,5\n- world,0,63,0\n");
        start();
        run("join Alex");
        elevators(70);
        assertEquals(Set.of("nether,5,40,5", "world,0,63,0", "world,0,70,0"),
                yml("elevators.yml").getConfigurationSection("elevators-data").getKeys(false));
    }

    @Test
    void legacyElevatorDataInConfigMovesToElevatorsYml() throws Exception {
        start();
        run("setblock 0 63 0 WHITE_CONCRETE", "setblock 0 70 0 LIME_CONCRETE");
        String alex = StartTest.offlineUuid("Alex");
        String bob = StartTest.offlineUuid("Bob");
        // The older config holds owner, locked and a permitted list, which become the elevator's
        // friends. Only 63 loads: 64 has no block and the nether world is not loaded.
        legacy("elevators-data:\n  world,0,63,0:\n    owner: " + alex + "\n    locked: true\n    permitted: [" + bob
                + "]\n  world,0,64,0: {}\n  nether,0,70,0: {}\n");
        assertEquals(alex, yml("elevators.yml").getString("elevators-data.world,0,63,0.owner"));
        assertEquals(Set.of(at(63)), plugin.getElevators());
        assertTrue(plugin.isLocked(at(63)));
        assertEquals(Set.of(UUID.fromString(bob)), plugin.getElevatorFriends(at(63)));

        // In the list layout only 70, which has a block, becomes an elevator, with no owner, while
        // elevators.yml keeps the list exactly as given.
        legacy("elevators:\n- world,0,70,0\n- world,0,71,0\n");
        assertEquals(List.of("world,0,70,0", "world,0,71,0"), yml("elevators.yml").getStringList("elevators"));
        assertEquals(Set.of(at(70)), plugin.getElevators());
        assertNull(plugin.getElevatorOwner(at(70)));
    }

    /** Restarts on the same world with this config.yml left by an older version and no elevators.yml. */
    void legacy(String config) throws Exception {
        server.stop();
        data("elevators.yml").delete();
        Files.writeString(data("config.yml").toPath(), config);
        start();
    }

    @Test
    void useBreakAndManageFollowOwnerLockFriendsAndPermissions() throws Exception {
        start();
        run("join Alex", "join Bob");
        Player alex = server.player("Alex");
        Player bob = server.player("Bob");
        Location own = at(63);
        Location none = at(70);
        plugin.addElevator(own, alex.getUniqueId());
        plugin.addElevator(none, null);
        assertTrue(plugin.canUseElevator(bob, own));
        plugin.setLocked(own, true);
        assertFalse(plugin.canUseElevator(bob, own));
        assertTrue(plugin.canUseElevator(alex, own));
        plugin.addFriend(own, bob.getUniqueId());
        assertTrue(plugin.canUseElevator(bob, own));
        run("perm Bob elevador.use false");
        assertFalse(plugin.canUseElevator(bob, own));
        assertFalse(plugin.canUseElevator(bob, none));

        // The owner may break and manage his own elevator. Nobody without bypass may break or
        // manage the unowned one.
        assertEquals(List.of(true, false, false, true, false),
                List.of(plugin.canBreakElevator(alex, own), plugin.canBreakElevator(bob, own),
                        plugin.canBreakElevator(alex, none), plugin.canManageElevator(alex, own),
                        plugin.canManageElevator(alex, none)));
        // Without elevador.break.own and elevador.manage the owner loses both rights.
        // elevador.bypass lets Bob break the unowned one, manage Alex's and ride despite
        // elevador.use being false.
        run("perm Alex elevador.break.own false", "perm Alex elevador.manage false", "perm Bob elevador.bypass true");
        assertEquals(List.of(false, false, true, true, true),
                List.of(plugin.canBreakElevator(alex, own), plugin.canManageElevator(alex, own),
                        plugin.canBreakElevator(bob, none), plugin.canManageElevator(bob, own),
                        plugin.canUseElevator(bob, none)));
    }

    @Test
    void cooldownTicksComeFromTheDefaultOrTheShortestHeldPermission() throws Exception {
        start();
        run("join Alex");
        Player alex = server.player("Alex");
        var cfg = plugin.getConfig();
        // A negative default reads as 0. A held permission's value then wins even when larger, 40
        // over the default, and among held ones the smallest wins.
        cfg.set("cooldowns.default_ticks", -5);
        assertEquals(0, plugin.resolveUseCooldownTicks(alex));
        cfg.set("cooldowns.by_permission.elevador.vip", 40);
        cfg.set("cooldowns.by_permission.elevador.mvp", 20);
        cfg.set("cooldowns.by_permission.elevador.free", 0);
        run("perm Alex elevador.vip true");
        assertEquals(40, plugin.resolveUseCooldownTicks(alex));
        cfg.set("cooldowns.default_ticks", 60);
        assertEquals(40, plugin.resolveUseCooldownTicks(alex));
        run("perm Alex elevador.vip false");
        assertEquals(60, plugin.resolveUseCooldownTicks(alex));
        run("perm Alex elevador.vip true", "perm Alex elevador.mvp true");
        assertEquals(20, plugin.resolveUseCooldownTicks(alex));
        run("perm Alex elevador.free true");
        assertEquals(0, plugin.resolveUseCooldownTicks(alex));
        run("perm Alex elevador.free false", "perm Alex elevador.cooldown.bypass true");
        assertEquals(0, plugin.resolveUseCooldownTicks(alex));
        run("perm Alex elevador.cooldown.bypass false", "perm Alex elevador.bypass true");
        assertEquals(0, plugin.resolveUseCooldownTicks(alex));
        // 0 is also the result for either bypass permission and for a null player.
        assertEquals(0, plugin.resolveUseCooldownTicks(null));
    }

    @Test
    void cooldownTimeIsRoundedUpAtTheConfiguredDecimals() throws Exception {
        start();
        Locale before = Locale.getDefault();
        // German uses a comma as decimal separator, so this checks that the text keeps a point
        // whatever the default locale is.
        Locale.setDefault(Locale.GERMANY);
        try {
            // The argument is in nanoseconds, 1_230_000_000 being 1.23 s, and it is rounded up. At
            // the default of one decimal that gives 1.3s, 1.231 s at two decimals gives 1.24s, and
            // negative decimals act as 0, giving 2s.
            assertEquals("0s", plugin.formatCooldownRemaining(0));
            assertEquals("1.3s", plugin.formatCooldownRemaining(1_230_000_000L));
            plugin.getConfig().set("cooldowns.display_decimals", 2);
            assertEquals("1.24s", plugin.formatCooldownRemaining(1_231_000_000L));
            plugin.getConfig().set("cooldowns.display_decimals", -1);
            assertEquals("2s", plugin.formatCooldownRemaining(1_230_000_000L));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    void actionBarsInsideTheRateLimitAreDropped() throws Exception {
        start();
        // With a 100-tick limit the "Elevator placed" bar was just sent, so every bar during the
        // ride is dropped. With 0 the next bar shows at once.
        plugin.getConfig().set("actionbar.rate_limit_ticks", 100);
        run("join Alex");
        elevators(63, 70);
        // the placed bar was just sent, so the floors bar of the ride is dropped
        List<String> out = run("jump Alex");
        assertPrinted(out, "[teleport Alex] world 0.5 71.0 0.5");
        assertFalse(out.stream().anyMatch(l -> l.startsWith("[actionbar")));
        plugin.getConfig().set("actionbar.rate_limit_ticks", 0);
        assertEquals(List.of("[actionbar Alex] No elevator above"), run("jump Alex"));
    }
}
