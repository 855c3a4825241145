// Stand-in for the Spigot 1.20 API's org.bukkit.command.CommandSender: only the members BetterFilters calls.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);
}
