/*
 * Builds the filter wand, a named blaze rod with lore, and marks it with a byte stored under a key
 * of the plugin; isWand checks only that mark.
 */
package org.garvania.betterFilters;

import java.util.Arrays;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Creates the filter wand and recognises it by the mark in its persistent data.
 */
final class FilterWand {
    private final NamespacedKey key;

    FilterWand(JavaPlugin plugin) {
        this.key = new NamespacedKey(plugin, "filter_wand");
    }

    ItemStack createWand() {
        ItemStack wand = new ItemStack(Material.BLAZE_ROD);
        ItemMeta meta = wand.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(ChatColor.AQUA + "Filter Wand");
            meta.setLore(Arrays.asList(ChatColor.GRAY + "Right-click a chest or hopper",
                ChatColor.GRAY + "to edit its item filter."));
            // isWand looks at this mark, not the name or material. A renamed wand therefore still
            // counts, and a blaze rod given the same name does not.
            meta.getPersistentDataContainer().set(key, PersistentDataType.BYTE, (byte) 1);
            wand.setItemMeta(meta);
        }
        return wand;
    }

    boolean isWand(ItemStack item) {
        // Air, null and items without meta are never wands. The stored byte's value is not read,
        // only whether a byte is stored under the key.
        if (item == null || item.getType() == Material.AIR || !item.hasItemMeta()) {
            return false;
        }
        ItemMeta meta = item.getItemMeta();
        return meta != null && meta.getPersistentDataContainer().has(key, PersistentDataType.BYTE);
    }
}
