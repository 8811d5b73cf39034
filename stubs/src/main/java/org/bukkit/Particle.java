// Stand-in for the Spigot API: only the members that Elevador and the stand-in server call.
package org.bukkit;

public enum Particle {
    DUST, BLOCK;

    /** Colour and size of a DUST particle; the stand-in draws nothing, it only counts particles. */
    public static class DustOptions {
        public DustOptions(Color color, float size) {
            if (color == null) throw new IllegalArgumentException("color");
        }
    }
}
