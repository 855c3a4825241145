/*
 * Carries the state of one open filter menu: the block it edits, the player who opened it, the
 * mode being chosen and the inventory it backs. The mode can change while the menu is open and
 * falls back to BOTH on null. The inventory is set after construction.
 */
package org.garvania.betterFilters;

import java.util.UUID;

import org.bukkit.inventory.Inventory;

final class FilterGuiHolder implements FilterGuiContext {

    private final BlockKey blockKey;
    private final UUID playerId;
    private FilterMode mode;
    private Inventory inventory;

    FilterGuiHolder(BlockKey blockKey, UUID playerId, FilterMode mode) {
        this.blockKey = blockKey;
        this.playerId = playerId;
        this.mode = mode != null ? mode : FilterMode.BOTH;
    }

    BlockKey getBlockKey() {
        return blockKey;
    }

    UUID getPlayerId() {
        return playerId;
    }

    @Override
    public FilterMode getMode() {
        return mode;
    }

    @Override
    public void setMode(FilterMode mode) {
        this.mode = mode != null ? mode : FilterMode.BOTH;
    }

    @Override
    public void setInventory(Inventory inventory) {
        this.inventory = inventory;
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }
}
