// Stand-in for WorldGuard 7's com.sk89q.worldguard.protection.regions.RegionQuery: only the member BetterFilters
// calls. Building is refused inside any region of which the player is not a member.
package com.sk89q.worldguard.protection.regions;

import java.util.List;

import com.sk89q.worldedit.util.Location;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.protection.flags.StateFlag;

public class RegionQuery {
    private final List<RegionContainer.Region> regions;

    RegionQuery(List<RegionContainer.Region> regions) {
        this.regions = regions;
    }

    /**
     * Unlike WorldGuard, region priorities and flag values are ignored here.
     */
    public boolean testBuild(Location location, LocalPlayer player, StateFlag... flag) {
        for (RegionContainer.Region region : regions) {
            if (region.contains(location) && !region.isMember(player.getUniqueId())) {
                return false;
            }
        }
        return true;
    }
}
