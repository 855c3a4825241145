// Stand-in for the Spigot 1.20 API's org.bukkit.ChatColor: only the colours and members BetterFilters calls.
package org.bukkit;

public enum ChatColor {
    DARK_AQUA('3'),
    GOLD('6'),
    GRAY('7'),
    GREEN('a'),
    AQUA('b'),
    RED('c'),
    YELLOW('e'),
    WHITE('f');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    public static String stripColor(String input) {
        return input == null ? null : input.replaceAll("(?i)\u00a7[0-9a-fk-orx]", "");
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
