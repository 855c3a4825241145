/*
 * Runs one session of the plugin from start to finish. start() builds the server in a temporary
 * folder, enables WorldGuard and DecentHolograms, loads the plugin and gives the player the wand.
 * main then uses the wand inside a region with no members, edits a chest's filter in the GUI,
 * tests that filter with ordinary chest placements and the sneak hologram, and restarts on the
 * same folder to read the filter back. The static fields are shared by both methods and replaced
 * on every start() call, and each step's outcome goes through print.
 */
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Container;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;

import eu.decentsoftware.holograms.api.DHAPI;
import eu.decentsoftware.holograms.plugin.DecentHologramsPlugin;

import standin.StandInPlayer;
import standin.StandInServer;

/**
 * Starts the stand-in server with WorldGuard and DecentHolograms, loads BetterFilters from its plugin.yml,
 * replays one player's session through it, restarts, and prints what each step gave.
 */
public final class BetterFiltersExample {
    /**
     * These fields are replaced by every start() call. After the restart they refer to the new
     * server, its new player and the chest block of its new world.
     */
    private static StandInServer server;
    private static StandInPlayer alice;
    private static Block chest;

    public static void main(String[] args) throws Exception {
        File folder = Files.createTempDirectory("betterfilters-example").toFile();
        start(folder);
        // The world is taken from the chest because start() keeps no world field. The second
        // chest, at 20, 64, 20, gets a region whose two corners are the same block and which lists
        // no members.
        Block guarded = chest.getLocation().getWorld().getBlockAt(20, 64, 20);
        guarded.setType(Material.CHEST);
        WorldGuard.getInstance().getPlatform().getRegionContainer()
            .addRegion(guarded.getLocation(), guarded.getLocation());

        // This right-click is refused, and the refusal is the player's newest chat message.
        // ProtectionAndHologramTest expects that message to be the red line about not editing
        // filters here.
        alice.rightClick(guarded, EquipmentSlot.HAND);
        print("Wand on a chest in someone's region", alice.messages.get(alice.messages.size() - 1));

        alice.rightClick(chest, EquipmentSlot.HAND);
        print("Wand on the chest opens", alice.getOpenInventory().getTitle());
        alice.setItemOnCursor(new ItemStack(Material.DIAMOND, 3));
        // Places the cursor's three diamonds on slot 2 of the GUI, then clicks slots 22 and 26.
        // The name on slot 22 is printed as the mode.
        alice.click(2, InventoryAction.PLACE_ALL, -1);
        alice.click(22, InventoryAction.PICKUP_ALL, -1);
        print("Diamond put in the whitelist, mode", alice.getOpenInventory().getTopInventory().getItem(22)
            .getItemMeta().getDisplayName());
        alice.click(26, InventoryAction.PICKUP_ALL, -1);
        // StorageTest finds filters.yml absent after 39 ticks and present after one more tick, so
        // after these forty ticks the file is expected to exist.
        server.advance(40);
        print("Filter closed and saved to", new File(folder, "plugins/BetterFilters/filters.yml").exists()
            ? "plugins/BetterFilters/filters.yml" : "nothing");

        // Opens the chest's own inventory, not the filter GUI, so the clicks below are ordinary
        // placements checked against the saved filter. The cancelled flag of the cobblestone click
        // is what shows the refusal.
        alice.openInventory(((Container) chest.getState()).getInventory());
        alice.setItemOnCursor(new ItemStack(Material.COBBLESTONE, 8));
        print("Cobblestone placed into the chest refused", alice.click(0, InventoryAction.PLACE_ALL, -1).isCancelled());
        alice.setItemOnCursor(new ItemStack(Material.DIAMOND, 3));
        alice.click(0, InventoryAction.PLACE_ALL, -1);
        print("Diamonds placed into the chest", alice.getOpenInventory().getTopInventory().getItem(0).getAmount());
        alice.closeInventory();

        // The hologram needs both sneaking and looking at the block. Ten ticks is the same wait
        // the hologram tests use before looking it up.
        alice.setSneaking(true);
        alice.lookAt(chest);
        server.advance(10);
        print("Sneaking at the chest shows the hologram", DHAPI.getHologram("betterfilters_world_0_64_0").getLines());

        // Stopping writes the filters out, and start() on the same folder reads them back into a
        // fresh server, so slot 2 should show the diamond again.
        server.stop();
        start(folder);
        alice.rightClick(chest, EquipmentSlot.HAND);
        print("After a restart the filter holds", alice.getOpenInventory().getTopInventory().getItem(2).getType());
        server.stop();
    }

    /**
     * Dependencies are enabled before loadPlugin so they are present when the plugin starts. The
     * new player's first message is the reply to the wand command, printed to show the wand was
     * given.
     */
    private static void start(File folder) throws Exception {
        server = new StandInServer(folder);
        World world = server.createWorld("world");
        server.enable(new WorldGuardPlugin(), "WorldGuard", List.of());
        server.enable(new DecentHologramsPlugin(), "DecentHolograms", List.of());
        server.loadPlugin();
        chest = world.getBlockAt(0, 64, 0);
        chest.setType(Material.CHEST);
        alice = server.join("Alice", new Location(world, 0.5, 64, 3.5));
        server.dispatch(alice, "betterfilters wand");
        print("Alice runs /betterfilters wand", alice.messages.get(0));
    }

    private static void print(String step, Object result) {
        // String.valueOf turns a null result into the text null instead of failing, and stripColor
        // removes the color codes from chat and item names.
        System.out.println(step + ": " + ChatColor.stripColor(String.valueOf(result)));
    }
}
