// Stand-in for WorldGuard 7's com.sk89q.worldguard.protection.regions.RegionContainer. Its regions are cuboids of
// one world with their members, added by a run through addRegion (the stand-in's own, for what a region manager
// and /rg define would do).
package com.sk89q.worldguard.protection.regions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import com.sk89q.worldedit.util.Location;

/**
 * WorldGuard keeps one region manager per world and has no addRegion; this stub keeps the regions
 * of all worlds in one list, so each region compares the world name itself.
 */
public class RegionContainer {
    private final List<Region> regions = new ArrayList<>();

    public RegionQuery createQuery() {
        return new RegionQuery(regions);
    }

    public void addRegion(org.bukkit.Location corner, org.bukkit.Location opposite, UUID... members) {
        regions.add(new Region(corner, opposite, Arrays.asList(members)));
    }

    static final class Region {
        private final String worldName;
        private final int[] min;
        private final int[] max;
        private final List<UUID> members;

        private Region(org.bukkit.Location corner, org.bukkit.Location opposite, List<UUID> members) {
            this.worldName = corner.getWorld().getName();
            this.min = new int[] {Math.min(corner.getBlockX(), opposite.getBlockX()),
                Math.min(corner.getBlockY(), opposite.getBlockY()), Math.min(corner.getBlockZ(), opposite.getBlockZ())};
            this.max = new int[] {Math.max(corner.getBlockX(), opposite.getBlockX()),
                Math.max(corner.getBlockY(), opposite.getBlockY()), Math.max(corner.getBlockZ(), opposite.getBlockZ())};
            this.members = members;
        }

        boolean contains(Location location) {
            org.bukkit.Location at = location.getBukkitLocation();
            int[] block = {at.getBlockX(), at.getBlockY(), at.getBlockZ()};
            for (int axis = 0; axis < 3; axis++) {
                if (block[axis] < min[axis] || block[axis] > max[axis]) {
                    return false;
                }
            }
            return worldName.equals(at.getWorld().getName());
        }

        boolean isMember(UUID playerId) {
            return members.contains(playerId);
        }
    }
}
