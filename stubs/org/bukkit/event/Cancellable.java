// Stand-in for the Spigot 1.20 API's org.bukkit.event.Cancellable.
package org.bukkit.event;

public interface Cancellable {
    boolean isCancelled();

    void setCancelled(boolean cancel);
}
