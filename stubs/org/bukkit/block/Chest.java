// Stand-in for the Spigot 1.20 API's org.bukkit.block.Chest: its inventory is the double chest's when paired.
package org.bukkit.block;

public interface Chest extends Container {
}
