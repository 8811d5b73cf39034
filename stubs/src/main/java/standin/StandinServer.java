// Stand-in for a Spigot server: loads one plug-in, keeps the world, players, events, ticks and
// recipes, and takes console lines in place of players (see README.md). Not a Minecraft server.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Keyed;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Acts as server, plug-in manager and scheduler in one object: each console line becomes events
 * and item moves on the main thread, then ticks run due tasks and recheck open crafting grids.
 */
public final class StandinServer implements Server, PluginManager, BukkitScheduler {

    private final File workDir;
    private final StandinWorld world;
    private final Map<String, StandinPlayer> players = new LinkedHashMap<>();
    private final Map<UUID, String> knownNames = new HashMap<>();
    private final Set<UUID> ops = new LinkedHashSet<>();
    private final Map<UUID, Map<String, Boolean>> permissions = new HashMap<>();
    private final List<Handler> handlers = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private final Map<NamespacedKey, Recipe> recipes = new LinkedHashMap<>();
    private final Map<Particle, Integer> particles = new TreeMap<>();
    private final List<String> output = new ArrayList<>();
    private final Thread mainThread = Thread.currentThread();
    private long currentTick;
    private JavaPlugin plugin;
    PluginLoader.Loaded loaded;
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            print("[chat console] " + ChatColor.stripColor(message));
        }

        @Override
        public boolean hasPermission(String permission) {
            // True for every node here; Bukkit's console is an op and so is refused nodes whose
            // default is false.
            return true;
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }
    };

    private record Handler(Listener listener, Method method, Class<?> type, int priority, boolean ignoreCancelled) {
    }

    private final class Task implements BukkitTask {
        final Runnable run;
        final long period;
        long due;
        boolean cancelled;

        Task(Runnable run, long due, long period) {
            this.run = run;
            this.due = due;
            this.period = period;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }
    }

    private StandinServer(File workDir) {
        this.workDir = workDir;
        this.world = new StandinWorld(this, "world");
    }

    /** Loads the world kept in workDir, then the plug-in jar or classes folder, and enables it. */
    public static StandinServer start(File workDir, File pluginPath) throws Exception {
        StandinServer server = new StandinServer(workDir);
        Bukkit.setServer(server);
        server.world.load(server.worldFile());
        server.plugin = PluginLoader.load(server, pluginPath, workDir);
        server.plugin.onEnable();
        return server;
    }

    /** Disables the plug-in and keeps the world for the next start. */
    public void stop() throws Exception {
        plugin.onDisable();
        world.save(worldFile());
        Bukkit.setServer(null);
    }

    private Path worldFile() {
        return new File(workDir, "world.blocks").toPath();
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("usage: java -jar <stand-in>.jar <plug-in>.jar");
            System.exit(2);
        }
        StandinServer server = start(new File("."), new File(args[0]));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.trim().equals("stop")) break;
            server.execute(line);
        }
        server.stop();
        System.exit(0);
    }

    public JavaPlugin plugin() {
        return plugin;
    }

    /** Every line printed so far. */
    public List<String> output() {
        return output;
    }

    void print(String line) {
        synchronized (output) {
            output.add(line);
        }
        System.out.println(line);
    }

    void countParticles(Particle particle, int count) {
        particles.merge(particle, count, Integer::sum);
    }

    static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public StandinPlayer player(String name) {
        StandinPlayer p = players.get(name.toLowerCase(Locale.ROOT));
        if (p == null) throw new IllegalArgumentException("No player online named " + name);
        return p;
    }

    // ===================== Console =====================

    /** Runs one console line, then one tick ("wait N": N ticks). */
    public void execute(String line) {
        String[] a = line.trim().split("\\s+");
        try {
            long ticks = run(a);
            for (long i = 0; i < ticks; i++) tick();
        } catch (RuntimeException e) {
            print("[error] " + e);
        }
        particles.forEach((type, count) -> print("[particles] " + type + " " + count));
        particles.clear();
    }

    private long run(String[] a) {
        switch (a[0].toLowerCase(Locale.ROOT)) {
            case "" -> {
                return 1;
            }
            case "wait" -> {
                return Long.parseLong(a[1]);
            }
            case "join" -> join(a[1], a.length > 2 ? a[2] : "en_us");
            case "locale" -> player(a[1]).locale = a[2];
            case "op", "deop" -> {
                UUID id = getOfflinePlayer(a[1]).getUniqueId();
                if (a[0].equalsIgnoreCase("op")) ops.add(id);
                else ops.remove(id);
            }
            case "perm" -> permissions.computeIfAbsent(getOfflinePlayer(a[1]).getUniqueId(), k -> new HashMap<>())
                    .put(a[2], Boolean.parseBoolean(a[3]));
            case "give" -> {
                ItemStack item = new ItemStack(material(a[2]), a.length > 3 ? Integer.parseInt(a[3]) : 1);
                for (ItemStack rest : player(a[1]).getInventory().addItem(item).values()) {
                    world.dropItemNaturally(player(a[1]).getLocation(), rest);
                }
            }
            case "hold" -> hold(player(a[1]), Integer.parseInt(a[2]));
            case "tp" -> player(a[1]).setLocation(new Location(world, Double.parseDouble(a[2]),
                    Double.parseDouble(a[3]), Double.parseDouble(a[4])));
            case "setblock" -> blockAt(a, 1).setType(material(a[4]));
            case "block" -> print("[block] " + blockAt(a, 1).getType());
            case "place" -> place(player(a[1]), blockAt(a, 2));
            case "break" -> breakBlock(player(a[1]), blockAt(a, 2));
            case "jump" -> {
                StandinPlayer p = player(a[1]);
                // Only the event is fired here: the player's location stays where it was and
                // cancelling changes nothing.
                callEvent(new PlayerMoveEvent(p, p.getLocation(), p.getLocation().add(0, 0.42, 0)));
            }
            case "sneak" -> callEvent(new PlayerToggleSneakEvent(player(a[1]), true));
            case "chat" -> chat(player(a[1]), String.join(" ", Arrays.copyOfRange(a, 2, a.length)));
            case "cmd" -> command(a, false);
            case "tab" -> command(a, true);
            case "workbench" -> player(a[1]).openInventory(new StandinInventory.Crafting(null, 9, "Crafting"));
            case "click" -> click(player(a[1]), Integer.parseInt(a[2]), a.length > 3 ? a[3] : "left",
                    a.length > 4 ? Integer.parseInt(a[4]) : -1);
            case "drag" -> drag(player(a[1]), Arrays.stream(a, 2, a.length).map(Integer::valueOf).toList());
            case "close" -> player(a[1]).closeInventory();
            case "inv" -> printInventory(player(a[1]));
            default -> print("[error] unknown console command: " + a[0]);
        }
        return 1;
    }

    private static Material material(String name) {
        Material m = Material.matchMaterial(name);
        if (m == null) throw new IllegalArgumentException("unknown material " + name);
        return m;
    }

    private Block blockAt(String[] a, int from) {
        return world.getBlockAt(Integer.parseInt(a[from]), Integer.parseInt(a[from + 1]), Integer.parseInt(a[from + 2]));
    }

    private void join(String name, String locale) {
        if (players.containsKey(name.toLowerCase(Locale.ROOT))) throw new IllegalArgumentException(name + " is online");
        StandinPlayer p = new StandinPlayer(this, name, new Location(world, 0.5, 64, 0.5));
        p.locale = locale;
        players.put(name.toLowerCase(Locale.ROOT), p);
        knownNames.put(p.getUniqueId(), name);
        callEvent(new PlayerJoinEvent(p));
    }

    private void hold(StandinPlayer p, int slot) {
        PlayerItemHeldEvent event = new PlayerItemHeldEvent(p);
        callEvent(event);
        if (!event.isCancelled()) p.getInventory().held = slot;
    }

    private void place(StandinPlayer p, Block block) {
        ItemStack hand = p.getInventory().getItemInMainHand();
        if (hand == null) throw new IllegalArgumentException(p.getName() + " holds nothing");
        Material before = block.getType();
        block.setType(hand.getType());
        BlockPlaceEvent event = new BlockPlaceEvent(block, hand.clone(), p);
        callEvent(event);
        if (event.isCancelled()) {
            block.setType(before);
            return;
        }
        hand.setAmount(hand.getAmount() - 1);
        if (hand.getAmount() <= 0) p.getInventory().setItem(p.getInventory().held, null);
    }

    private void breakBlock(StandinPlayer p, Block block) {
        BlockBreakEvent event = new BlockBreakEvent(block, p);
        callEvent(event);
        if (event.isCancelled()) return;
        // One item of the block's own type drops here, where the game uses the block's loot table
        // (stone gives cobblestone).
        if (event.isDropItems() && !block.getType().isAir()) {
            world.dropItemNaturally(block.getLocation().add(0.5, 0.5, 0.5), new ItemStack(block.getType()));
        }
        block.setType(Material.AIR);
    }

    private void chat(StandinPlayer p, String message) {
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(true, p, message);
        Thread async = new Thread(() -> callEvent(event), "Async Chat Thread");
        async.start();
        try {
            async.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Handlers' changes to message, format and recipients are ignored here; Bukkit sends the
        // formatted message to the event's recipients only.
        if (!event.isCancelled()) {
            for (StandinPlayer other : players.values()) other.sendMessage("<" + p.getName() + "> " + message);
        }
    }

    private void command(String[] a, boolean tab) {
        CommandSender sender = a[1].equalsIgnoreCase("console") ? console : player(a[1]);
        PluginCommand command = loaded.commands().get(a[2].toLowerCase(Locale.ROOT));
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        String[] args = Arrays.stream(a, 3, a.length).map(s -> s.equals("\"\"") ? "" : s).toArray(String[]::new);
        if (!tab) {
            // No permission check here; Bukkit's command tests its permission before calling the
            // executor and sends the permission message on failure.
            if (!command.getExecutor().onCommand(sender, command, a[2], args)) {
                sender.sendMessage(command.getUsage().replace("<command>", a[2]));
            }
            return;
        }
        if (args.length == 0) args = new String[]{""};
        List<String> options = command.getTabCompleter() == null ? null
                : command.getTabCompleter().onTabComplete(sender, command, a[2], args);
        if (options == null) {
            String last = args[args.length - 1].toLowerCase(Locale.ROOT);
            options = players.values().stream().map(StandinPlayer::getName)
                    .filter(n -> n.toLowerCase(Locale.ROOT).startsWith(last)).toList();
        }
        print("[tab] " + String.join(", ", options));
    }

    // ===================== Inventory clicks =====================

    private void click(StandinPlayer p, int raw, String mode, int key) {
        ClickType type = switch (mode.toLowerCase(Locale.ROOT)) {
            case "right" -> ClickType.RIGHT;
            case "shift" -> ClickType.SHIFT_LEFT;
            case "shift_right" -> ClickType.SHIFT_RIGHT;
            case "number" -> ClickType.NUMBER_KEY;
            default -> ClickType.LEFT;
        };
        StandinView view = p.getOpenInventory();
        boolean craft = raw == 0 && view.getTopInventory() instanceof StandinInventory.Crafting;
        InventoryClickEvent event = craft
                ? new CraftItemEvent(((StandinInventory.Crafting) view.getTopInventory()).recipe, view, raw, type, key)
                : new InventoryClickEvent(view, raw, type, key);
        callEvent(event);
        if (event.isCancelled()) return;
        if (craft) craft(p, (StandinInventory.Crafting) view.getTopInventory(), type.isShiftClick());
        else move(p, view, raw, type, key);
    }

    /** The result goes to the cursor (shift: into the inventory) and one item leaves each filled grid slot. */
    private void craft(StandinPlayer p, StandinInventory.Crafting grid, boolean shift) {
        ItemStack result = grid.getResult();
        if (result == null) return;
        ItemStack cursor = p.getItemOnCursor();
        if (shift) {
            ItemStack[] before = Arrays.stream(p.getInventory().getContents())
                    .map(i -> i == null ? null : i.clone()).toArray(ItemStack[]::new);
            if (!p.getInventory().addItem(result.clone()).isEmpty()) {
                p.getInventory().setContents(before);
                return;
            }
        } else if (cursor == null) {
            p.setItemOnCursor(result.clone());
        } else if (cursor.isSimilar(result) && cursor.getAmount() + result.getAmount() <= cursor.getMaxStackSize()) {
            cursor.setAmount(cursor.getAmount() + result.getAmount());
        } else {
            return;
        }
        ItemStack[] matrix = grid.getMatrix();
        for (int i = 0; i < matrix.length; i++) {
            if (matrix[i] != null) matrix[i].setAmount(matrix[i].getAmount() - 1);
        }
        grid.setMatrix(matrix);
        grid.setResult(null);
    }

    /** The game's plain moves between a slot and the cursor. */
    private void move(StandinPlayer p, StandinView view, int raw, ClickType type, int key) {
        Inventory inv = view.getInventory(raw);
        if (inv == null) return;
        int slot = view.convertSlot(raw);
        ItemStack cur = inv.getItem(slot);
        ItemStack cursor = p.getItemOnCursor();
        switch (type) {
            case NUMBER_KEY -> {
                ItemStack hotbar = p.getInventory().getItem(key);
                p.getInventory().setItem(key, cur);
                inv.setItem(slot, hotbar);
            }
            case SHIFT_LEFT, SHIFT_RIGHT -> {
                if (cur == null) return;
                Inventory target = inv == view.getTopInventory() ? view.getBottomInventory() : view.getTopInventory();
                if (target instanceof StandinInventory.Crafting) return;
                Map<Integer, ItemStack> rest = target.addItem(cur.clone());
                inv.setItem(slot, rest.isEmpty() ? null : rest.get(0));
            }
            case RIGHT -> {
                if (cursor == null && cur != null) {
                    ItemStack half = cur.clone();
                    half.setAmount((cur.getAmount() + 1) / 2);
                    cur.setAmount(cur.getAmount() - half.getAmount());
                    inv.setItem(slot, cur);
                    p.setItemOnCursor(half);
                } else if (cursor != null && (cur == null || cur.isSimilar(cursor) && cur.getAmount() < cur.getMaxStackSize())) {
                    ItemStack one = cursor.clone();
                    one.setAmount(cur == null ? 1 : cur.getAmount() + 1);
                    inv.setItem(slot, one);
                    cursor.setAmount(cursor.getAmount() - 1);
                    p.setItemOnCursor(cursor);
                } else {
                    inv.setItem(slot, cursor);
                    p.setItemOnCursor(cur);
                }
            }
            default -> {
                if (cur != null && cursor != null && cur.isSimilar(cursor)) {
                    int moved = Math.min(cursor.getAmount(), cur.getMaxStackSize() - cur.getAmount());
                    cur.setAmount(cur.getAmount() + moved);
                    cursor.setAmount(cursor.getAmount() - moved);
                    p.setItemOnCursor(cursor);
                } else {
                    inv.setItem(slot, cursor);
                    p.setItemOnCursor(cur);
                }
            }
        }
    }

    /** Spreads the cursor evenly over the slots that are empty or hold the same item. */
    private void drag(StandinPlayer p, List<Integer> raws) {
        ItemStack cursor = p.getItemOnCursor();
        if (cursor == null) return;
        StandinView view = p.getOpenInventory();
        InventoryDragEvent event = new InventoryDragEvent(view, new LinkedHashSet<>(raws));
        callEvent(event);
        if (event.isCancelled()) return;
        List<Integer> fit = raws.stream().filter(r -> view.getInventory(r) != null).filter(r -> {
            ItemStack cur = view.getInventory(r).getItem(view.convertSlot(r));
            return cur == null || cur.isSimilar(cursor);
        }).toList();
        // Every drag is an even split here; the game's right-button drag puts one item in each
        // slot.
        int each = fit.isEmpty() ? 0 : Math.max(1, cursor.getAmount() / fit.size());
        for (int r : fit) {
            Inventory inv = view.getInventory(r);
            int slot = view.convertSlot(r);
            ItemStack cur = inv.getItem(slot);
            int have = cur == null ? 0 : cur.getAmount();
            int put = Math.min(Math.min(each, cursor.getAmount()), cursor.getMaxStackSize() - have);
            if (put <= 0) continue;
            ItemStack now = cursor.clone();
            now.setAmount(have + put);
            inv.setItem(slot, now);
            cursor.setAmount(cursor.getAmount() - put);
        }
        p.setItemOnCursor(cursor);
    }

    private void printInventory(StandinPlayer p) {
        String tag = "[inv " + p.getName() + "] ";
        ItemStack[] contents = p.getInventory().getContents();
        for (int i = 0; i < contents.length; i++) if (contents[i] != null) print(tag + i + " " + describe(contents[i]));
        if (p.getItemOnCursor() != null) print(tag + "cursor " + describe(p.getItemOnCursor()));
        StandinInventory top = p.getOpenInventory().getTopInventory();
        print(tag + "open \"" + ChatColor.stripColor(top.title) + "\"");
        for (int i = 0; i < top.getSize(); i++) {
            if (top.getItem(i) != null) print(tag + "top " + i + " " + describe(top.getItem(i)));
        }
    }

    private static String describe(ItemStack item) {
        StringBuilder sb = new StringBuilder(item.getType() + " x" + item.getAmount());
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return sb.toString();
        if (meta.hasDisplayName()) sb.append(" \"").append(ChatColor.stripColor(meta.getDisplayName())).append('"');
        if (meta.hasLore()) {
            sb.append(" lore[").append(ChatColor.stripColor(String.join(" | ", meta.getLore()))).append(']');
        }
        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        for (NamespacedKey key : pdc.getKeys()) {
            Object value = pdc.has(key, PersistentDataType.STRING) ? pdc.get(key, PersistentDataType.STRING)
                    : pdc.get(key, PersistentDataType.BYTE);
            sb.append(' ').append(key).append('=').append(value);
        }
        return sb.toString();
    }

    // ===================== Ticks, crafting grids =====================

    /** Runs the tasks due at the next tick, then rechecks every crafting grid that changed. */
    public void tick() {
        currentTick++;
        List<Task> due;
        synchronized (tasks) {
            due = tasks.stream().filter(t -> t.due <= currentTick).toList();
            tasks.removeIf(t -> t.due <= currentTick);
        }
        for (Task t : due) {
            if (t.cancelled) continue;
            try {
                t.run.run();
            } catch (RuntimeException e) {
                print("[error] task: " + e);
            }
            if (t.period > 0 && !t.cancelled) {
                t.due = currentTick + t.period;
                synchronized (tasks) {
                    tasks.add(t);
                }
            }
        }
        checkCrafting();
    }

    private void checkCrafting() {
        // Grids are rechecked only here, once per tick after the tasks, so a grid change gets its
        // result and PrepareItemCraftEvent at the next tick; the game rechecks on each slot
        // change.
        for (StandinPlayer p : players.values()) {
            StandinView view = p.getOpenInventory();
            if (!(view.getTopInventory() instanceof StandinInventory.Crafting grid)) continue;
            ItemStack[] matrix = grid.getMatrix();
            if (grid.checked != null && Arrays.equals(matrix, grid.checked)) continue;
            grid.checked = Arrays.stream(matrix).map(i -> i == null ? null : i.clone()).toArray(ItemStack[]::new);
            // Only recipes added through addRecipe are tried here, not the game's own recipes.
            grid.recipe = recipes.values().stream().filter(r -> matches(r, matrix)).findFirst().orElse(null);
            grid.setResult(grid.recipe == null ? null : grid.recipe.getResult());
            callEvent(new PrepareItemCraftEvent(grid, view));
        }
    }

    static boolean matches(Recipe recipe, ItemStack[] matrix) {
        int size = matrix.length == 9 ? 3 : 2;
        if (recipe instanceof ShapelessRecipe shapeless) {
            List<ItemStack> filled = Arrays.stream(matrix).filter(i -> i != null).toList();
            List<RecipeChoice> choices = shapeless.getChoiceList();
            return filled.size() == choices.size() && assign(choices, filled, new boolean[filled.size()], 0);
        }
        ShapedRecipe shaped = (ShapedRecipe) recipe;
        String[] rows = shaped.getShape();
        Map<Character, RecipeChoice> choices = shaped.getChoiceMap();
        // Shaped recipes match only as written here, where the game also accepts their left-right
        // mirror image.
        for (int oy = 0; oy + rows.length <= size; oy++) {
            for (int ox = 0; ox + rows[0].length() <= size; ox++) {
                boolean ok = true;
                for (int y = 0; y < size && ok; y++) {
                    for (int x = 0; x < size && ok; x++) {
                        int ry = y - oy, rx = x - ox;
                        char c = ry >= 0 && ry < rows.length && rx >= 0 && rx < rows[0].length()
                                ? rows[ry].charAt(rx) : ' ';
                        ItemStack item = matrix[y * size + x];
                        RecipeChoice choice = choices.get(c);
                        ok = choice == null ? item == null : choice.test(item);
                    }
                }
                if (ok) return true;
            }
        }
        return false;
    }

    private static boolean assign(List<RecipeChoice> choices, List<ItemStack> items, boolean[] used, int next) {
        if (next == choices.size()) return true;
        for (int i = 0; i < items.size(); i++) {
            if (used[i] || !choices.get(next).test(items.get(i))) continue;
            used[i] = true;
            if (assign(choices, items, used, next + 1)) return true;
            used[i] = false;
        }
        return false;
    }

    // ===================== Server =====================

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public boolean isPrimaryThread() {
        return Thread.currentThread() == mainThread;
    }

    @Override
    public World getWorld(String name) {
        // The name match is case-sensitive here; Bukkit looks worlds up case-insensitively.
        return world.getName().equals(name) ? world : null;
    }

    @Override
    public List<World> getWorlds() {
        return List.of(world);
    }

    @Override
    public Player getPlayer(String name) {
        // Exact, case-insensitive names only here; Bukkit's getPlayer(String) also falls back to
        // the closest online name starting with the given text.
        return players.get(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        Player online = getPlayer(name);
        if (online != null) return online;
        UUID id = offlineUuid(name);
        knownNames.putIfAbsent(id, name);
        return getOfflinePlayer(id);
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        for (StandinPlayer p : players.values()) if (p.getUniqueId().equals(id)) return p;
        String name = knownNames.get(id);
        return new OfflinePlayer() {
            @Override
            public UUID getUniqueId() {
                return id;
            }

            @Override
            public String getName() {
                return name;
            }

            @Override
            public Player getPlayer() {
                return null;
            }

            @Override
            public boolean isOnline() {
                return false;
            }
        };
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return List.copyOf(players.values());
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        // No size check here; Bukkit requires a multiple of 9 from 9 to 54 and throws
        // IllegalArgumentException otherwise.
        return new StandinInventory(owner, size, title);
    }

    @Override
    public boolean addRecipe(Recipe recipe) {
        return recipes.putIfAbsent(((Keyed) recipe).getKey(), recipe) == null;
    }

    @Override
    public boolean removeRecipe(NamespacedKey key) {
        return recipes.remove(key) != null;
    }

    /** The recipes registered now, by key. */
    public Map<NamespacedKey, Recipe> recipes() {
        return recipes;
    }

    boolean hasPermission(StandinPlayer p, String node) {
        Boolean set = permissions.getOrDefault(p.getUniqueId(), Map.of()).get(node);
        if (set != null) return set;
        // An op gets every unset node here; Bukkit refuses an op a node whose default is false or
        // not op.
        boolean op = ops.contains(p.getUniqueId());
        return op || PluginLoader.defaultPermission(loaded.permissionDefaults(), node, false);
    }

    // ===================== Events =====================

    @Override
    public void registerEvents(Listener listener, Plugin owner) {
        // Only public methods are found here; Bukkit's loader also registers non-public
        // @EventHandler methods.
        for (Method m : listener.getClass().getMethods()) {
            EventHandler h = m.getAnnotation(EventHandler.class);
            if (h == null || m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                continue;
            }
            handlers.add(new Handler(listener, m, m.getParameterTypes()[0], h.priority().ordinal(), h.ignoreCancelled()));
        }
        handlers.sort(Comparator.comparingInt(Handler::priority));
    }

    /** Hands the event to each handler of its class or a superclass, LOWEST first. */
    @Override
    public void callEvent(Event event) {
        // No thread check here; Bukkit throws IllegalStateException when a synchronous event is
        // called off the main thread.
        for (Handler h : List.copyOf(handlers)) {
            if (!h.type().isInstance(event)) continue;
            if (h.ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                h.method().invoke(h.listener(), event);
            } catch (InvocationTargetException e) {
                print("[error] " + event.getEventName() + " in " + h.listener().getClass().getSimpleName() + ": "
                        + e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    // ===================== Scheduler =====================

    @Override
    public BukkitTask runTask(Plugin owner, Runnable task) {
        return runTaskTimer(owner, task, 1, 0);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin owner, Runnable task, long delay, long period) {
        synchronized (tasks) {
            // A period of 0 runs the task once here; Bukkit's runTaskTimer treats period 0 as
            // every tick.
            Task t = new Task(task, currentTick + Math.max(1, delay), period);
            tasks.add(t);
            return t;
        }
    }
}
