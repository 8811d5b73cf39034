// Stand-in for the Spigot API: only the members that Elevador and the stand-in server call.
package org.bukkit;

public enum Sound {
    BLOCK_AMETHYST_CLUSTER_HIT, BLOCK_AMETHYST_CLUSTER_FALL, ENTITY_ENDER_DRAGON_FLAP, BLOCK_LAVA_POP
}
