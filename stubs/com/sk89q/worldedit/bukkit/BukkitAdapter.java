// Stand-in for WorldEdit 7's com.sk89q.worldedit.bukkit.BukkitAdapter: only the member BetterFilters calls.
package com.sk89q.worldedit.bukkit;

import com.sk89q.worldedit.util.Location;

public final class BukkitAdapter {
    private BukkitAdapter() {
    }

    public static Location adapt(org.bukkit.Location location) {
        return new Location(location);
    }
}
