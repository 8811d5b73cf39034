/*
 * Bukkit plugin entry point that keeps an in-memory registry of elevator blocks: their positions,
 * an optional owner, a friend set and a lock flag, plus a server-wide set of players allowed to
 * use every elevator. On enable it creates its NamespacedKeys and services and loads
 * elevators.yml, first migrating old data out of config.yml if needed. It then re-stamps block
 * markers, registers recipes, listeners and the command, and starts a locale polling timer.
 * Registry methods that change state rewrite elevators.yml at once. Every position is normalised
 * by blockLoc so lookups match whatever fractional coordinates callers pass. The class also holds
 * per-player use cooldowns and action bar throttling, both measured with System.nanoTime and keyed
 * by UUID.
 */
package draratec.Elevador;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.TileState;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;

public final class ElevadorPlugin extends JavaPlugin {

    // ================== PDC Keys names (for recreate NamespacedKey objects) ==================
    public static final String ELEVADOR_KEY = "elevador_key";
    /**
     * Names combined with this plugin's namespace in onEnable; ELEVADOR_KEY names the byte marker
     * that the refresh and the chunk scan treat as set when it equals 1.
     */
    public static final String ELEVADOR_OWNER_KEY = "elevador_owner";
    public static final String ELEVADOR_PERMITTED_KEY = "elevador_permitted";

    // NamespacedKey objects (created in onEnable)
    private NamespacedKey key;
    private NamespacedKey ownerKey;
    private NamespacedKey permittedKey;
    /**
     * Fixed key of the shapeless recolor recipe, so it can be removed and registered again under
     * the same id on every enable and reload.
     */
    private NamespacedKey recolorRecipeKey;
    private NamespacedKey partKey;
    private NamespacedKey partIdKey;

    /**
     * Points at elevators.yml in the plugin data folder; set by setupElevatorsDataFile, which
     * creates the file if it does not exist.
     */
    private File elevatorsDataFile;
    /**
     * Parsed contents of elevators.yml; null until setup runs, and both load and save call setup
     * first when it is still null.
     */
    private YamlConfiguration elevatorsDataConfig;

    public LangService lang;
    public ElevatorItemFactory items;
    public ElevatorPartsCrafting partsCrafting;

    /**
     * Every stored Location comes from blockLoc, with integer coordinates and zero yaw and pitch,
     * so equals and hashCode match between callers; the owner, friend and lock maps use these same
     * keys.
     */
    private final Set<Location> elevators = new HashSet<>();
    /**
     * UUIDs that canUseElevator lets through on any elevator, locked or not, with no permission
     * check; stored under "permitted" in config.yml, not in elevators.yml.
     */
    private final Set<UUID> permittedGlobal = new HashSet<>();
    /**
     * The value may be null for an elevator without an owner, as with legacy entries or ones found
     * by the chunk scan; getElevatorOwner returns null for these and for unknown positions alike.
     */
    private final Map<Location, UUID> elevatorOwners = new HashMap<>();
    private final Map<Location, Set<UUID>> elevatorFriends = new HashMap<>();
    /**
     * A true flag makes canUseElevator require friendship; a missing entry counts as unlocked.
     */
    private final Map<Location, Boolean> elevatorLocked = new HashMap<>();
    /** Entries of worlds that were not loaded when elevators.yml was read, kept so saves write them back. */
    private final Map<String, Map<String, Object>> unloadedWorldElevators = new HashMap<>();

    public static final String ELEVADOR_PART_KEY = "elevador_part";
    public static final String ELEVADOR_PART_ID_KEY = "elevador_part_id";

    /**
     * Last normalised locale the polling timer saw for each player; a player is synced only when
     * the current value differs from this one.
     */
    private final Map<UUID, String> lastLocale = new HashMap<>();

    /**
     * Deadline on the System.nanoTime clock until which the player's elevator use is on cooldown;
     * each startUseCooldown overwrites it.
     */
    private final ConcurrentHashMap<UUID, Long> useCooldownUntil = new ConcurrentHashMap<>();
    /**
     * nanoTime of the last action bar message actually sent to each player, read by the rate limit
     * in sendActionBar.
     */
    private final ConcurrentHashMap<UUID, Long> actionBarLastSent = new ConcurrentHashMap<>();
    private ElevatorLocaleSyncListener localeSyncListener;

    public ElevatorPartItemFactory partItems;
    private RecipeStorageService recipeStorage;
    private RecipeRegistryService recipeRegistry;
    public RecipeGuiService recipeGui;
    private RecipeChatInputService recipeChatInput;

    @Override
    public void onEnable() {
        this.key = new NamespacedKey(this, ELEVADOR_KEY);
        this.ownerKey = new NamespacedKey(this, ELEVADOR_OWNER_KEY);
        this.permittedKey = new NamespacedKey(this, ELEVADOR_PERMITTED_KEY);
        this.recolorRecipeKey = new NamespacedKey(this, "elevator_recolor");
        this.partKey = new NamespacedKey(this, ELEVADOR_PART_KEY);
        this.partIdKey = new NamespacedKey(this, ELEVADOR_PART_ID_KEY);
        this.recipeGui = new RecipeGuiService(this);
        this.recipeChatInput = new RecipeChatInputService(this, recipeGui);

        // Writes the bundled config.yml only if it is absent; it must come before
        // setupElevatorsDataFile because the migration step reads legacy elevator data through
        // getConfig().
        saveDefaultConfig();
        setupElevatorsDataFile();

        this.lang = new LangService(this);
        this.lang.reload();

        this.items = new ElevatorItemFactory(this);
        this.partItems = new ElevatorPartItemFactory(this);
        this.partsCrafting = new ElevatorPartsCrafting(this);
        this.partsCrafting.reload();

        // recipeStorage must exist before registerElevatorRecipe, which looks through its
        // definitions to decide whether to skip the default recipe.
        this.recipeStorage = new RecipeStorageService(this);
        this.recipeRegistry = new RecipeRegistryService(this, recipeStorage, partItems);

        // Load persisted data (no recipes yet)
        loadPermittedFromConfig();
        // Needs elevatorsDataConfig from setupElevatorsDataFile above; entries whose world Bukkit
        // does not know at this moment are set aside rather than registered.
        loadElevatorsFromConfig();
        // Runs after loading so it checks only the positions that survived the concrete check in
        // the loader.
        refreshExistingElevatorsInWorld();

        // Load recipes
        recipeStorage.reload();

        // Register default vanilla recipe + recolor recipe, then admin recipes
        try {
            // Clears recipes left under these keys, as after a plugin reload, so the registrations
            // below start clean; any exception from the removal is ignored.
            Bukkit.removeRecipe(new NamespacedKey(this, "elevator_block"));
            Bukkit.removeRecipe(recolorRecipeKey);
        } catch (Exception ignored) {
        }
        // Runs after recipeStorage.reload, because whether the default recipe appears depends on
        // the custom definitions just loaded.
        registerElevatorRecipe();
        registerElevatorRecolorRecipe();
        recipeRegistry.reloadAdminRecipes();

        getServer().getPluginManager().registerEvents(new ElevatorListener(this), this);
        getServer().getPluginManager().registerEvents(new ElevatorRecolorListener(this), this);
        getServer().getPluginManager().registerEvents(new RecipeGuiListener(this, recipeGui), this);
        getServer().getPluginManager().registerEvents(recipeChatInput, this);
        this.localeSyncListener = new ElevatorLocaleSyncListener(this);
        getServer().getPluginManager().registerEvents(localeSyncListener, this);
        getServer().getPluginManager().registerEvents(new RecipeExactCraftListener(this), this);
        getServer().getPluginManager().registerEvents(new ElevatorCraftListener(this), this);
        getServer().getPluginManager().registerEvents(new ElevatorPartsCraftingListener(this), this);

        ElevatorCommand elevatorCmd = new ElevatorCommand(this);
        // getCommand returns null when plugin.yml does not declare "elevador"; requireNonNull then
        // throws and enabling fails.
        Objects.requireNonNull(getCommand("elevador")).setExecutor(elevatorCmd);
        Objects.requireNonNull(getCommand("elevador")).setTabCompleter(elevatorCmd);

        // Must run after localeSyncListener is assigned, because the timer task calls it.
        startLocalePolling();

        getLogger().info("Elevador 1.2 Enabled.");
    }

    @Override
    public void onDisable() {
        // Elevator data goes to elevators.yml and the global permitted list to config.yml; both
        // are rewritten from memory.
        saveElevatorsToConfig();
        savePermittedToConfig();
        getLogger().info("Elevador 1.3.0 Disabled.");
    }

    /**
     * Reload plugin state without restart. Saves elevators first, reloads config,
     * language and persisted data, and re-registers dynamic/crafting recipes.
     */
    public void reloadAll() {
        // Saving first keeps unsaved in-memory changes, since the steps below reload elevators.yml
        // from disk and replace the registry.
        saveElevatorsToConfig();

        reloadConfig();
        partsCrafting.reload();
        lang.reload();

        // Reads the file just written back into a new YamlConfiguration, so the load below works
        // from the saved state.
        setupElevatorsDataFile();
        loadPermittedFromConfig();
        loadElevatorsFromConfig();
        refreshExistingElevatorsInWorld();

        // Reload recipes from storage
        recipeStorage.reload();

        // Reapply dynamic/crafting recipes
        try {
            Bukkit.removeRecipe(new NamespacedKey(this, "elevator_block"));
            Bukkit.removeRecipe(recolorRecipeKey);
        } catch (Exception ignored) {
        }
        registerElevatorRecipe();
        registerElevatorRecolorRecipe();
        recipeRegistry.reloadAdminRecipes();

        getLogger().info("Elevador recargado correctamente.");
    }

    /**
     * Goes over every registered elevator and sets the byte marker to 1 where a block state can
     * carry it; positions that are no longer concrete stay registered and are only reported when
     * debug is on.
     */
    private void refreshExistingElevatorsInWorld() {
        for (Location loc : elevators) {
            if (loc.getWorld() == null)
                continue;

            Block block = loc.getBlock();
            // The entry is not removed here; only a later load from the file drops a non-concrete
            // position.
            if (block.getType() == Material.AIR || !isElevatorBlockType(block.getType())) {
                if (getConfig().getBoolean("debug", false)) {
                    getLogger().warning("Elevador en " + formatLocation(loc)
                            + " ya no es un bloque de concreto, puede que haya sido reemplazado.");
                }
                continue;
            }

            // Only states that are TileState have a persistent data container; other blocks are
            // left untouched.
            if (block.getState() instanceof TileState state) {
                Byte existing = state.getPersistentDataContainer().get(key, PersistentDataType.BYTE);
                // A marker already equal to 1 needs no write, so update() runs only for blocks
                // whose marker was missing or different.
                if (existing != null && existing == 1)
                    continue;

                state.getPersistentDataContainer().set(key, PersistentDataType.BYTE, (byte) 1);
                // Writes the modified state back to the world; changing the container alone does
                // not reach the block.
                state.update();
                getLogger().fine("Restaurado marcador PDC para elevador en " + formatLocation(loc));
            }
        }

        // Only in debug mode, because the scan below touches every block of every loaded chunk.
        if (getConfig().getBoolean("debug", false)) {
            scanLoadedChunksForMissingElevators();
        }
    }

    /**
     * Cost grows with loaded chunks times 16 by 16 by world height; a world from -64 to 320 means
     * 384 layers, 98,304 blocks per chunk.
     */
    private void scanLoadedChunksForMissingElevators() {
        int found = 0;
        int restored = 0;

        for (World world : Bukkit.getWorlds()) {
            for (Chunk chunk : world.getLoadedChunks()) {
                for (int x = 0; x < 16; x++) {
                    for (int z = 0; z < 16; z++) {
                        for (int y = world.getMinHeight(); y < world.getMaxHeight(); y++) {
                            Block block = chunk.getBlock(x, y, z);

                            if (!isElevatorBlockType(block.getType()))
                                continue;
                            if (!(block.getState() instanceof TileState state))
                                continue;

                            Byte marker = state.getPersistentDataContainer().get(key, PersistentDataType.BYTE);
                            // Only blocks already carrying the marker with value 1 count as
                            // elevators here.
                            if (marker == null || marker != 1)
                                continue;

                            Location loc = block.getLocation();
                            Location blockLoc = blockLoc(loc);
                            if (!elevators.contains(blockLoc)) {
                                getLogger().info("Encontrado elevador no registrado en " + formatLocation(loc));
                                // Registered without an owner; addElevator saves elevators.yml on
                                // each find, and found and restored always rise together.
                                addElevator(loc, null);
                                restored++;
                                found++;
                            }
                        }
                    }
                }
            }
        }

        if (found > 0) {
            getLogger().info("Se encontraron " + found
                    + " elevadores no registrados en chunks cargados. Restaurados: " + restored);
        }
    }

    /**
     * Matches by name suffix, so WHITE_CONCRETE passes while WHITE_CONCRETE_POWDER fails because
     * it ends in _POWDER; null gives false.
     */
    private boolean isElevatorBlockType(Material material) {
        return material != null && material.name().endsWith("_CONCRETE");
    }

    /**
     * Same "world,x,y,z" form used as keys in elevators.yml; the location's world must not be
     * null.
     */
    private String formatLocation(Location loc) {
        return loc.getWorld().getName() + "," + loc.getBlockX() + "," + loc.getBlockY() + "," + loc.getBlockZ();
    }

    public NamespacedKey getElevatorKey() {
        return key;
    }

    public NamespacedKey getOwnerKey() {
        return ownerKey;
    }

    public NamespacedKey getPermittedKey() {
        return permittedKey;
    }

    public NamespacedKey getRecolorRecipeKey() {
        return recolorRecipeKey;
    }

    // ======================== API helpers ========================

    public void addElevator(Location loc, UUID owner) {
        // put overwrites any earlier owner at this block, while putIfAbsent keeps existing friends
        // and lock flag if the same position is added again.
        loc = blockLoc(loc);
        elevators.add(loc);
        elevatorOwners.put(loc, owner);
        elevatorFriends.putIfAbsent(loc, new HashSet<>());
        elevatorLocked.putIfAbsent(loc, false);
        saveElevatorsToConfig();
    }

    /**
     * Drops the position from all four structures and rewrites elevators.yml.
     */
    public void removeElevator(Location loc) {
        loc = blockLoc(loc);
        elevators.remove(loc);
        elevatorOwners.remove(loc);
        elevatorFriends.remove(loc);
        elevatorLocked.remove(loc);
        saveElevatorsToConfig();
    }

    public boolean isElevator(Location loc) {
        return elevators.contains(blockLoc(loc));
    }

    public UUID getElevatorOwner(Location loc) {
        loc = blockLoc(loc);
        return elevatorOwners.get(loc);
    }

    public boolean isLocked(Location loc) {
        loc = blockLoc(loc);
        // Positions with no lock entry, including ones that are not elevators, read as unlocked.
        return elevatorLocked.getOrDefault(loc, false);
    }

    /**
     * Stores the flag even for a position not in elevators, but the save loop writes lock flags
     * only for registered elevators.
     */
    public void setLocked(Location loc, boolean locked) {
        loc = blockLoc(loc);
        elevatorLocked.put(loc, locked);
        saveElevatorsToConfig();
    }

    public Set<UUID> getElevatorFriends(Location loc) {
        loc = blockLoc(loc);
        // For a registered elevator this is the stored set itself, so changing it changes the
        // registry without saving; otherwise a new empty set that is not stored.
        return elevatorFriends.getOrDefault(loc, new HashSet<>());
    }

    public Set<Location> getElevators() {
        // Read-only view over the live set, so it shows later additions and removals.
        return Collections.unmodifiableSet(elevators);
    }

    /**
     * Apart from bypass, breaking needs both ownership and elevador.break.own; an elevator with no
     * owner can be broken only with bypass.
     */
    public boolean canBreakElevator(Player p, Location elevatorLoc) {
        if (p.hasPermission("elevador.bypass"))
            return true;
        UUID owner = getElevatorOwner(elevatorLoc);
        if (owner == null)
            return false;
        return owner.equals(p.getUniqueId()) && p.hasPermission("elevador.break.own");
    }

    /**
     * Checks in order: bypass, global permit and ownership each allow use with no further
     * permission; otherwise elevador.use is required, and on a locked elevator the player must
     * also be in its friend set. Example: a friend with elevador.use on a locked elevator passes,
     * a non-friend with it does not.
     */
    public boolean canUseElevator(Player p, Location elevatorLoc) {
        if (p.hasPermission("elevador.bypass"))
            return true;
        if (permittedGlobal.contains(p.getUniqueId()))
            return true;

        UUID owner = getElevatorOwner(elevatorLoc);
        if (owner != null && owner.equals(p.getUniqueId()))
            return true;

        boolean locked = isLocked(elevatorLoc);
        if (!locked) {
            return p.hasPermission("elevador.use");
        }
        Set<UUID> friends = getElevatorFriends(elevatorLoc);
        return friends.contains(p.getUniqueId()) && p.hasPermission("elevador.use");
    }

    /**
     * Managing needs bypass, or ownership plus elevador.manage; ownerless elevators are manageable
     * only with bypass.
     */
    public boolean canManageElevator(Player p, Location elevatorLoc) {
        if (p.hasPermission("elevador.bypass"))
            return true;
        UUID owner = getElevatorOwner(elevatorLoc);
        return owner != null && owner.equals(p.getUniqueId()) && p.hasPermission("elevador.manage");
    }

    /**
     * Returns false for unregistered positions; otherwise returns whether the UUID was new, and
     * saves in both cases.
     */
    public boolean addFriend(Location elevatorLoc, UUID playerUUID) {
        Location bLoc = blockLoc(elevatorLoc);
        if (!elevators.contains(bLoc))
            return false;

        elevatorFriends.putIfAbsent(bLoc, new HashSet<>());
        boolean added = elevatorFriends.get(bLoc).add(playerUUID);
        saveElevatorsToConfig();
        return added;
    }

    /**
     * Returns false only when the position has no friend set; it saves even when the UUID was not
     * in the set.
     */
    public boolean removeFriend(Location elevatorLoc, UUID playerUUID) {
        Location bLoc = blockLoc(elevatorLoc);
        Set<UUID> set = elevatorFriends.get(bLoc);
        if (set == null)
            return false;
        boolean removed = set.remove(playerUUID);
        saveElevatorsToConfig();
        return removed;
    }

    // ======================== Persistence ========================

    private void setupElevatorsDataFile() {
        // A failed mkdirs only logs a warning; creating the file below then depends on the folder
        // existing.
        if (!getDataFolder().exists()) {
            if (!getDataFolder().mkdirs()) {
                getLogger().warning("No se pudo crear la carpeta del plugin.");
            }
        }
        this.elevatorsDataFile = new File(getDataFolder(), "elevators.yml");
        if (!elevatorsDataFile.exists()) {
            try {
                if (!elevatorsDataFile.createNewFile()) {
                    getLogger().warning("No se pudo crear elevators.yml");
                }
            } catch (IOException e) {
                // An IOException is rethrown unchecked, which ends onEnable or reloadAll at this
                // point.
                throw new RuntimeException("No se pudo crear elevators.yml", e);
            }
        }
        // An empty or newly created file yields an empty configuration, which lets the migration
        // step decide whether there is anything to import.
        this.elevatorsDataConfig = YamlConfiguration.loadConfiguration(elevatorsDataFile);
        migrateLegacyElevatorDataIfNeeded();
    }

    /**
     * Imports elevator data from config.yml only when elevators.yml has neither a non-empty
     * "elevators-data" section nor a non-empty "elevators" list.
     */
    private void migrateLegacyElevatorDataIfNeeded() {
        if (elevatorsDataConfig == null) {
            return;
        }

        boolean alreadyHasData = false;
        ConfigurationSection currentData = elevatorsDataConfig.getConfigurationSection("elevators-data");
        if (currentData != null && !currentData.getKeys(false).isEmpty()) {
            alreadyHasData = true;
        }
        List<String> currentLegacyList = elevatorsDataConfig.getStringList("elevators");
        if (currentLegacyList != null && !currentLegacyList.isEmpty()) {
            alreadyHasData = true;
        }
        if (alreadyHasData) {
            return;
        }

        // Legacy data is read from the main config.yml under the same two keys elevators.yml uses.
        ConfigurationSection legacyData = getConfig().getConfigurationSection("elevators-data");
        List<String> legacyList = getConfig().getStringList("elevators");
        boolean hasLegacyData = legacyData != null && !legacyData.getKeys(false).isEmpty();
        boolean hasLegacyList = legacyList != null && !legacyList.isEmpty();

        if (!hasLegacyData && !hasLegacyList) {
            return;
        }

        if (hasLegacyData) {
            // Clearing the path first removes any empty section left in the file before new
            // entries are copied.
            elevatorsDataConfig.set("elevators-data", null);
            ConfigurationSection newSec = elevatorsDataConfig.createSection("elevators-data");
            for (String keyStr : legacyData.getKeys(false)) {
                ConfigurationSection sec = legacyData.getConfigurationSection(keyStr);
                if (sec == null) {
                    continue;
                }
                // Copies each entry's values deeply into a new section of the same key; keys that
                // are not sections are skipped.
                newSec.createSection(keyStr, sec.getValues(true));
            }
        }

        if (hasLegacyList) {
            elevatorsDataConfig.set("elevators", new ArrayList<>(legacyList));
        }

        // config.yml keeps its copy, but after this save elevators.yml holds data, so the check
        // above stops the migration from running again.
        saveElevatorsDataFile();
        getLogger().info("Migrated elevator data from config.yml to elevators.yml");
    }

    private void saveElevatorsDataFile() {
        if (elevatorsDataConfig == null || elevatorsDataFile == null)
            return;
        try {
            elevatorsDataConfig.save(elevatorsDataFile);
        } catch (IOException e) {
            getLogger().log(Level.SEVERE, "No se pudo guardar elevators.yml", e);
        }
    }

    /**
     * Clears all in-memory state first, so calling it again replaces the registry instead of
     * merging. When the "elevators-data" section exists it is the only source; the legacy
     * "elevators" list is read only when that section is absent.
     */
    public void loadElevatorsFromConfig() {
        elevators.clear();
        elevatorOwners.clear();
        elevatorFriends.clear();
        elevatorLocked.clear();
        unloadedWorldElevators.clear();

        if (elevatorsDataConfig == null) {
            setupElevatorsDataFile();
        }

        int count = 0;

        ConfigurationSection dataSec = elevatorsDataConfig.getConfigurationSection("elevators-data");
        if (dataSec != null) {
            for (String keyStr : dataSec.getKeys(false)) {
                try {
                    // Keys have the form "world,x,y,z", for example "world,10,64,-5"; keys with
                    // fewer than four parts are skipped without a log line.
                    String[] parts = keyStr.split(",");
                    if (parts.length < 4)
                        continue;
                    World w = Bukkit.getWorld(parts[0]);
                    if (w == null) {
                        getLogger().warning("Mundo no encontrado para elevador: " + parts[0]);
                        ConfigurationSection kept = dataSec.getConfigurationSection(keyStr);
                        // The raw values are kept, with an empty map when the entry has no
                        // section, so saveElevatorsToConfig can write the entry back unchanged.
                        unloadedWorldElevators.put(keyStr, kept == null ? Map.of() : kept.getValues(true));
                        continue;
                    }
                    // A non-numeric coordinate throws NumberFormatException, which the catch at
                    // the end of the loop logs before it moves to the next key.
                    int x = Integer.parseInt(parts[1]);
                    int y = Integer.parseInt(parts[2]);
                    int z = Integer.parseInt(parts[3]);

                    Location block = blockLoc(new Location(w, x, y, z));

                    Block b = block.getBlock();
                    // An entry skipped here for a non-concrete block is absent from memory, so the
                    // next save leaves it out of the file. Entries of unloaded worlds are kept above.
                    if (!isElevatorBlockType(b.getType())) {
                        getLogger().warning("Elevador en " + keyStr + " ya no es un bloque de concreto, omitiendo.");
                        continue;
                    }

                    elevators.add(block);

                    ConfigurationSection sec = dataSec.getConfigurationSection(keyStr);
                    if (sec != null) {
                        // Owner (can be null)
                        String ownerStr = sec.getString("owner", null);
                        if (ownerStr != null && !ownerStr.isEmpty()) {
                            try {
                                // A malformed UUID leaves no owner entry, which getElevatorOwner
                                // treats the same as no owner; the elevator itself stays
                                // registered.
                                elevatorOwners.put(block, UUID.fromString(ownerStr));
                            } catch (IllegalArgumentException iae) {
                                getLogger().warning("Invalid owner UUID at " + keyStr + ": " + ownerStr);
                            }
                        } else {
                            // After the clear at the start this stores an explicit null owner for
                            // the position.
                            elevatorOwners.putIfAbsent(block, null);
                        }

                        // Permitted list
                        List<String> permList = sec.getStringList("permitted");
                        // Malformed friend UUIDs are logged and skipped, while the valid ones in
                        // the same list are still kept.
                        if (permList != null && !permList.isEmpty()) {
                            Set<UUID> set = new HashSet<>();
                            for (String uuidStr : permList) {
                                try {
                                    set.add(UUID.fromString(uuidStr));
                                } catch (IllegalArgumentException e) {
                                    getLogger().warning("Invalid permitted UUID at " + keyStr + ": " + uuidStr);
                                }
                            }
                            elevatorFriends.put(block, set);
                        } else {
                            elevatorFriends.putIfAbsent(block, new HashSet<>());
                        }

                        // Locked flag
                        boolean locked = sec.getBoolean("locked", false);
                        // A missing "locked" value reads as false.
                        elevatorLocked.put(block, locked);
                    } else {
                        // fallback defaults
                        elevatorOwners.putIfAbsent(block, null);
                        // Same defaults as a legacy list entry: no owner, no friends, unlocked.
                        elevatorFriends.putIfAbsent(block, new HashSet<>());
                        elevatorLocked.putIfAbsent(block, false);
                    }

                    // Counts only entries actually registered; skipped and failed keys are left
                    // out of the logged total.
                    count++;
                } catch (Exception e) {
                    getLogger().log(Level.WARNING,
                            "Error loading elevators-data entry: " + keyStr, e);
                }
            }
            getLogger().info("Elevator locations loaded (with data): " + count);
            // Returning here keeps the legacy list from being read as well, even though saves
            // write both forms.
            return;
        }

        // Legacy format: bare "world,x,y,z" strings with no owner, friends or lock data.
        List<String> raw = elevatorsDataConfig.getStringList("elevators");
        if (raw != null && !raw.isEmpty()) {
            for (String s : raw) {
                try {
                    String[] parts = s.split(",");
                    if (parts.length < 4)
                        continue;
                    World w = Bukkit.getWorld(parts[0]);
                    if (w == null) {
                        // Kept with an empty data map, so the next save writes it both into the
                        // list and as an empty section.
                        unloadedWorldElevators.put(s, Map.of());
                        continue;
                    }
                    int x = Integer.parseInt(parts[1]);
                    int y = Integer.parseInt(parts[2]);
                    int z = Integer.parseInt(parts[3]);

                    Location block = blockLoc(new Location(w, x, y, z));

                    Block b = block.getBlock();
                    if (!isElevatorBlockType(b.getType())) {
                        getLogger().warning("Elevador legacy en " + s + " ya no es un bloque de concreto, omitiendo.");
                        continue;
                    }

                    // Legacy elevators get no owner and an empty friend set and start unlocked.
                    elevators.add(block);
                    elevatorOwners.putIfAbsent(block, null);
                    elevatorFriends.putIfAbsent(block, new HashSet<>());
                    elevatorLocked.putIfAbsent(block, false);
                    count++;
                } catch (Exception e) {
                    getLogger().log(Level.WARNING, "Error loading elevator location: " + s, e);
                }
            }
            getLogger().info("Elevator locations loaded (legacy): " + count);
        } else {
            getLogger().info("Elevator locations loaded: 0");
        }
    }

    /**
     * Rebuilds both the legacy list and the "elevators-data" section from memory on every call,
     * then writes the file.
     */
    public void saveElevatorsToConfig() {
        if (elevatorsDataConfig == null) {
            setupElevatorsDataFile();
        }

        List<String> list = new ArrayList<>();
        for (Location loc : elevators) {
            if (loc.getWorld() == null)
                continue;
            list.add(loc.getWorld().getName() + "," + loc.getBlockX() + "," + loc.getBlockY() + "," + loc.getBlockZ());
        }
        // Entries from unloaded worlds are appended so the list still names them.
        list.addAll(unloadedWorldElevators.keySet());
        elevatorsDataConfig.set("elevators", list);

        elevatorsDataConfig.set("elevators-data", null);
        // The path was set to null just before, so entries removed from memory disappear from the
        // file; kept unloaded-world entries are written back first.
        ConfigurationSection dataSec = elevatorsDataConfig.createSection("elevators-data");
        // Entries of worlds that were not loaded are written back as they were read.
        unloadedWorldElevators.forEach(dataSec::createSection);

        for (Location loc : elevators) {
            if (loc.getWorld() == null)
                continue;
            String keyStr = loc.getWorld().getName() + "," + loc.getBlockX() + "," + loc.getBlockY() + ","
                    + loc.getBlockZ();

            ConfigurationSection sec = dataSec.createSection(keyStr);

            UUID owner = elevatorOwners.get(loc);
            // No owner key is written for a null owner; loading treats a missing owner as null.
            if (owner != null) {
                sec.set("owner", owner.toString());
            }

            Set<UUID> friends = elevatorFriends.get(loc);
            // The permitted list is written only when non-empty; a missing list loads as an empty
            // set.
            if (friends != null && !friends.isEmpty()) {
                List<String> permList = new ArrayList<>();
                for (UUID u : friends) {
                    permList.add(u.toString());
                }
                sec.set("permitted", permList);
            }

            boolean locked = elevatorLocked.getOrDefault(loc, false);
            // The lock flag is always written, so every saved entry has at least this key.
            sec.set("locked", locked);
        }

        saveElevatorsDataFile();
    }

    /**
     * Replaces the global set from config.yml; strings that are not valid UUIDs are dropped
     * without a log line.
     */
    public void loadPermittedFromConfig() {
        List<String> list = getConfig().getStringList("permitted");
        permittedGlobal.clear();
        for (String s : list) {
            try {
                permittedGlobal.add(UUID.fromString(s));
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    /**
     * saveConfig writes the whole in-memory config.yml, not just this key.
     */
    public void savePermittedToConfig() {
        List<String> list = new ArrayList<>();
        for (UUID uuid : permittedGlobal) {
            list.add(uuid.toString());
        }
        getConfig().set("permitted", list);
        saveConfig();
    }

    /**
     * Each change saves config.yml at once, so the set survives a crash.
     */
    public void permitPlayer(UUID uuid) {
        permittedGlobal.add(uuid);
        savePermittedToConfig();
    }

    public void revokePlayer(UUID uuid) {
        permittedGlobal.remove(uuid);
        savePermittedToConfig();
    }

    // ======================== Recipes ========================

    public void registerElevatorRecipe() {
        // Same key onEnable and reloadAll remove, so only one default recipe exists at a time.
        NamespacedKey recipeKey = new NamespacedKey(this, "elevator_block");
        try {
            Bukkit.removeRecipe(recipeKey);
        } catch (Exception ignored) {
        }

        // When crafting is disabled the default recipe stays removed by the call above.
        if (!getConfig().getBoolean("crafting.enabled", true)) {
            getLogger().info("Receta vanilla omitida porque crafting.enabled=false");
            return;
        }

        // If we have any custom ELEVATOR recipes loaded, don't register the default
        // vanilla one.
        boolean hasCustomElevatorRecipes = false;
        // Any stored definition whose result type is an elevator stops the default recipe from
        // being registered.
        for (ElevatorRecipeDefinition def : recipeStorage.getAll()) {
            if (def.getResultType().isElevator()) {
                hasCustomElevatorRecipes = true;
                break;
            }
        }
        if (hasCustomElevatorRecipes) {
            getLogger().info("Receta vanilla de elevador omitida porque hay recetas personalizadas");
            return;
        }

        // The result comes from the item factory as one white concrete elevator item, so crafting
        // it yields the item form rather than plain concrete.
        ItemStack result = items.create(null, Material.WHITE_CONCRETE, 1);
        ShapedRecipe recipe = new ShapedRecipe(recipeKey, result);
        // Iron ingots fill the border except the top middle, which takes redstone, with an ender
        // pearl in the centre: 7 iron, 1 redstone, 1 pearl.
        recipe.shape("IRI", "IEI", "III");
        recipe.setIngredient('R', Material.REDSTONE);
        recipe.setIngredient('I', Material.IRON_INGOT);
        recipe.setIngredient('E', Material.ENDER_PEARL);

        Bukkit.addRecipe(recipe);
        getLogger().info("Receta vanilla de elevador registrada");
    }

    public void registerElevatorRecolorRecipe() {
        // The early return skips the removal, but onEnable and reloadAll already remove this key,
        // so disabling leaves no recolor recipe.
        if (!getConfig().getBoolean("crafting.recolor_enabled", true))
            return;

        try {
            Bukkit.removeRecipe(recolorRecipeKey);
        } catch (Exception ignored) {
        }

        // The recipe's own result is always one white concrete; the two choices below require one
        // concrete of any of the 16 colours and one dye of any of the 16 colours.
        ItemStack dummyResult = new ItemStack(Material.WHITE_CONCRETE);
        ShapelessRecipe recipe = new ShapelessRecipe(recolorRecipeKey, dummyResult);

        recipe.addIngredient(new RecipeChoice.MaterialChoice(
                Material.WHITE_CONCRETE, Material.ORANGE_CONCRETE, Material.MAGENTA_CONCRETE,
                Material.LIGHT_BLUE_CONCRETE, Material.YELLOW_CONCRETE, Material.LIME_CONCRETE,
                Material.PINK_CONCRETE, Material.GRAY_CONCRETE, Material.LIGHT_GRAY_CONCRETE,
                Material.CYAN_CONCRETE, Material.PURPLE_CONCRETE, Material.BLUE_CONCRETE,
                Material.BROWN_CONCRETE, Material.GREEN_CONCRETE, Material.RED_CONCRETE,
                Material.BLACK_CONCRETE));

        recipe.addIngredient(new RecipeChoice.MaterialChoice(
                Material.WHITE_DYE, Material.ORANGE_DYE, Material.MAGENTA_DYE,
                Material.LIGHT_BLUE_DYE, Material.YELLOW_DYE, Material.LIME_DYE,
                Material.PINK_DYE, Material.GRAY_DYE, Material.LIGHT_GRAY_DYE,
                Material.CYAN_DYE, Material.PURPLE_DYE, Material.BLUE_DYE,
                Material.BROWN_DYE, Material.GREEN_DYE, Material.RED_DYE,
                Material.BLACK_DYE));

        Bukkit.addRecipe(recipe);
    }

    // ================== Cooldown API ==================

    public int resolveUseCooldownTicks(Player p) {
        // Returns a cooldown in ticks; null players and holders of either bypass permission get 0.
        if (p == null)
            return 0;

        if (p.hasPermission("elevador.bypass") || p.hasPermission("elevador.cooldown.bypass")) {
            return 0;
        }

        // Negative defaults are clamped to 0, meaning no cooldown.
        int base = Math.max(0, getConfig().getInt("cooldowns.default_ticks", 0));
        int chosen = base;

        ConfigurationSection sec = getConfig().getConfigurationSection("cooldowns.by_permission");
        if (sec != null) {
            // Among the permissions the player holds, the shortest positive cooldown wins. A held
            // entry of 0 ends the search with no cooldown. When the chosen value is still 0 (the
            // default), the first positive match replaces it, so a matching permission can add a
            // cooldown where the default has none. Example: default 60, vip=40, mvp=20, player
            // holds both, result 20. Permission names hold dots, so the YAML nests them and they
            // are read as the deep keys that carry a value.
            for (String perm : sec.getKeys(true)) {
                if (sec.isConfigurationSection(perm))
                    continue;
                // Negative values are clamped to 0 as well, so a held negative entry also ends the
                // search with no cooldown.
                int ticks = Math.max(0, sec.getInt(perm, 0));
                if (!p.hasPermission(perm))
                    continue;

                if (ticks <= 0) {
                    chosen = 0;
                    break;
                }

                if (chosen <= 0)
                    chosen = ticks;
                else
                    chosen = Math.min(chosen, ticks);
            }
        }

        return chosen;
    }

    /**
     * Compares a stored deadline with the current nanoTime by subtraction, which stays correct
     * across clock wraparound; expired entries stay in the map and simply give 0.
     */
    public long getUseCooldownRemainingNanos(Player p) {
        if (p == null)
            return 0;
        long now = System.nanoTime();
        Long until = useCooldownUntil.get(p.getUniqueId());
        if (until == null)
            return 0;
        long remaining = until - now;
        return Math.max(0, remaining);
    }

    public void startUseCooldown(Player p, int ticks) {
        if (p == null)
            return;
        if (ticks <= 0)
            return;

        long now = System.nanoTime();
        // For example 40 ticks becomes 2,000,000,000 ns, so the deadline is two seconds from now;
        // zero or negative tick counts set no cooldown.
        long until = now + ticksToNanos(ticks);
        useCooldownUntil.put(p.getUniqueId(), until);
    }

    /**
     * Rounds up, never down, so a cooldown still running never shows as zero. Example:
     * 1,234,000,000 ns with 1 decimal gives 1.234 s, ceil(12.34)/10 = 1.3, shown "1.3s"; with 0
     * decimals it shows "2s".
     */
    public String formatCooldownRemaining(long remainingNanos) {
        if (remainingNanos <= 0)
            return "0s";
        int decimals = Math.max(0, getConfig().getInt("cooldowns.display_decimals", 1));
        double seconds = remainingNanos / 1_000_000_000.0;

        double factor = Math.pow(10.0, decimals);
        double rounded = Math.ceil(seconds * factor) / factor;

        if (decimals <= 0) {
            return ((int) Math.ceil(rounded)) + "s";
        }
        // Locale.ROOT keeps a dot as the decimal separator whatever the server's default locale
        // is.
        return String.format(Locale.ROOT, "%." + decimals + "fs", rounded);
    }

    private static long ticksToNanos(int ticks) {
        // One tick is 50 ms at the standard 20 ticks per second; the long literal makes the
        // multiplication happen in long, so large tick counts do not overflow int.
        return ticks * 50_000_000L;
    }

    // ================== ActionBar API ==================

    public void sendActionBar(Player p, String msg) {
        if (p == null)
            return;
        if (msg == null || msg.isEmpty())
            return;

        // A limit of 0 or less turns throttling off and sends every message.
        int limitTicks = Math.max(0, getConfig().getInt("actionbar.rate_limit_ticks", 0));
        if (limitTicks <= 0) {
            ActionBarCompat.send(p, msg);
            return;
        }

        long now = System.nanoTime();
        long minDelta = ticksToNanos(limitTicks);

        UUID uuid = p.getUniqueId();
        Long last = actionBarLastSent.get(uuid);

        // Messages inside the window are dropped, not queued; with a 10 tick limit only one
        // message per 500 ms reaches each player.
        if (last == null || (now - last) >= minDelta) {
            actionBarLastSent.put(uuid, now);
            ActionBarCompat.send(p, msg);
        }
    }

    // ================== Locale polling ==================

    private void startLocalePolling() {
        if (!getConfig().getBoolean("locale_sync.enabled", true))
            return;

        // The interval is at least 10 ticks whatever the config says, and the same value is used
        // as the first delay.
        long interval = Math.max(10L, getConfig().getLong("locale_sync.interval_ticks", 20L));

        SchedulerCompat.runGlobalTimer(this, () -> {
            for (Player p : Bukkit.getOnlinePlayers()) {
                String now = lang.normalizeLocale(p.getLocale());
                String last = lastLocale.get(p.getUniqueId());
                // A player seen for the first time has no stored locale, so they are synced once
                // on the first pass.
                if (last != null && last.equals(now))
                    continue;

                lastLocale.put(p.getUniqueId(), now);
                // The sync is handed to a task scheduled for that player instead of running inside
                // the global timer loop.
                SchedulerCompat.runNowForPlayer(this, p, () -> localeSyncListener.syncPlayerEverywhere(p));
            }
        }, interval, interval);
    }

    /**
     * Strips fractions and rotation: (10.7, 64.2, -3.4) becomes (10, 64, -4), since block
     * coordinates are floored. A null location, or one without a world, is returned unchanged.
     */
    private static Location blockLoc(Location loc) {
        if (loc == null || loc.getWorld() == null)
            return loc;
        return new Location(loc.getWorld(), loc.getBlockX(), loc.getBlockY(), loc.getBlockZ());
    }

    public NamespacedKey getElevatorPartKey() {
        return partKey;
    }

    public NamespacedKey getElevatorPartIdKey() {
        return partIdKey;
    }

    public RecipeStorageService getRecipeStorage() {
        return recipeStorage;
    }

    public RecipeRegistryService getRecipeRegistry() {
        return recipeRegistry;
    }
}
