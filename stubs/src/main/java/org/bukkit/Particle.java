// Stand-in for the Spigot API: only the members that Elevador and the stand-in server call.
package org.bukkit;

public enum Particle {
    DUST, BLOCK;

    public static class DustOptions {
        private final Color color;
        private final float size;

        public DustOptions(Color color, float size) {
            if (color == null) throw new IllegalArgumentException("color");
            this.color = color;
            this.size = size;
        }

        public Color getColor() { return color; }
        public float getSize() { return size; }
    }
}
