// Stand-in for the Spigot 1.20 API's org.bukkit.World: only the members BetterFilters and its runs call.
package org.bukkit;

import org.bukkit.block.Block;

public interface World {
    String getName();

    Block getBlockAt(int x, int y, int z);
}
