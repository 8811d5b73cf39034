// Stand-in for the Spigot API: only the members that Elevador and the stand-in server call.
package org.bukkit.inventory;

/** Slot 0 is the result, slots 1 and on the grid (9 in a crafting table, 4 in the player's own). */
public interface CraftingInventory extends Inventory {

    ItemStack getResult();

    void setResult(ItemStack result);

    ItemStack[] getMatrix();

    void setMatrix(ItemStack[] contents);

    /** The recipe the grid matched at its last check, or null. */
    Recipe getRecipe();
}
