/*
 * Handles the /elevador command and its tab completion, turning each subcommand into a call on the
 * plugin object and a translated reply. onCommand lowercases the first argument and switches on
 * it. Admin subcommands first check the elevador.admin permission. The lock, unlock, list, add and
 * remove subcommands find the block under the player's feet and act on it only if the plugin says
 * it is an elevator. Every reply goes through send, which translates a message key for the viewer
 * and fills in the {label} placeholder.
 */
package draratec.Elevador;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.StringUtil;

/**
 * Comandos:
 * /elevador give <player> [amount]  (admin)
 * /elevador permit <player>         (admin)
 * /elevador revoke <player>         (admin)
 * /elevador add <player>    - Adiciona amigo
 * /elevador remove <player> - Remove amigo
 * /elevador list            - Lista amigos
 * /elevador lock            - Bloqueia o elevador atual
 * /elevador unlock          - Desbloqueia o elevador atual
 * /elevador reload          - Recarrega config/mensagens (admin)
 * /elevador recipe          - Abre o editor de receitas (admin)
 */
public class ElevatorCommand implements CommandExecutor, TabCompleter {

    /**
     * Shared plugin object: it gives access to translations (lang), item creation (items), the
     * recipe editor (recipeGui) and all per-elevator state such as owner, friends and lock flag.
     */
    private final ElevadorPlugin plugin;

    public ElevatorCommand(ElevadorPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Null when the command comes from the console; send passes it on as the viewer for
        // translation.
        final Player viewer = (sender instanceof Player p) ? p : null;

        // With no arguments the command prints the help lines; the admin lines are added only for
        // senders with elevador.admin.
        if (args.length == 0) {
            send(sender, viewer, "commands.help_title", Map.of("label", label));
            send(sender, viewer, "commands.help_add", Map.of("label", label));
            send(sender, viewer, "commands.help_remove", Map.of("label", label));
            send(sender, viewer, "commands.help_list", Map.of("label", label));
            send(sender, viewer, "commands.help_lock", Map.of("label", label));
            send(sender, viewer, "commands.help_unlock", Map.of("label", label));
            if (sender.hasPermission("elevador.admin")) {
                send(sender, viewer, "commands.help_admin", Map.of());
                send(sender, viewer, "commands.help_give", Map.of("label", label));
                send(sender, viewer, "commands.help_permit", Map.of("label", label));
                send(sender, viewer, "commands.help_revoke", Map.of("label", label));
                send(sender, viewer, "commands.help_reload", Map.of("label", label));
                send(sender, viewer, "commands.help_recipe", Map.of("label", label));
            }
            return true;
        }

        // Locale.ROOT keeps the lowercasing independent of the server locale, so "LOCK" always
        // matches "lock".
        String sub = args[0].toLowerCase(Locale.ROOT);
        switch (sub) {
            case "recipe": {
                if (!sender.hasPermission("elevador.admin")) {
                    send(sender, viewer, "commands.recipe_only_admin", Map.of());
                    return true;
                }
                if (sender instanceof Player p) {
                    p.sendMessage(plugin.lang.tr(p, "chat.recipe.opened_editor"));
                    // Opening the editor is handed to SchedulerCompat for this player instead of
                    // being called directly.
                    SchedulerCompat.runNowForPlayer(plugin, p, () -> plugin.recipeGui.openBrowser(p));
                    return true;
                } else {
                    send(sender, viewer, "commands.only_players", Map.of());
                    return true;
                }
            }
            case "give": {
                if (!sender.hasPermission("elevador.admin")) {
                    send(sender, viewer, "commands.no_permission", Map.of());
                    return true;
                }
                if (args.length < 2) {
                    send(sender, viewer, "commands.usage_give", Map.of("label", label));
                    return true;
                }

                String targetName = args[1];
                // The lookup by name only finds online players, so an offline target is rejected
                // with must_be_online.
                Player targetPlayer = Bukkit.getPlayer(targetName);
                if (targetPlayer == null) {
                    send(sender, viewer, "commands.must_be_online", Map.of());
                    return true;
                }

                // The amount defaults to 10 and an explicit value must be 1 to 64: "0" or "65"
                // gives amount_range, and "abc" gives invalid_amount through the caught
                // NumberFormatException.
                int amount = 10; // padrão
                if (args.length >= 3) {
                    try {
                        amount = Integer.parseInt(args[2]);
                        if (amount < 1 || amount > 64) {
                            send(sender, viewer, "commands.amount_range", Map.of());
                            return true;
                        }
                    } catch (NumberFormatException e) {
                        send(sender, viewer, "commands.invalid_amount", Map.of());
                        return true;
                    }
                }
                // The target is passed as the viewer, so the item's name and lore are in the
                // receiving player's language.
                ItemStack elevatorBlock = plugin.items.create(targetPlayer, Material.WHITE_CONCRETE, amount);
                // addItem returns the stacks that did not fit; each one is dropped at the target's
                // position, and the sender gets gave_dropped instead of gave.
                Map<Integer, ItemStack> leftover = targetPlayer.getInventory().addItem(elevatorBlock);
                if (!leftover.isEmpty()) {
                    for (ItemStack item : leftover.values()) {
                        targetPlayer.getWorld().dropItemNaturally(targetPlayer.getLocation(), item);
                    }
                    send(sender, viewer, "admin.gave_dropped",
                            Map.of("player", targetName, "amount", String.valueOf(amount)));
                } else {
                    send(sender, viewer, "admin.gave",
                            Map.of("player", targetName, "amount", String.valueOf(amount)));
                }
                targetPlayer.sendMessage(plugin.lang.tr(targetPlayer, "admin.received", Map.of("amount", String.valueOf(amount))));
                return true;
            }

            case "permit": {
                if (!sender.hasPermission("elevador.admin")) {
                    send(sender, viewer, "commands.no_permission", Map.of());
                    return true;
                }
                if (args.length < 2) {
                    send(sender, viewer, "commands.usage_permit", Map.of("label", label));
                    return true;
                }
                // The name is resolved through the offline-player lookup, so players who are
                // offline can be permitted too; the target is told only if they are online.
                OfflinePlayer target = Bukkit.getOfflinePlayer(args[1]);
                plugin.permitPlayer(target.getUniqueId());
                send(sender, viewer, "admin.permit_ok", Map.of("player", args[1]));
                if (target.getPlayer() != null && target.getPlayer().isOnline()) {
                    target.getPlayer().sendMessage(plugin.lang.tr(target.getPlayer(), "admin.permit_you_now"));
                }
                return true;
            }

            case "revoke": {
                if (!sender.hasPermission("elevador.admin")) {
                    send(sender, viewer, "commands.no_permission", Map.of());
                    return true;
                }
                if (args.length < 2) {
                    send(sender, viewer, "commands.usage_revoke", Map.of("label", label));
                    return true;
                }
                // Mirrors permit: the UUID is resolved from the name, and the target is told only
                // if they are online.
                OfflinePlayer target = Bukkit.getOfflinePlayer(args[1]);
                plugin.revokePlayer(target.getUniqueId());
                send(sender, viewer, "admin.revoke_ok", Map.of("player", args[1]));
                if (target.getPlayer() != null && target.getPlayer().isOnline()) {
                    target.getPlayer().sendMessage(plugin.lang.tr(target.getPlayer(), "admin.revoke_you_now"));
                }
                return true;
            }

            case "reload": {
                if (!sender.hasPermission("elevador.admin")) {
                    send(sender, viewer, "commands.no_permission", Map.of());
                    return true;
                }
                plugin.reloadAll();
                send(sender, viewer, "admin.reloaded", Map.of());
                return true;
            }

            // lock and unlock share one body; the subcommand string alone picks the new state.
            case "lock":
            case "unlock": {
                if (sender instanceof Player p) {
                    // The position is lowered by 0.1 to reach the block being stood on: a player
                    // at y=64.0 gives y=63.9, which falls in block 63.
                    Location feet = p.getLocation().clone().subtract(0, 0.1, 0);
                    Location blockLoc = feet.getBlock().getLocation();
                    if (!plugin.isElevator(blockLoc)) {
                        send(sender, p, "commands.must_stand_on_elevator", Map.of());
                        return true;
                    }
                    // Being on an elevator is not enough; canManageElevator must also allow this
                    // player.
                    if (!plugin.canManageElevator(p, blockLoc)) {
                        send(sender, p, "commands.only_owner_edit", Map.of());
                        return true;
                    }
                    boolean lock = sub.equals("lock");
                    plugin.setLocked(blockLoc, lock);
                    send(sender, p, lock ? "commands.locked_now" : "commands.unlocked_now", Map.of());
                    return true;
                } else {
                    send(sender, viewer, "commands.only_players", Map.of());
                    return true;
                }
            }

            case "list": {
                if (sender instanceof Player p) {
                    Location feet = p.getLocation().clone().subtract(0, 0.1, 0);
                    Location blockLoc = feet.getBlock().getLocation();
                    if (!plugin.isElevator(blockLoc)) {
                        send(sender, p, "commands.must_stand_on_elevator", Map.of());
                        return true;
                    }

                    UUID owner = plugin.getElevatorOwner(blockLoc);
                    // Listing is refused only when the elevator has an owner, the player is not
                    // that owner, and the player lacks elevador.bypass; an elevator with no owner
                    // can be listed by anyone standing on it.
                    if (owner != null && !owner.equals(p.getUniqueId()) && !p.hasPermission("elevador.bypass")) {
                        send(sender, p, "commands.only_owner_list", Map.of());
                        return true;
                    }

                    Set<UUID> perms = plugin.getElevatorFriends(blockLoc);
                    // A null set and an empty set both give the same list_empty reply.
                    if (perms == null || perms.isEmpty()) {
                        send(sender, p, "commands.list_empty", Map.of());
                        return true;
                    }

                    send(sender, p, "commands.list_title", Map.of());
                    for (UUID u : perms) {
                        OfflinePlayer op = Bukkit.getOfflinePlayer(u);
                        // Falls back to the raw UUID string when the server has no known name for
                        // that player.
                        String name = op.getName() != null ? op.getName() : u.toString();
                        sender.sendMessage(" §7- §f" + name);
                    }
                    return true;
                } else {
                    send(sender, viewer, "commands.only_players", Map.of());
                    return true;
                }
            }

            case "add": {
                if (sender instanceof Player p) {
                    // The argument count is checked before the position, so a missing name gives
                    // the usage message even off an elevator.
                    if (args.length < 2) {
                        send(sender, p, "commands.usage_add", Map.of("label", label));
                        return true;
                    }
                    Location feet = p.getLocation().clone().subtract(0, 0.1, 0);
                    Location blockLoc = feet.getBlock().getLocation();
                    if (!plugin.isElevator(blockLoc)) {
                        send(sender, p, "commands.must_stand_on_your_elevator", Map.of());
                        return true;
                    }
                    if (!plugin.canManageElevator(p, blockLoc)) {
                        send(sender, p, "commands.only_owner_edit", Map.of());
                        return true;
                    }
                    OfflinePlayer target = Bukkit.getOfflinePlayer(args[1]);
                    // A false result is shown as already_added.
                    boolean added = plugin.addFriend(blockLoc, target.getUniqueId());
                    if (added)
                        send(sender, p, "commands.added", Map.of("player", args[1]));
                    else
                        send(sender, p, "commands.already_added", Map.of("player", args[1]));
                    return true;
                } else {
                    send(sender, viewer, "commands.only_players", Map.of());
                    return true;
                }
            }

            case "remove": {
                if (sender instanceof Player p) {
                    if (args.length < 2) {
                        send(sender, p, "commands.usage_remove", Map.of("label", label));
                        return true;
                    }
                    Location feet = p.getLocation().clone().subtract(0, 0.1, 0);
                    Location blockLoc = feet.getBlock().getLocation();
                    if (!plugin.isElevator(blockLoc)) {
                        send(sender, p, "commands.must_stand_on_your_elevator", Map.of());
                        return true;
                    }
                    if (!plugin.canManageElevator(p, blockLoc)) {
                        send(sender, p, "commands.only_owner_edit", Map.of());
                        return true;
                    }
                    OfflinePlayer target = Bukkit.getOfflinePlayer(args[1]);
                    // A false result is shown as not_in_list.
                    boolean removed = plugin.removeFriend(blockLoc, target.getUniqueId());
                    if (removed)
                        send(sender, p, "commands.removed_player", Map.of("player", args[1]));
                    else
                        send(sender, p, "commands.not_in_list", Map.of("player", args[1]));
                    return true;
                } else {
                    send(sender, viewer, "commands.only_players", Map.of());
                    return true;
                }
            }

            // An unknown subcommand shows only the help title, not the full help.
            default: {
                send(sender, viewer, "commands.help_title", Map.of("label", label));
                return true;
            }
        }
    }

    /**
     * Translates the key for the viewer with the placeholders, then replaces {label} with the
     * "label" placeholder or "elevador" if none is given; empty messages are not sent.
     */
    private void send(CommandSender sender, Player viewer, String key, Map<String, String> ph) {
        String msg = plugin.lang.tr(viewer, key, ph);
        msg = msg.replace("{label}", ph.getOrDefault("label", "elevador"));
        if (msg != null && !msg.isEmpty())
            sender.sendMessage(msg);
    }

    /**
     * Suggests subcommands for the first argument, where admin-only names appear only with
     * elevador.admin. For the second argument of the subcommands that take a player it defers to
     * the server.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();
        List<String> commands = new ArrayList<>();

        if (args.length == 1) {
            commands.add("add");
            commands.add("remove");
            commands.add("list");
            commands.add("lock");
            commands.add("unlock");

            if (sender.hasPermission("elevador.admin")) {
                commands.add("give");
                commands.add("permit");
                commands.add("revoke");
                commands.add("reload");
                commands.add("recipe");
            }

            // Keeps entries that start with the typed text, ignoring case: for an admin, "re"
            // matches remove, revoke, reload and recipe, which the sort then orders as recipe,
            // reload, remove, revoke.
            StringUtil.copyPartialMatches(args[0], commands, completions);
        } else if (args.length == 2) {
            String sub = args[0].toLowerCase(Locale.ROOT);
            if (sub.equals("give") || sub.equals("permit") || sub.equals("revoke") || sub.equals("add") || sub.equals("remove")) {
                // Returning null lets Bukkit offer its default completion of online player names.
                return null;
            }
        }
        // Argument counts other than 1 reach here with an empty list.
        Collections.sort(completions);
        return completions;
    }
}
