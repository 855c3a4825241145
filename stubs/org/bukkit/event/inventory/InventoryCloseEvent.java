// Stand-in for the Spigot 1.20 API's org.bukkit.event.inventory.InventoryCloseEvent.
package org.bukkit.event.inventory;

import org.bukkit.inventory.InventoryView;

public class InventoryCloseEvent extends InventoryEvent {
    public InventoryCloseEvent(InventoryView transaction) {
        super(transaction);
    }
}
