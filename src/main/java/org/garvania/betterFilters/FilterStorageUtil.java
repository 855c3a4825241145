/*
 * Packs filter items into YAML text under an items key so they fit one database column, and reads
 * them back. deserializeItems answers every bad input with an empty list instead of an exception.
 */
package org.garvania.betterFilters;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;

/**
 * Turns a list of filter items into one YAML text for a database column, and back.
 */
final class FilterStorageUtil {
    private static final String ITEMS = "items";

    private FilterStorageUtil() {
    }

    static String serializeItems(List<ItemStack> items) {
        YamlConfiguration config = new YamlConfiguration();
        // Null becomes an empty list, so the text always holds an items key.
        config.set(ITEMS, items != null ? new ArrayList<>(items) : new ArrayList<ItemStack>());
        return config.saveToString();
    }

    static List<ItemStack> deserializeItems(String data) {
        List<ItemStack> items = new ArrayList<>();
        if (data == null || data.isEmpty()) {
            return items;
        }
        YamlConfiguration config = new YamlConfiguration();
        try {
            // Broken YAML, as in items: [unclosed, ends in the catch and gives an empty list.
            config.loadFromString(data);
        } catch (InvalidConfigurationException ignored) {
            return items;
        }
        List<?> raw = config.getList(ITEMS);
        if (raw == null) {
            return items;
        }
        // Only entries that Bukkit revived as ItemStack are kept; any other entry in the list is
        // dropped.
        for (Object entry : raw) {
            if (entry instanceof ItemStack) {
                items.add((ItemStack) entry);
            }
        }
        return items;
    }
}
