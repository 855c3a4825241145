// Stand-in server part (what CraftBukkit's CraftInventory does): slots, a holder and a title. A player's inventory
// is one too (41 slots).
package standin;

import java.util.HashMap;

import org.bukkit.Material;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class StandInInventory implements PlayerInventory {
    /**
     * One cap for every material, where Spigot uses each type's own maximum stack size.
     */
    static final int MAX_STACK = 64;

    private final InventoryHolder holder;
    private final ItemStack[] items;
    private final String title;

    public StandInInventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.items = new ItemStack[size];
        this.title = title;
    }

    public String getTitle() {
        return title;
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
        items[index] = item == null || item.getType() == Material.AIR ? null : item;
    }

    @Override
    public InventoryHolder getHolder() {
        return holder;
    }

    /** Merges each stack into similar ones, then into the first empty slot; what finds no room is returned. */
    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            ItemStack stack = stacks[i];
            int empty = -1;
            for (int slot = 0; slot < getSize() && stack != null; slot++) {
                ItemStack present = getItem(slot);
                if (present == null) {
                    empty = empty < 0 ? slot : empty;
                } else if (present.isSimilar(stack) && present.getAmount() + stack.getAmount() <= MAX_STACK) {
                    present.setAmount(present.getAmount() + stack.getAmount());
                    stack = null;
                }
            }
            if (stack != null && empty >= 0) {
                setItem(empty, stack.clone());
            } else if (stack != null) {
                leftover.put(i, stack);
            }
        }
        return leftover;
    }
}
