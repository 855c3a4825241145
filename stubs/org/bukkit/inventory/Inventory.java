// Stand-in for the Spigot 1.20 API's org.bukkit.inventory.Inventory: only the members BetterFilters and its
// runs call.
package org.bukkit.inventory;

import java.util.HashMap;

public interface Inventory {
    int getSize();

    ItemStack getItem(int index);

    void setItem(int index, ItemStack item);

    HashMap<Integer, ItemStack> addItem(ItemStack... items);

    InventoryHolder getHolder();
}
