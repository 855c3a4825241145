// Stand-in for the Spigot 1.20 API's org.bukkit.inventory.PlayerInventory: slots 0-8 are the hotbar, slot 0 the
// main hand here, slot 40 the off hand.
package org.bukkit.inventory;

public interface PlayerInventory extends Inventory {
}
