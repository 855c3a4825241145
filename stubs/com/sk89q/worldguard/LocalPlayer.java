// Stand-in for WorldGuard 7's com.sk89q.worldguard.LocalPlayer: a player as WorldGuard sees one.
package com.sk89q.worldguard;

import java.util.UUID;

public abstract class LocalPlayer {
    public abstract UUID getUniqueId();
}
