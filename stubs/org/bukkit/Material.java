// Stand-in for the Spigot 1.20 API's org.bukkit.Material: only the materials BetterFilters and its runs use.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR,
    BARRIER,
    BLACK_STAINED_GLASS_PANE,
    BLAZE_ROD,
    CHEST,
    COBBLESTONE,
    DIAMOND,
    GRAY_STAINED_GLASS_PANE,
    HOPPER,
    IRON_INGOT,
    LIME_DYE,
    OAK_DOOR,
    PAPER,
    RED_DYE,
    STICK,
    STONE,
    TRAPPED_CHEST,
    WHITE_STAINED_GLASS_PANE,
    YELLOW_DYE;

    /**
     * Only the constants listed here match, so any other real material name gives null.
     */
    public static Material matchMaterial(String name) {
        String normalized = name.trim().toUpperCase(Locale.ROOT).replace("MINECRAFT:", "").replaceAll("[\\s-]+", "_");
        try {
            return valueOf(normalized);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }
}
