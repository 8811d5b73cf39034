/*
 * Turns marked blocks into elevators: placing an elevator item registers the block with its
 * placer, breaking one unregisters it and hands back an elevator item of the same material, and
 * jumping or sneaking on one moves the player to the nearest usable elevator straight above or
 * below. Both movement events feed handleElevatorUse, which checks lock, permission and per-player
 * cooldown before findTargetElevator scans the column and doTeleport plays sounds, shows floor
 * visuals and teleports. The plugin holds the registry queried through isElevator, and place and
 * break update it together with the tile-state marker.
 */
package draratec.Elevador;

import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.TileState;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.util.Vector;

public class ElevatorListener implements Listener {

    private final ElevadorPlugin plugin;
    /**
     * Marker key written as a byte into the tile state of placed elevator blocks and removed again
     * when one is broken.
     */
    private final NamespacedKey key;
    private final ElevatorVisuals visuals;

    public ElevatorListener(ElevadorPlugin plugin) {
        this.plugin = plugin;
        this.key = plugin.getElevatorKey();
        // Floor label and particle helper owned by this listener; within this listener only
        // doTeleport uses it.
        this.visuals = new ElevatorVisuals(plugin);
    }

    /**
     * Only items recognised as elevator items register a block. Every other placement passes
     * through untouched. It runs last and skips a placement another plug-in cancelled.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockPlace(final BlockPlaceEvent event) {
        ItemStack item = event.getItemInHand();
        if (!plugin.items.isElevatorItem(item)) return;

        Block placed = event.getBlockPlaced();

        // marca persistente
        if (placed.getState() instanceof TileState state) {
            // Blocks without a tile state skip the marker and rely on the plugin registry alone;
            // update() writes the changed state back to the world.
            state.getPersistentDataContainer().set(key, PersistentDataType.BYTE, (byte) 1);
            state.update();
        }

        // Stores the placer's UUID along with the block location.
        plugin.addElevator(placed.getLocation(), event.getPlayer().getUniqueId());
        sendActionBar(event.getPlayer(), plugin.lang.tr(event.getPlayer(), "messages.placed"));
    }

    /** Runs after ordinary protection plug-ins and skips a break one of them cancelled. */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onBlockBreak(final BlockBreakEvent event) {
        Block b = event.getBlock();
        // Blocks that are not registered elevators return here, so ordinary breaks are left alone.
        if (!plugin.isElevator(b.getLocation())) return;

        Player p = event.getPlayer();
        // A refused break is cancelled before anything changes, so the marker, the registry entry
        // and the block all stay.
        if (!plugin.canBreakElevator(p, b.getLocation())) {
            event.setCancelled(true);
            sendActionBar(p, plugin.lang.tr(p, "messages.not_owner_break"));
            return;
        }

        // limpa marca
        if (b.getState() instanceof TileState state) {
            state.getPersistentDataContainer().remove(key);
            state.update();
        }

        // Vanilla drops are suppressed, and the player gets an elevator item built from the
        // block's material instead.
        event.setDropItems(false);
        plugin.removeElevator(b.getLocation());

        sendActionBar(p, plugin.lang.tr(p, "messages.removed"));

        // item do próprio elevador, do mesmo material do bloco
        Material type = b.getType();
        // The block still holds its type during the break event, so the returned item matches the
        // broken block.
        ItemStack elevatorItem = plugin.items.create(p, type, 1);

        // coloca no inventário; o que não couber cai no chão
        Map<Integer, ItemStack> leftover = p.getInventory().addItem(elevatorItem);
        if (!leftover.isEmpty()) {
            // Each stack the inventory cannot take drops at the block's center, offset half a
            // block on each axis.
            leftover.values().forEach(stack -> b.getWorld().dropItemNaturally(b.getLocation().add(0.5, 0.5, 0.5), stack));
        }
    }

    @EventHandler
    public void onPlayerMove(final PlayerMoveEvent event) {
        Player p = event.getPlayer();

        // Flying, gliding, riding or swimming players never trigger the elevator.
        if (p.isFlying() || p.isGliding() || p.isInsideVehicle() || p.isSwimming()) return;

        Location from = event.getFrom();
        Location to = event.getTo();
        if (to == null) return;

        // Only upward movement such as a jump continues; level moves and falls return here.
        if (to.getY() <= from.getY()) return;

        // checa o bloco sob os pés (Y-1)
        Location fromFeet = from.clone().subtract(0, 0.1, 0);
        Block blockUnder = fromFeet.getBlock();

        if (!plugin.isElevator(blockUnder.getLocation())) return;

        // Upward movement from an elevator block searches upward.
        handleElevatorUse(p, blockUnder.getLocation(), true);
    }

    @EventHandler
    public void onPlayerSneak(final PlayerToggleSneakEvent event) {
        Player p = event.getPlayer();
        // Only pressing sneak triggers a descent; releasing it returns here.
        if (!event.isSneaking()) return;

        // checa o bloco sob os pés
        Location feetLocation = p.getLocation().clone().subtract(0, 0.1, 0);
        Block blockUnder = feetLocation.getBlock();

        if (plugin.isElevator(blockUnder.getLocation())) {
            handleElevatorUse(p, blockUnder.getLocation(), false);
        }
    }

    private void handleElevatorUse(Player p, Location elevatorLoc, boolean ascend) {
        // A locked elevator that the player cannot use, without elevador.bypass, reports the
        // locked message; any other refusal from canUseElevator gets the no-permission message
        // below.
        if (plugin.isLocked(elevatorLoc) && !plugin.canUseElevator(p, elevatorLoc) && !p.hasPermission("elevador.bypass")) {
            sendActionBar(p, plugin.lang.tr(p, "messages.locked"));
            return;
        }
        if (!plugin.canUseElevator(p, elevatorLoc)) {
            sendActionBar(p, plugin.lang.tr(p, "messages.no_permission_use"));
            return;
        }

        // cooldown de uso por jogador
        int cooldownTicks = plugin.resolveUseCooldownTicks(p);
        // A cooldown of zero or less skips both this check and the cooldown start further down.
        if (cooldownTicks > 0) {
            long remaining = plugin.getUseCooldownRemainingNanos(p);
            if (remaining > 0L) {
                sendActionBar(p, plugin.lang.tr(p, "messages.cooldown", Map.of("time", plugin.formatCooldownRemaining(remaining))));
                return;
            }
        }

        // A null target means no usable elevator in range, and the message key follows the
        // direction.
        Location target = findTargetElevator(elevatorLoc, ascend, p);
        if (target == null) {
            String key = ascend ? "messages.no_elevator_above" : "messages.no_elevator_below";
            sendActionBar(p, plugin.lang.tr(p, key));
            return;
        }

        // inicia cooldown após validar destino
        if (cooldownTicks > 0) {
            plugin.startUseCooldown(p, cooldownTicks);
        }

        doTeleport(p, target, elevatorLoc, ascend);
    }

    /**
     * Scans the start block's column one block at a time, up to search-range blocks away (default
     * 50), and returns the first registered elevator with two passable blocks above it. From
     * startY 64 going up with range 50, it checks Y 65 through 114. The result stands on that
     * block at its center, keeping the player's yaw and pitch; null comes back if the world is
     * missing or nothing qualifies.
     */
    private Location findTargetElevator(Location startBlockLoc, boolean up, Player player) {
        FileConfiguration cfg = plugin.getConfig();
        int range = cfg.getInt("search-range", 50);
        World world = startBlockLoc.getWorld();

        if (world == null) return null;

        int startY = startBlockLoc.getBlockY();
        int x = startBlockLoc.getBlockX();
        int z = startBlockLoc.getBlockZ();

        for (int i = 1; i <= range; i++) {
            int y = up ? (startY + i) : (startY - i);
            // Heights outside the world's build range are skipped rather than ending the loop.
            if (y < world.getMinHeight() || y >= world.getMaxHeight()) continue;

            Location checkLoc = new Location(world, x, y, z);

            if (plugin.isElevator(checkLoc)) {
                // Feet and head space must both be free, so a covered elevator is passed over and
                // the scan goes on to the next one.
                Block feetBlock = world.getBlockAt(x, y + 1, z);
                Block headBlock = world.getBlockAt(x, y + 2, z);
                if (isPassable(feetBlock) && isPassable(headBlock)) {
                    return new Location(world, x + 0.5, y + 1.0, z + 0.5,
                            player.getLocation().getYaw(),
                            player.getLocation().getPitch());
                }
            }
        }
        return null;
    }

    /**
     * Air and every non-solid material count as passable, as do the listed fluids and plants.
     */
    private boolean isPassable(Block block) {
        Material type = block.getType();
        return type.isAir() ||
                !type.isSolid() ||
                type == Material.WATER ||
                type == Material.LAVA ||
                type == Material.VINE ||
                type == Material.TALL_GRASS ||
                type == Material.FERN ||
                type == Material.DEAD_BUSH;
    }

    /**
     * The sound name is read from config as an enum constant name and upper-cased before lookup;
     * an unknown name leaves sound null, so the direction's built-in fallback plays. Sounds play
     * at the start and again at the destination, around the teleport.
     */
    private void doTeleport(Player p, Location targetLoc, Location startBlockLoc, boolean ascend) {
        FileConfiguration cfg = plugin.getConfig();

        // ===== Som (configurável para subida / descida) =====
        String soundName = ascend
                ? cfg.getString("sound.ascend", "BLOCK_AMETHYST_CLUSTER_HIT")
                : cfg.getString("sound.descend", "BLOCK_AMETHYST_CLUSTER_FALL");

        float volume = (float) cfg.getDouble("sound.volume", 0.5);
        float pitch = (float) cfg.getDouble("sound.pitch", 1.0);

// Volume/pitch para o jogador que usou o elevador (auto-play)
// Se não existirem no config, cai para volume/pitch global.
        float selfVolume = (float) cfg.getDouble("sound.self_volume", volume);
        float selfPitch = (float) cfg.getDouble("sound.self_pitch", pitch);

// Alcance do som (em blocos). Qualquer jogador fora do raio não ouve.
        double radius = cfg.getDouble("sound.radius", 16.0);
        // Squaring once lets distances be compared without a square root; the default radius 16
        // gives 256.
        double radiusSq = radius * radius;

        Sound fallback = ascend ? Sound.ENTITY_ENDER_DRAGON_FLAP : Sound.BLOCK_LAVA_POP;
        Sound sound;
        try {
            sound = Sound.valueOf(soundName.toUpperCase());
        } catch (IllegalArgumentException ex) {
            sound = null;
        }

// Som no local de origem -> jogadores próximos
        Location originSoundLoc = startBlockLoc.clone().add(0.5, 1.0, 0.5);
        playElevatorSoundAt(p, originSoundLoc, sound, fallback, volume, pitch, selfVolume, selfPitch, radiusSq);

// ===== Label de andar + partículas =====
        Block fromBlock = startBlockLoc.getBlock();
        // One block below the arrival point is the destination elevator block itself.
        Block toBlock = targetLoc.clone().add(0, -1.0, 0).getBlock();
        visuals.showFloorInfoAndParticles(p, fromBlock, toBlock);

        // zera a velocidade na subida
        if (ascend) {
            // Clearing velocity drops the jump's upward motion before the teleport.
            p.setVelocity(new Vector(0, 0, 0));
        }

        // The teleport goes through TeleportCompat only while the player is online; the
        // destination sound below plays either way.
        if (p.isOnline()) {
            TeleportCompat.teleport(p, targetLoc);
        }

// Som no destino (onde o jogador chegará) -> jogadores próximos
        Location destSoundLoc = targetLoc.clone();
        playElevatorSoundAt(p, destSoundLoc, sound, fallback, volume, pitch, selfVolume, selfPitch, radiusSq);
    }

    /**
     * Plays the sound to every other player in center's world within the radius, then to main with
     * the self volume and pitch whatever the distance.
     */
    private void playElevatorSoundAt(Player main, Location center, Sound sound, Sound fallback,
                                     float volume, float pitch,
                                     float selfVolume, float selfPitch,
                                     double radiusSq) {
        // A location without a world has no players to reach, so nothing plays.
        if (center.getWorld() == null) return;

        Sound use = sound != null ? sound : fallback;

        // Toca o som para TODOS os players próximos (incluindo o próprio, mas com volume/pitch separado)
        for (Player other : center.getWorld().getPlayers()) {
            // ignora o jogador principal aqui (ele vai tocar logo abaixo com "self_volume/self_pitch")
            if (other.equals(main)) continue;

            // fora do raio -> não ouve
            if (other.getLocation().distanceSquared(center) > radiusSq) continue;

            other.playSound(center, use, volume, pitch);
        }

// e o próprio player ouve com o volume/pitch dele
        main.playSound(center, use, selfVolume, selfPitch);
    }

    private void sendActionBar(Player p, String msg) {
        plugin.sendActionBar(p, msg);
    }
}
