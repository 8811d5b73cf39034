package draratec.Elevador;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.entity.Player;

/** Utilitário seguro para enviar texto na action bar (Paper/Bukkit). */
public final class ActionBarCompat {

    private ActionBarCompat() {}

    /** Envia a mensagem na action bar. Ignora jogador nulo ou mensagem vazia. */
    public static void send(Player p, String msg) {
        if (p == null) return;
        // Empty text is skipped so no blank action bar is sent.
        if (msg == null || msg.isEmpty()) return;
            p.spigot().sendMessage(
                    ChatMessageType.ACTION_BAR,
                    new TextComponent(msg));

}
}
