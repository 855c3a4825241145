// Stand-in for the Spigot 1.20 API's org.bukkit.event.inventory.InventoryClickEvent: a click on a raw slot of
// the view (top inventory first, then the player's), standing for one action.
package org.bukkit.event.inventory;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryInteractEvent {
    private final int rawSlot;
    private final InventoryAction action;
    private final int hotbarKey;

    public InventoryClickEvent(InventoryView view, int rawSlot, InventoryAction action, int hotbarKey) {
        super(view);
        this.rawSlot = rawSlot;
        this.action = action;
        this.hotbarKey = hotbarKey;
    }

    public int getRawSlot() {
        return rawSlot;
    }

    public InventoryAction getAction() {
        return action;
    }

    public int getHotbarButton() {
        return hotbarKey;
    }

    public boolean isShiftClick() {
        // Bukkit reads the click type here, not the action.
        return action == InventoryAction.MOVE_TO_OTHER_INVENTORY;
    }

    public Inventory getClickedInventory() {
        return getView().getInventory(rawSlot);
    }

    public ItemStack getCurrentItem() {
        return getView().getItem(rawSlot);
    }

    public ItemStack getCursor() {
        return getView().getCursor();
    }
}
