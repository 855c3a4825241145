// Stand-in for the Spigot 1.20 API's org.bukkit.event.block.Action: only the action BetterFilters reacts to.
package org.bukkit.event.block;

public enum Action {
    RIGHT_CLICK_BLOCK
}
