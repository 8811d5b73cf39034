// Stand-in for the Spigot API: only the members that Elevador and the stand-in server call.
package org.bukkit;

import java.util.regex.Pattern;

public enum ChatColor {
    BLACK('0'), DARK_BLUE('1'), DARK_GREEN('2'), DARK_AQUA('3'), DARK_RED('4'), DARK_PURPLE('5'),
    GOLD('6'), GRAY('7'), DARK_GRAY('8'), BLUE('9'), GREEN('a'), AQUA('b'), RED('c'),
    LIGHT_PURPLE('d'), YELLOW('e'), WHITE('f'), MAGIC('k'), BOLD('l'), STRIKETHROUGH('m'),
    UNDERLINE('n'), ITALIC('o'), RESET('r');

    public static final char COLOR_CHAR = '\u00A7';
    private static final String CODES = "0123456789abcdefklmnor";
    private static final Pattern STRIP = Pattern.compile("(?i)" + COLOR_CHAR + "[0-9a-fk-orx]");

    private final String text;

    ChatColor(char code) { this.text = new String(new char[] {COLOR_CHAR, code}); }

    @Override public String toString() { return text; }

    /** altChar followed by a code 0-9a-fk-or (any case) becomes the section sign and the lower-case code. */
    public static String translateAlternateColorCodes(char altChar, String text) {
        char[] c = text.toCharArray();
        for (int i = 0; i + 1 < c.length; i++) {
            char code = Character.toLowerCase(c[i + 1]);
            if (c[i] == altChar && CODES.indexOf(code) >= 0) {
                c[i] = COLOR_CHAR;
                c[++i] = code;
            }
        }
        return new String(c);
    }

    public static String stripColor(String input) {
        return input == null ? null : STRIP.matcher(input).replaceAll("");
    }
}
