// Stand-in for the Spigot 1.20 API's org.bukkit.entity.Player: only the members BetterFilters calls.
package org.bukkit.entity;

import org.bukkit.block.Block;

public interface Player extends HumanEntity {
    boolean isSneaking();

    Block getTargetBlockExact(int maxDistance);
}
