package org.garvania.betterFilters;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/**
 * Inventory holder for the filter GUI, tracking the chosen mode.
 */
interface FilterGuiContext extends InventoryHolder {
    FilterMode getMode();

    void setMode(FilterMode mode);

    /**
     * Called once, right after the inventory is created, because creating it needs this holder
     * first.
     */
    void setInventory(Inventory inventory);
}
