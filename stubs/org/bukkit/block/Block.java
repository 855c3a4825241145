// Stand-in for the Spigot 1.20 API's org.bukkit.block.Block: only the members BetterFilters and its runs call.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;

public interface Block {
    Material getType();

    void setType(Material type);

    Location getLocation();

    BlockState getState();
}
