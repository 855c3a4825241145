// Stand-in for the Spigot 1.20 API's org.bukkit.plugin.Plugin: only the members BetterFilters calls.
package org.bukkit.plugin;

public interface Plugin {
    String getName();

    boolean isEnabled();
}
