// Stand-in for the Spigot 1.20 API's org.bukkit.scheduler.BukkitTask: only the member BetterFilters calls.
package org.bukkit.scheduler;

public interface BukkitTask {
    void cancel();
}
