/*
 * Checks WorldGuard build permission for a player at a block when WorldGuard is installed, and
 * allows everything otherwise. The constructor decides once whether the hook is active and caches
 * a region query that canAccess reuses for each check.
 */
package org.garvania.betterFilters;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.protection.regions.RegionContainer;
import com.sk89q.worldguard.protection.regions.RegionQuery;

import org.bukkit.Bukkit;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

final class WorldGuardHook {
    private final boolean enabled;
    private final RegionQuery query;

    WorldGuardHook(JavaPlugin plugin) {
        Plugin wg = Bukkit.getPluginManager().getPlugin("WorldGuard");
        // Covers both a missing plugin, where getPlugin gives null, and another plugin registered
        // under that name; in either case the hook stays disabled.
        if (!(wg instanceof WorldGuardPlugin)) {
            enabled = false;
            query = null;
            return;
        }
        RegionContainer container = WorldGuard.getInstance().getPlatform().getRegionContainer();
        query = container.createQuery();
        enabled = true;
    }

    boolean canAccess(Player player, Block block) {
        if (!enabled || player == null || block == null) {
            // With the hook disabled or a null argument, access is granted.
            return true;
        }
        LocalPlayer localPlayer = WorldGuardPlugin.inst().wrapPlayer(player);
        // testBuild reports whether the wrapped player may build at the block's location under the
        // region rules.
        return query.testBuild(BukkitAdapter.adapt(block.getLocation()), localPlayer);
    }
}
