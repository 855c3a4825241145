// Stand-in for the Spigot 1.20 API's org.bukkit.block.BlockState: only the members BetterFilters calls.
package org.bukkit.block;

import org.bukkit.Location;

public interface BlockState {
    Location getLocation();
}
