// Stand-in for the Spigot API: only the members that Elevador and the stand-in server call.
package org.bukkit.inventory.meta;

import java.util.List;

import org.bukkit.inventory.ItemFlag;
import org.bukkit.persistence.PersistentDataContainer;

public interface ItemMeta extends Cloneable {
    boolean hasDisplayName();

    /** Null when no name is set. */
    String getDisplayName();

    /** Null clears the name. */
    void setDisplayName(String name);

    boolean hasLore();

    /** A copy, or null when there is no lore. */
    List<String> getLore();

    /** Null or an empty list clears the lore. */
    void setLore(List<String> lore);

    /** Null clears it. */
    void setCustomModelData(Integer data);

    void addItemFlags(ItemFlag... flags);

    /** The meta's own container: changes to it are changes to this meta. */
    PersistentDataContainer getPersistentDataContainer();

    ItemMeta clone();
}
