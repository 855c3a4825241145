// Stand-in for the Spigot 1.20 API's org.bukkit.event.Listener.
package org.bukkit.event;

public interface Listener {
}
