/*
 * Handles /betterfilters. Exactly one argument equal to wand, in any case, puts a wand from the
 * shared FilterWand into a player's inventory; anything else gets a usage line. The tab completer
 * offers wand when the first argument matches.
 */
package org.garvania.betterFilters;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Executor and tab completer of {@code /betterfilters}.
 */
final class BetterFiltersCommand implements CommandExecutor, TabCompleter {
    private static final String WAND = "wand";

    private final FilterWand filterWand;

    BetterFiltersCommand(FilterWand filterWand) {
        this.filterWand = filterWand;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Every branch returns true, so Bukkit never adds the usage text from plugin.yml. The
        // label keeps whichever alias was typed.
        if (args.length != 1 || !args[0].equalsIgnoreCase(WAND)) {
            sender.sendMessage(ChatColor.YELLOW + "Usage: /" + label + " " + WAND);
            return true;
        }
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "Only players can use this command.");
            return true;
        }
        Player player = (Player) sender;
        player.getInventory().addItem(filterWand.createWand());
        player.sendMessage(ChatColor.GREEN + "You received the filter wand.");
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // English lowercasing keeps case folding independent of the server locale. An empty first
        // argument is a prefix of wand, so pressing tab right after the space offers it.
        if (args.length == 1 && WAND.startsWith(args[0].toLowerCase(Locale.ENGLISH))) {
            return Collections.singletonList(WAND);
        }
        return Collections.emptyList();
    }
}
