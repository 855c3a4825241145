// Stand-in for the Spigot 1.20 API's org.bukkit.block.Container: a block state that holds an inventory.
package org.bukkit.block;

import org.bukkit.inventory.InventoryHolder;

public interface Container extends BlockState, InventoryHolder {
}
