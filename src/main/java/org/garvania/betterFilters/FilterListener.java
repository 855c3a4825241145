/*
 * Connects players and hoppers to the stored filters. Right-clicking a chest, trapped chest or
 * hopper with the wand opens the edit menu. Clicks and drags in that menu place one-item copies
 * instead of moving real items, and closing the menu saves its lists and mode through the manager.
 * In other inventories that the manager maps to a filter, placing, dragging, hopper transfers and
 * pickups are cancelled when the filter rejects the item. Breaking a filterable block removes its
 * filter.
 */
package org.garvania.betterFilters;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.inventory.InventoryPickupItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/**
 * Handles wand interaction, GUI editing, and inventory transfer filtering.
 */
final class FilterListener implements Listener {

    private final FilterManager filterManager;
    private final FilterGui filterGui;
    private final FilterWand filterWand;
    private final WorldGuardHook worldGuardHook;

    FilterListener(FilterManager filterManager, FilterGui filterGui, FilterWand filterWand, WorldGuardHook worldGuardHook) {
        this.filterManager = filterManager;
        this.filterGui = filterGui;
        this.filterWand = filterWand;
        this.worldGuardHook = worldGuardHook;
    }

    @EventHandler(ignoreCancelled = true)
    public void onPlayerInteract(PlayerInteractEvent event) {
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK) {
            return;
        }
        // Right-click fires once per hand, so checking only the main hand keeps the menu from
        // opening twice.
        if (event.getHand() != EquipmentSlot.HAND) {
            return;
        }
        if (!filterWand.isWand(event.getItem())) {
            return;
        }
        Block block = event.getClickedBlock();
        if (block == null) {
            return;
        }
        if (!isFilterableBlock(block.getType())) {
            return;
        }
        // On denial the event is left uncancelled, so the block's own interaction proceeds.
        if (worldGuardHook != null && !worldGuardHook.canAccess(event.getPlayer(), block)) {
            event.getPlayer().sendMessage(ChatColor.RED + "You cannot edit filters here.");
            return;
        }
        // Cancelling stops the block from opening its own inventory over the menu.
        event.setCancelled(true);
        BlockKey blockKey = filterManager.resolveKey(block);
        FilterData data = filterManager.getFilter(blockKey);
        // A block with no stored filter gets a blank default, so the menu opens in BOTH mode with
        // empty lists.
        if (data == null) {
            data = new FilterData();
        }
        Inventory gui = filterGui.create(blockKey, event.getPlayer().getUniqueId(), data);
        event.getPlayer().openInventory(gui);
    }

    @EventHandler(ignoreCancelled = true)
    public void onInventoryClick(InventoryClickEvent event) {
        // The first handler takes menu clicks entirely. Only clicks outside the menu reach the
        // container check.
        if (handleFilterGuiClick(event)) {
            return;
        }
        handleFilteredInventoryClick(event);
    }

    @EventHandler(ignoreCancelled = true)
    public void onInventoryDrag(InventoryDragEvent event) {
        Inventory topInventory = event.getView().getTopInventory();
        InventoryHolder holder = topInventory.getHolder();
        // In the menu, a drag is allowed only while it stays in the player's own inventory. Any
        // top slot outside the list rows cancels it.
        if (holder instanceof FilterGuiContext) {
            boolean touchesFilter = false;
            for (int slot : event.getRawSlots()) {
                // Raw slots at or past the top inventory's size belong to the player's inventory
                // below.
                if (slot >= topInventory.getSize()) {
                    continue;
                }
                if (!filterGui.isFilterSlot(slot)) {
                    event.setCancelled(true);
                    return;
                }
                touchesFilter = true;
            }
            if (!touchesFilter) {
                return;
            }
            // The real drag is cancelled, and each touched list slot instead gets a one-item copy
            // of the cursor, so the player keeps their stack.
            event.setCancelled(true);
            ItemStack cursor = event.getOldCursor();
            if (cursor == null || cursor.getType() == Material.AIR) {
                return;
            }
            ItemStack ghost = createGhostItem(cursor);
            for (int slot : event.getRawSlots()) {
                if (slot < topInventory.getSize() && filterGui.isFilterSlot(slot)) {
                    topInventory.setItem(slot, ghost.clone());
                }
            }
            return;
        }
        // For a filtered container, a rejected cursor item cancels the whole drag if any slot
        // lands in the top inventory. Drags confined to the player's inventory pass.
        FilterData filterData = filterManager.getFilterForInventory(topInventory);
        if (filterData == null) {
            return;
        }
        for (int slot : event.getRawSlots()) {
            if (slot < topInventory.getSize()) {
                ItemStack cursor = event.getOldCursor();
                if (!filterData.allows(cursor)) {
                    event.setCancelled(true);
                    return;
                }
            }
        }
    }

    /**
     * Rebuilds the filter from what the menu shows plus the holder's mode, replaces the block's
     * stored filter, then requests a save.
     */
    @EventHandler(ignoreCancelled = true)
    public void onInventoryClose(InventoryCloseEvent event) {
        Inventory inventory = event.getInventory();
        InventoryHolder holder = inventory.getHolder();
        if (!(holder instanceof FilterGuiHolder)) {
            return;
        }
        FilterGuiHolder guiHolder = (FilterGuiHolder) holder;
        FilterData data = new FilterData(filterGui.readWhitelist(inventory), filterGui.readBlacklist(inventory),
            guiHolder.getMode());
        filterManager.setFilter(guiHolder.getPlayerId(), guiHolder.getBlockKey(), data);
        filterManager.requestSave();
    }

    @EventHandler(ignoreCancelled = true)
    public void onInventoryMoveItem(InventoryMoveItemEvent event) {
        // Covers automated transfers. Only the destination's filter decides, and the source is not
        // checked.
        FilterData filterData = filterManager.getFilterForInventory(event.getDestination());
        if (filterData == null) {
            return;
        }
        if (!filterData.allows(event.getItem())) {
            event.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onInventoryPickupItem(InventoryPickupItemEvent event) {
        // Covers hoppers pulling dropped items off the ground.
        FilterData filterData = filterManager.getFilterForInventory(event.getInventory());
        if (filterData == null) {
            return;
        }
        if (!filterData.allows(event.getItem().getItemStack())) {
            event.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        Block block = event.getBlock();
        if (!isFilterableBlock(block.getType())) {
            return;
        }
        // A save is requested on every break of a filterable block, whether or not a filter was
        // stored.
        BlockKey key = filterManager.resolveKey(block);
        filterManager.removeFilter(key);
        filterManager.requestSave();
    }

    private boolean handleFilterGuiClick(InventoryClickEvent event) {
        Inventory topInventory = event.getView().getTopInventory();
        InventoryHolder holder = topInventory.getHolder();
        if (!(holder instanceof FilterGuiContext)) {
            return false;
        }
        int rawSlot = event.getRawSlot();
        // Clicks in the player's own inventory pass, except shift-click and double-click collect,
        // which could move items into or out of the menu.
        if (rawSlot >= topInventory.getSize()) {
            if (event.isShiftClick() || event.getAction() == InventoryAction.COLLECT_TO_CURSOR) {
                event.setCancelled(true);
            }
            return true;
        }
        // Every top-slot click is cancelled, so no real item enters or leaves the menu. The
        // branches below write slots directly.
        event.setCancelled(true);
        FilterGuiContext guiHolder = (FilterGuiContext) holder;
        if (rawSlot == FilterGui.MODE_SLOT) {
            // The new mode is only saved when the menu closes.
            FilterMode nextMode = guiHolder.getMode().next();
            guiHolder.setMode(nextMode);
            filterGui.updateModeItem(topInventory, nextMode);
            return true;
        }
        // Clearing empties both lists and resets the mode to BOTH, the default state. Nothing is
        // saved until close.
        if (rawSlot == FilterGui.CLEAR_SLOT) {
            clearSlots(topInventory, FilterGui.WHITELIST_SLOTS);
            clearSlots(topInventory, FilterGui.BLACKLIST_SLOTS);
            guiHolder.setMode(FilterMode.BOTH);
            filterGui.updateModeItem(topInventory, FilterMode.BOTH);
            return true;
        }
        if (rawSlot == FilterGui.CLOSE_SLOT) {
            event.getWhoClicked().closeInventory();
            return true;
        }
        // A list slot takes the hotbar item for a number-key press first, then the cursor item,
        // and is emptied when there is neither. Example: pressing 3 over slot 4 with diamonds in
        // hotbar slot 3 puts one diamond copy in slot 4.
        if (filterGui.isFilterSlot(rawSlot)) {
            ItemStack hotbarItem = null;
            if (event.getAction() == InventoryAction.HOTBAR_SWAP
                || event.getAction() == InventoryAction.HOTBAR_MOVE_AND_READD) {
                hotbarItem = event.getWhoClicked().getInventory().getItem(event.getHotbarButton());
            }
            if (hotbarItem != null && hotbarItem.getType() != Material.AIR) {
                topInventory.setItem(rawSlot, createGhostItem(hotbarItem));
                return true;
            }
            ItemStack cursor = event.getCursor();
            if (cursor != null && cursor.getType() != Material.AIR) {
                topInventory.setItem(rawSlot, createGhostItem(cursor));
                return true;
            }
            ItemStack current = topInventory.getItem(rawSlot);
            if (current != null && current.getType() != Material.AIR) {
                topInventory.setItem(rawSlot, null);
            }
        }
        return true;
    }

    /**
     * Top-inventory placements check the cursor or hotbar item, and shift-clicks from the player's
     * inventory check the clicked item. Other actions pass unchecked.
     */
    private void handleFilteredInventoryClick(InventoryClickEvent event) {
        Inventory topInventory = event.getView().getTopInventory();
        FilterData filterData = filterManager.getFilterForInventory(topInventory);
        if (filterData == null) {
            return;
        }
        // A null clicked inventory means the click landed outside the window.
        if (event.getClickedInventory() == null) {
            return;
        }
        Inventory clicked = event.getClickedInventory();
        InventoryAction action = event.getAction();
        if (clicked.equals(topInventory)) {
            if (action == InventoryAction.PLACE_ALL
                || action == InventoryAction.PLACE_ONE
                || action == InventoryAction.PLACE_SOME
                || action == InventoryAction.SWAP_WITH_CURSOR) {
                if (!filterData.allows(event.getCursor())) {
                    event.setCancelled(true);
                }
                return;
            }
            if (action == InventoryAction.HOTBAR_SWAP || action == InventoryAction.HOTBAR_MOVE_AND_READD) {
                ItemStack hotbarItem = event.getWhoClicked().getInventory().getItem(event.getHotbarButton());
                if (!filterData.allows(hotbarItem)) {
                    event.setCancelled(true);
                }
            }
            return;
        }
        if (action == InventoryAction.MOVE_TO_OTHER_INVENTORY) {
            if (!filterData.allows(event.getCurrentItem())) {
                event.setCancelled(true);
            }
        }
    }

    private void clearSlots(Inventory inventory, int[] slots) {
        for (int slot : slots) {
            inventory.setItem(slot, null);
        }
    }

    /**
     * Returns a one-item clone and leaves the source stack untouched.
     */
    private ItemStack createGhostItem(ItemStack source) {
        ItemStack ghost = source.clone();
        ghost.setAmount(1);
        return ghost;
    }

    /**
     * Only these three block types can receive filters from the wand or lose them when broken.
     */
    private boolean isFilterableBlock(Material material) {
        return material == Material.CHEST
            || material == Material.TRAPPED_CHEST
            || material == Material.HOPPER;
    }
}
