// Stand-in for the Spigot 1.20 API's org.bukkit.event.inventory.InventoryMoveItemEvent: a hopper's transfer.
package org.bukkit.event.inventory;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class InventoryMoveItemEvent extends Event implements Cancellable {
    private final ItemStack itemStack;
    private final Inventory destinationInventory;
    private boolean cancelled;

    /**
     * Takes no source inventory, unlike Spigot's.
     */
    public InventoryMoveItemEvent(ItemStack itemStack, Inventory destinationInventory) {
        this.itemStack = itemStack;
        this.destinationInventory = destinationInventory;
    }

    /**
     * Returns the held stack itself, where Spigot's returns a clone.
     */
    public ItemStack getItem() {
        return itemStack;
    }

    public Inventory getDestination() {
        return destinationInventory;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
