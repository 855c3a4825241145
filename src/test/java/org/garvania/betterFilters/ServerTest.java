package org.garvania.betterFilters;

import java.io.File;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;
import standin.StandInServer;

/**
 * Starts the stand-in server in a temporary folder and loads BetterFilters from its plugin.yml, as a server does;
 * Alice joins and takes the wand.
 */
abstract class ServerTest {
    /**
     * A fresh folder for each test; restart reuses it, so saved files carry over.
     */
    @TempDir
    File folder;
    StandInServer server;
    World world;
    StandInPlayer alice;

    /** Enables the given stand-in plug-ins under their names first, as plugin.yml's softdepend orders them. */
    BetterFilters start(String... dependencyNames) throws Exception {
        server = new StandInServer(folder);
        world = server.createWorld("world");
        for (String name : dependencyNames) {
            // Any name other than WorldGuard gets DecentHolograms.
            JavaPlugin dependency = name.equals("WorldGuard") ? new com.sk89q.worldguard.bukkit.WorldGuardPlugin()
                : new eu.decentsoftware.holograms.plugin.DecentHologramsPlugin();
            server.enable(dependency, name, List.of());
        }
        BetterFilters plugin = (BetterFilters) server.loadPlugin();
        alice = server.join("Alice", new Location(world, 0.5, 64, 3.5));
        // The wand lands in slot 0 of the empty inventory, which the tests read back.
        server.dispatch(alice, "betterfilters wand");
        return plugin;
    }

    void restart(String... dependencyNames) throws Exception {
        // Stops first so filters are saved before the new server reads the folder.
        server.stop();
        start(dependencyNames);
    }

    @AfterEach
    void stop() {
        // Null when a test has already stopped the server itself.
        if (server != null) {
            server.stop();
        }
    }

    Block place(Material type, int x, int z) {
        Block block = world.getBlockAt(x, 64, z);
        block.setType(type);
        return block;
    }

    /** Alice edits a block's filter in the GUI with the wand: whitelist and blacklist rows, the mode, then closes. */
    void editFilter(Block block, FilterMode mode, List<Material> whitelist, Material... blacklist) {
        Inventory gui = openGui(block);
        // Fills each row in slot order; a list longer than the row's slot array would run past its
        // end.
        for (int i = 0; i < whitelist.size(); i++) {
            alice.setItemOnCursor(new ItemStack(whitelist.get(i)));
            alice.click(FilterGui.WHITELIST_SLOTS[i], InventoryAction.PLACE_ALL, -1);
        }
        for (int i = 0; i < blacklist.length; i++) {
            alice.setItemOnCursor(new ItemStack(blacklist[i]));
            alice.click(FilterGui.BLACKLIST_SLOTS[i], InventoryAction.PLACE_ALL, -1);
        }
        // Cleared so the mode clicks are made with an empty cursor.
        alice.setItemOnCursor(null);
        // Clicks until the mode matches; the cycle has three modes, so at most three clicks.
        while (((FilterGuiContext) gui.getHolder()).getMode() != mode) {
            alice.click(FilterGui.MODE_SLOT, InventoryAction.PICKUP_ALL, -1);
        }
        alice.closeInventory();
    }

    /** Right-clicks the block with the wand in the main hand; the top of what opened, or null. */
    Inventory openGui(Block block) {
        alice.rightClick(block, EquipmentSlot.HAND);
        return alice.getOpenInventory() != null ? alice.getOpenInventory().getTopInventory() : null;
    }

    String lastMessage(List<String> messages) {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }
}
