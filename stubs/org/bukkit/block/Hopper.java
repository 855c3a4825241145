// Stand-in for the Spigot 1.20 API's org.bukkit.block.Hopper.
package org.bukkit.block;

public interface Hopper extends Container {
}
