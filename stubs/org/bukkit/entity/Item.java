// Stand-in for the Spigot 1.20 API's org.bukkit.entity.Item: a dropped item entity.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

public interface Item {
    ItemStack getItemStack();
}
