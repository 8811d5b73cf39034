// Stand-in for the Spigot API: only the members that Elevador and the stand-in server call.
package org.bukkit.inventory;

public interface Recipe {

    ItemStack getResult();
}
