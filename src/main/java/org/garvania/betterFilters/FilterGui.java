/*
 * Lays out a three-row chest menu for editing one block's filter and reads the edited lists back
 * out. create makes a holder carrying the block key, the player id and the starting mode, builds
 * the inventory with it, then links the holder back to that inventory. The centre five slots of
 * the top row hold whitelist entries and the centre five of the middle row hold blacklist entries,
 * framed by panes. The bottom row carries the info, mode, clear and close buttons. Reading
 * collects non-empty slots in slot order as one-item copies.
 */
package org.garvania.betterFilters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Builds and interprets the filter configuration GUI.
 */
final class FilterGui {
    static final int SIZE = 27;
    /**
     * Slots count row by row from zero in nine-wide rows. So 2 to 6 is the middle five of the top
     * row, and 11 to 15 the middle five of the second row.
     */
    static final int[] WHITELIST_SLOTS = {2, 3, 4, 5, 6};
    static final int[] BLACKLIST_SLOTS = {11, 12, 13, 14, 15};
    static final int[] WHITELIST_FRAME = {0, 1, 7, 8};
    static final int[] BLACKLIST_FRAME = {9, 10, 16, 17};
    /**
     * Bottom-row buttons: 18 is the leftmost slot, 22 the centre and 26 the rightmost.
     */
    static final int MODE_SLOT = 22;
    static final int CLEAR_SLOT = 24;
    static final int CLOSE_SLOT = 26;
    static final int INFO_SLOT = 18;

    private static final String TITLE = ChatColor.DARK_AQUA + "Item Filter";

    Inventory create(BlockKey blockKey, UUID playerId, FilterData data) {
        FilterGuiContext holder = new FilterGuiHolder(blockKey, playerId, data.getMode());
        return createInventory(holder, data);
    }

    /**
     * Only redraws the button. The mode itself is kept on the holder by the caller.
     */
    void updateModeItem(Inventory inventory, FilterMode mode) {
        if (inventory == null) {
            return;
        }
        inventory.setItem(MODE_SLOT, createModeItem(mode));
    }

    boolean isFilterSlot(int slot) {
        return isInSlots(slot, WHITELIST_SLOTS) || isInSlots(slot, BLACKLIST_SLOTS);
    }

    boolean isWhitelistSlot(int slot) {
        return isInSlots(slot, WHITELIST_SLOTS);
    }

    boolean isBlacklistSlot(int slot) {
        return isInSlots(slot, BLACKLIST_SLOTS);
    }

    List<ItemStack> readWhitelist(Inventory inventory) {
        return readItems(inventory, WHITELIST_SLOTS);
    }

    List<ItemStack> readBlacklist(Inventory inventory) {
        return readItems(inventory, BLACKLIST_SLOTS);
    }

    /**
     * Order matters: every slot is filled with grey panes, the frames then overwrite their slots,
     * and the list slots are emptied last so they are free for entries.
     */
    private void fillBackground(Inventory inventory) {
        ItemStack filler = createButton(Material.GRAY_STAINED_GLASS_PANE, " ");
        ItemStack whitelistFrame = createButton(Material.WHITE_STAINED_GLASS_PANE, " ");
        ItemStack blacklistFrame = createButton(Material.BLACK_STAINED_GLASS_PANE, " ");
        for (int i = 0; i < inventory.getSize(); i++) {
            inventory.setItem(i, filler);
        }
        for (int slot : WHITELIST_FRAME) {
            inventory.setItem(slot, whitelistFrame);
        }
        for (int slot : BLACKLIST_FRAME) {
            inventory.setItem(slot, blacklistFrame);
        }
        for (int slot : WHITELIST_SLOTS) {
            inventory.setItem(slot, null);
        }
        for (int slot : BLACKLIST_SLOTS) {
            inventory.setItem(slot, null);
        }
    }

    /**
     * Stops at the last slot, so only the first five entries of a list are shown.
     */
    private void placeListItems(Inventory inventory, int[] slots, List<ItemStack> items) {
        int index = 0;
        for (ItemStack item : items) {
            if (index >= slots.length) {
                return;
            }
            ItemStack copy = item.clone();
            copy.setAmount(1);
            inventory.setItem(slots[index], copy);
            index++;
        }
    }

    private Inventory createInventory(FilterGuiContext holder, FilterData data) {
        // Passing the holder here lets listeners recognise this menu by its holder type.
        // setInventory lets the holder return the inventory it backs.
        Inventory inventory = Bukkit.createInventory(holder, SIZE, TITLE);
        holder.setInventory(inventory);
        fillBackground(inventory);
        placeListItems(inventory, WHITELIST_SLOTS, data.getWhitelist());
        placeListItems(inventory, BLACKLIST_SLOTS, data.getBlacklist());
        inventory.setItem(MODE_SLOT, createModeItem(data.getMode()));
        inventory.setItem(CLEAR_SLOT, createButton(Material.BARRIER, ChatColor.RED + "Clear Filter",
            ChatColor.GRAY + "Removes all filter items."));
        inventory.setItem(CLOSE_SLOT, createButton(Material.OAK_DOOR, ChatColor.YELLOW + "Close",
            ChatColor.GRAY + "Close this menu."));
        inventory.setItem(INFO_SLOT, createButton(Material.PAPER, ChatColor.AQUA + "How it works",
            ChatColor.GRAY + "Top row: whitelist items.",
            ChatColor.GRAY + "Middle row: blacklist items.",
            ChatColor.GRAY + "Toggle mode below."));
        return inventory;
    }

    private ItemStack createModeItem(FilterMode mode) {
        String name;
        Material material;
        switch (mode) {
            case WHITELIST:
                name = ChatColor.GREEN + "Mode: Whitelist";
                material = Material.LIME_DYE;
                break;
            case BLACKLIST:
                name = ChatColor.RED + "Mode: Blacklist";
                material = Material.RED_DYE;
                break;
            case BOTH:
            default:
                name = ChatColor.GOLD + "Mode: Both";
                material = Material.YELLOW_DYE;
                break;
        }
        return createButton(material, name, ChatColor.GRAY + "Click to cycle modes.");
    }

    /**
     * getItemMeta is null for air, in which case the plain item is returned with no name or lore.
     */
    private ItemStack createButton(Material material, String name, String... lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(name);
            if (lore != null && lore.length > 0) {
                meta.setLore(Arrays.asList(lore));
            }
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Empty slots are skipped, so gaps collapse: items in slots 2 and 5 come back as a two-element
     * list.
     */
    private List<ItemStack> readItems(Inventory inventory, int[] slots) {
        List<ItemStack> items = new ArrayList<>();
        for (int slot : slots) {
            ItemStack item = inventory.getItem(slot);
            if (item == null || item.getType() == Material.AIR) {
                continue;
            }
            ItemStack copy = item.clone();
            copy.setAmount(1);
            items.add(copy);
        }
        return items;
    }

    /**
     * Linear scan over arrays of at most five entries.
     */
    private boolean isInSlots(int slot, int[] slots) {
        for (int candidate : slots) {
            if (candidate == slot) {
                return true;
            }
        }
        return false;
    }
}
