// Stand-in for the Spigot API: only the members that Elevador and the stand-in server call.
package org.bukkit.block;

import org.bukkit.persistence.PersistentDataContainer;

/** Blocks with a tile entity; concrete has none, so the stand-in world never hands one out. */
public interface TileState extends BlockState {

    PersistentDataContainer getPersistentDataContainer();
}
