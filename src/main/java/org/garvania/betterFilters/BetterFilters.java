/*
 * Wires the plugin together on enable. It writes the default config, then builds and loads the
 * filter manager. Next it creates the wand, menu, hologram manager and access hook, registers the
 * listener, starts the holograms and binds the command. On disable it shuts down the manager and
 * stops the holograms, but only those that were created.
 */
package org.garvania.betterFilters;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Plugin entry point.
 */
public final class BetterFilters extends JavaPlugin {

    private FilterManager filterManager;
    private FilterGui filterGui;
    private FilterWand filterWand;
    private HologramManager hologramManager;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        filterManager = new FilterManager(this);
        filterManager.load();

        filterWand = new FilterWand(this);
        filterGui = new FilterGui();
        hologramManager = new HologramManager(this, filterManager);

        WorldGuardHook worldGuardHook = new WorldGuardHook(this);
        FilterListener filterListener = new FilterListener(filterManager, filterGui, filterWand, worldGuardHook);
        Bukkit.getPluginManager().registerEvents(filterListener, this);

        hologramManager.start();

        BetterFiltersCommand command = new BetterFiltersCommand(filterWand);
        // Bukkit returns null for a command missing from the plugin descriptor, so binding is
        // skipped rather than throwing.
        if (getCommand("betterfilters") != null) {
            getCommand("betterfilters").setExecutor(command);
            getCommand("betterfilters").setTabCompleter(command);
        }
    }

    @Override
    public void onDisable() {
        if (filterManager != null) {
            filterManager.shutdown();
        }
        if (hologramManager != null) {
            hologramManager.stop();
        }
    }
}
