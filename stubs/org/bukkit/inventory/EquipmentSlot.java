// Stand-in for the Spigot 1.20 API's org.bukkit.inventory.EquipmentSlot: only the hands.
package org.bukkit.inventory;

public enum EquipmentSlot {
    HAND,
    OFF_HAND
}
