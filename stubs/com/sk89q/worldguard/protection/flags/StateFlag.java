// Stand-in for WorldGuard 7's com.sk89q.worldguard.protection.flags.StateFlag: BetterFilters passes none, so
// testBuild checks the build flag alone.
package com.sk89q.worldguard.protection.flags;

public class StateFlag {
}
