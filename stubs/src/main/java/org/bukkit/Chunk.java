// Stand-in for the Spigot API: only the members that Elevador and the stand-in server call.
package org.bukkit;

import org.bukkit.block.Block;

public interface Chunk {

    /** x and z from 0 to 15 inside the chunk, y in world height. */
    Block getBlock(int x, int y, int z);
}
