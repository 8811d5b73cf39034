// Stand-in for a Spigot server's inventories: chests, the player's 36 slots and crafting grids.
package standin;

import java.util.HashMap;

import org.bukkit.Material;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.Recipe;

/**
 * Keeps slots in an array with empty or air stacks stored as null; the crafting subclass holds its
 * result in slot 0 ahead of the grid.
 */
public class StandinInventory implements Inventory {

    protected final ItemStack[] items;
    private final InventoryHolder holder;
    final String title;

    StandinInventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.items = new ItemStack[size];
        this.title = title;
    }

    static boolean empty(ItemStack item) {
        return item == null || item.getType() == Material.AIR || item.getAmount() <= 0;
    }

    @Override
    public int getSize() {
        return items.length;
    }

    @Override
    public ItemStack getItem(int index) {
        return items[index];
    }

    @Override
    public void setItem(int index, ItemStack item) {
        items[index] = empty(item) ? null : item;
    }

    @Override
    public ItemStack[] getContents() {
        return items.clone();
    }

    @Override
    public void setContents(ItemStack[] contents) {
        // Entries past the inventory's size are dropped here, where Bukkit's setContents throws
        // IllegalArgumentException for a longer array.
        for (int i = 0; i < items.length; i++) setItem(i, i < contents.length ? contents[i] : null);
    }

    @Override
    public void clear() {
        for (int i = 0; i < items.length; i++) setItem(i, null);
    }

    /** Slots that addItem fills, in order. */
    protected int[] storageSlots() {
        int[] slots = new int[items.length];
        for (int i = 0; i < slots.length; i++) slots[i] = i;
        return slots;
    }

    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... add) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int n = 0; n < add.length; n++) {
            // A null item is skipped here; Bukkit's addItem rejects null elements with
            // IllegalArgumentException.
            if (empty(add[n])) continue;
            int left = add[n].getAmount();
            int max = add[n].getMaxStackSize();
            for (int pass = 0; pass < 2 && left > 0; pass++) {
                for (int slot : storageSlots()) {
                    ItemStack cur = items[slot];
                    if (pass == 0 && cur != null && cur.isSimilar(add[n]) && cur.getAmount() < max) {
                        int moved = Math.min(left, max - cur.getAmount());
                        cur.setAmount(cur.getAmount() + moved);
                        left -= moved;
                    } else if (pass == 1 && cur == null) {
                        ItemStack put = add[n].clone();
                        put.setAmount(Math.min(left, max));
                        setItem(slot, put);
                        left -= put.getAmount();
                    }
                    if (left == 0) break;
                }
            }
            if (left > 0) {
                ItemStack rest = add[n].clone();
                rest.setAmount(left);
                leftover.put(n, rest);
            }
        }
        return leftover;
    }

    @Override
    public InventoryHolder getHolder() {
        return holder;
    }

    /** The player's 36 slots, hotbar 0-8 first. */
    public static final class OfPlayer extends StandinInventory implements PlayerInventory {

        int held;

        OfPlayer(InventoryHolder owner) {
            // Only the 36 storage slots exist here; Bukkit's player inventory also has armour and
            // off-hand slots.
            super(owner, 36, "Inventory");
        }

        @Override
        public int getHeldItemSlot() {
            return held;
        }

        @Override
        public ItemStack getItemInMainHand() {
            // An empty hand gives null here, unlike Bukkit, which gives an AIR stack.
            return getItem(held);
        }
    }

    /** Slot 0 is the result, then the grid. */
    static final class Crafting extends StandinInventory implements CraftingInventory {

        Recipe recipe;
        /** The grid as it stood at the server's last check; null once a grid slot is set. */
        ItemStack[] checked;

        Crafting(InventoryHolder holder, int gridSize, String title) {
            super(holder, gridSize + 1, title);
        }

        @Override
        public void setItem(int index, ItemStack item) {
            super.setItem(index, item);
            if (index > 0) checked = null;
        }

        @Override
        public ItemStack getResult() {
            return getItem(0);
        }

        @Override
        public void setResult(ItemStack result) {
            setItem(0, result);
        }

        @Override
        public ItemStack[] getMatrix() {
            ItemStack[] m = new ItemStack[items.length - 1];
            System.arraycopy(items, 1, m, 0, m.length);
            return m;
        }

        @Override
        public void setMatrix(ItemStack[] contents) {
            for (int i = 1; i < items.length; i++) setItem(i, i - 1 < contents.length ? contents[i - 1] : null);
        }

        @Override
        public Recipe getRecipe() {
            return recipe;
        }

        @Override
        protected int[] storageSlots() {
            int[] slots = new int[items.length - 1];
            for (int i = 0; i < slots.length; i++) slots[i] = i + 1;
            return slots;
        }
    }
}
