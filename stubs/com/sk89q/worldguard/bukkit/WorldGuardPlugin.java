// Stand-in for WorldGuard 7's com.sk89q.worldguard.bukkit.WorldGuardPlugin: enabled under the name "WorldGuard",
// it sets up the platform with an empty region container.
package com.sk89q.worldguard.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.regions.RegionContainer;

public class WorldGuardPlugin extends JavaPlugin {
    private static WorldGuardPlugin instance;

    public static WorldGuardPlugin inst() {
        return instance;
    }

    @Override
    public void onEnable() {
        instance = this;
        RegionContainer container = new RegionContainer();
        WorldGuard.getInstance().setPlatform(() -> container);
    }

    public LocalPlayer wrapPlayer(Player player) {
        return new LocalPlayer() {
            @Override
            public UUID getUniqueId() {
                return player.getUniqueId();
            }
        };
    }
}
