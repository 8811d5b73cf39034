// Stand-in for the Spigot API: only the members that Elevador and the stand-in server call.
package org.bukkit.inventory;

/** 36 slots: 0-8 the hotbar, 9-35 the storage. */
public interface PlayerInventory extends Inventory {

    int getHeldItemSlot();

    ItemStack getItemInMainHand();
}
