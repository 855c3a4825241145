/*
 * Holds one block's filter, made of a whitelist, a blacklist and a mode, and decides whether an
 * item may pass. The setters store a one-item clone of each non-air entry, so later changes to the
 * caller's stacks do not alter the filter. allows checks membership in both lists and then applies
 * the mode. A null mode always falls back to BOTH.
 */
package org.garvania.betterFilters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * In-memory representation of a filter configuration.
 */
final class FilterData {
    private final List<ItemStack> whitelist = new ArrayList<>();
    private final List<ItemStack> blacklist = new ArrayList<>();
    private FilterMode mode;

    FilterData() {
        this(Collections.emptyList(), Collections.emptyList(), FilterMode.BOTH);
    }

    FilterData(List<ItemStack> whitelist, List<ItemStack> blacklist, FilterMode mode) {
        setWhitelist(whitelist);
        setBlacklist(blacklist);
        this.mode = mode != null ? mode : FilterMode.BOTH;
    }

    FilterMode getMode() {
        return mode;
    }

    void setMode(FilterMode mode) {
        this.mode = mode != null ? mode : FilterMode.BOTH;
    }

    List<ItemStack> getWhitelist() {
        return Collections.unmodifiableList(whitelist);
    }

    List<ItemStack> getBlacklist() {
        return Collections.unmodifiableList(blacklist);
    }

    void setWhitelist(List<ItemStack> items) {
        whitelist.clear();
        if (items == null) {
            return;
        }
        for (ItemStack item : items) {
            addItem(whitelist, item);
        }
    }

    void setBlacklist(List<ItemStack> items) {
        blacklist.clear();
        if (items == null) {
            return;
        }
        for (ItemStack item : items) {
            addItem(blacklist, item);
        }
    }

    /**
     * Null or air always passes. Example: in mode BOTH with whitelist [stone] and an empty
     * blacklist, dirt fails because the whitelist is non-empty and misses it. With an empty
     * whitelist, only the blacklist decides.
     */
    boolean allows(ItemStack candidate) {
        if (candidate == null || candidate.getType() == Material.AIR) {
            return true;
        }
        boolean inWhitelist = matchesAny(whitelist, candidate);
        boolean inBlacklist = matchesAny(blacklist, candidate);
        switch (mode) {
            case WHITELIST:
                return inWhitelist;
            case BLACKLIST:
                return !inBlacklist;
            case BOTH:
            default:
                if (!whitelist.isEmpty() && !inWhitelist) {
                    return false;
                }
                return !inBlacklist;
        }
    }

    /**
     * True only for the default state, which is exactly what the no-argument constructor produces.
     */
    boolean isEmpty() {
        return whitelist.isEmpty() && blacklist.isEmpty() && mode == FilterMode.BOTH;
    }

    private boolean matchesAny(List<ItemStack> list, ItemStack candidate) {
        for (ItemStack filterItem : list) {
            if (matches(filterItem, candidate)) {
                return true;
            }
        }
        return false;
    }

    private boolean matches(ItemStack filterItem, ItemStack candidate) {
        if (filterItem == null || filterItem.getType() == Material.AIR) {
            return false;
        }
        // An entry with meta must match via isSimilar, which compares type and meta but ignores
        // amount. A plain entry matches any stack of its type.
        if (filterItem.hasItemMeta()) {
            return candidate.isSimilar(filterItem);
        }
        return candidate.getType() == filterItem.getType();
    }

    private void addItem(List<ItemStack> list, ItemStack item) {
        if (item == null || item.getType() == Material.AIR) {
            return;
        }
        ItemStack copy = item.clone();
        // Amount is forced to one. Matching ignores amount anyway, so this only normalizes the
        // stored copy.
        copy.setAmount(1);
        list.add(copy);
    }
}
