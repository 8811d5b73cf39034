// Stand-in for a Spigot server's open inventory view: a top inventory over the player's own.
package standin;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

/** Raw slots: the top inventory, then the player's storage 9-35, then the hotbar 0-8. */
public final class StandinView implements InventoryView {

    private final StandinInventory top;
    private final StandinPlayer player;

    StandinView(StandinInventory top, StandinPlayer player) {
        this.top = top;
        this.player = player;
    }

    @Override
    public StandinInventory getTopInventory() {
        return top;
    }

    @Override
    public Inventory getBottomInventory() {
        return player.getInventory();
    }

    @Override
    public HumanEntity getPlayer() {
        return player;
    }

    @Override
    public String getTitle() {
        return top.title;
    }

    @Override
    public Inventory getInventory(int rawSlot) {
        if (rawSlot < 0 || rawSlot >= top.getSize() + 36) return null;
        return rawSlot < top.getSize() ? top : player.getInventory();
    }

    @Override
    public int convertSlot(int rawSlot) {
        if (rawSlot < top.getSize()) return rawSlot;
        int bottom = rawSlot - top.getSize();
        return bottom < 27 ? bottom + 9 : bottom - 27;
    }
}
