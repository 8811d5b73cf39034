// Stand-in for the Spigot API: only the members that Elevador and the stand-in server call.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

public interface Block {

    Material getType();

    void setType(Material type);

    World getWorld();

    int getX();

    int getY();

    int getZ();

    Location getLocation();

    BlockState getState();

    BlockData getBlockData();
}
