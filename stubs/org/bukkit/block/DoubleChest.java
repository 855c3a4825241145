// Stand-in for the Spigot 1.20 API's org.bukkit.block.DoubleChest: only the members BetterFilters calls.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class DoubleChest implements InventoryHolder {
    private final InventoryHolder leftSide;
    private final Inventory inventory;

    public DoubleChest(InventoryHolder leftSide, Inventory inventory) {
        this.leftSide = leftSide;
        this.inventory = inventory;
    }

    public InventoryHolder getLeftSide() {
        return leftSide;
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }
}
