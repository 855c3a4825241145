// Stand-in for the Spigot 1.20 API's org.bukkit.command.PluginCommand: a plugin.yml command run through its
// executor and tab completer.
package org.bukkit.command;

import java.util.Collections;
import java.util.List;

import org.bukkit.plugin.Plugin;

public final class PluginCommand extends Command {
    private final Plugin owner;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, Plugin owner) {
        super(name);
        this.owner = owner;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter completer) {
        this.completer = completer;
    }

    @Override
    public boolean execute(CommandSender sender, String commandLabel, String[] args) {
        return owner.isEnabled() && executor != null && executor.onCommand(sender, this, commandLabel, args);
    }

    /**
     * With no completer set this gives an empty list, while Bukkit falls back to an executor that
     * is a TabCompleter, then to player names.
     */
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        return completer != null ? completer.onTabComplete(sender, this, alias, args) : Collections.emptyList();
    }
}
