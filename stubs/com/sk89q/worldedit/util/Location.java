// Stand-in for WorldEdit 7's com.sk89q.worldedit.util.Location: here it keeps the Bukkit location it was adapted
// from.
package com.sk89q.worldedit.util;

public class Location {
    private final org.bukkit.Location bukkitLocation;

    public Location(org.bukkit.Location bukkitLocation) {
        this.bukkitLocation = bukkitLocation;
    }

    public org.bukkit.Location getBukkitLocation() {
        return bukkitLocation;
    }
}
