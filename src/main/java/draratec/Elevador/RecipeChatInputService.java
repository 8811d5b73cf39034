/*
 * Captures a player's next chat message as a rename value for the recipe editor when their session
 * is waiting for chat input. The message is hidden from public chat, and the work is then handed
 * to the player's scheduler, where the session is read again and either the rename is cancelled or
 * it is applied. Afterwards the editor GUI is reopened.
 */
package draratec.Elevador;

import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public final class RecipeChatInputService implements Listener {

    private final ElevadorPlugin plugin;
    private final RecipeGuiService gui;

    public RecipeChatInputService(ElevadorPlugin plugin, RecipeGuiService gui) {
        this.plugin = plugin;
        this.gui = gui;
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent e) {
        Player p = e.getPlayer();

        RecipeEditorSession s = gui.getSession(p);
        if (s == null) return;
        if (!s.isWaitingChatInput()) return;

        // consumir mensaje (para que NO salga al chat global)
        e.setCancelled(true);

        String msg = e.getMessage();

        // Bukkit: tocar inventario/GUI debe ser en sync
        SchedulerCompat.runNowForPlayer(plugin, p, () -> {
            RecipeEditorSession s2 = gui.getSession(p);
            // Checked again because the session may have ended or already taken input between the
            // chat thread and this scheduled task.
            if (s2 == null || !s2.isWaitingChatInput()) return;

            // "cancel" in any letter case aborts; the editor reopens only if a rename target was
            // pending.
            if (msg.equalsIgnoreCase("cancel")) {
                RecipeEditorSession.RenameTarget target = s2.getPendingRenameTarget();
                s2.clearPendingRename();

                p.sendMessage(plugin.lang.tr(p, "chat.recipe.rename_cancelled"));

                if (target != null) gui.openEditor(p, s2);
                return;
            }

            RecipeEditorSession.RenameTarget target = s2.getPendingRenameTarget();
            s2.applyChatRename(msg);

            // Any target other than RECIPE_NAME, including null, reports the result name.
            if (target == RecipeEditorSession.RenameTarget.RECIPE_NAME) {
                p.sendMessage(plugin.lang.tr(p, "chat.recipe.rename_done_recipe",
                        Map.of("name", s2.getRecipeName())));
            } else {
                p.sendMessage(plugin.lang.tr(p, "chat.recipe.rename_done_result",
                        Map.of("name", s2.getResultName())));
            }

            gui.openEditor(p, s2);
        });
    }
}
