// Stand-in for the Spigot 1.20 API's org.bukkit.plugin.PluginManager: only the members BetterFilters and its
// runs call.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

public interface PluginManager {
    Plugin getPlugin(String name);

    void registerEvents(Listener listener, Plugin plugin);

    void callEvent(Event event);
}
