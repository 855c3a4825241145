// Stand-in for the Spigot 1.20 API's org.bukkit.event.inventory.InventoryAction: only the actions BetterFilters
// tells apart.
package org.bukkit.event.inventory;

public enum InventoryAction {
    PICKUP_ALL,
    PLACE_ALL,
    PLACE_SOME,
    PLACE_ONE,
    SWAP_WITH_CURSOR,
    COLLECT_TO_CURSOR,
    MOVE_TO_OTHER_INVENTORY,
    HOTBAR_MOVE_AND_READD,
    HOTBAR_SWAP
}
