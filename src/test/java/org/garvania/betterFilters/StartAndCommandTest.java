/*
 * Checks the files written at start and stop, the wand command's replies and tab completion, and
 * the text helpers BlockKey and FilterStorageUtil on their own.
 */
package org.garvania.betterFilters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

class StartAndCommandTest extends ServerTest {

    @Test
    void job1StartWritesDefaultConfigAndStopSavesFilters() throws Exception {
        start();
        File dataFolder = new File(folder, "plugins/BetterFilters");
        assertTrue(new File(dataFolder, "config.yml").exists());
        editFilter(place(Material.CHEST, 0, 0), FilterMode.WHITELIST, List.of(Material.DIAMOND));
        // filters.yml is not written right after the edit, only once the server stops.
        assertFalse(new File(dataFolder, "filters.yml").exists());

        server.stop();
        // Clearing server keeps the @AfterEach stop in ServerTest from stopping it a second time.
        server = null;
        assertTrue(new File(dataFolder, "filters.yml").exists());
    }

    @Test
    void job2WandCommandGivesTheWandToPlayersOnly() throws Exception {
        BetterFilters plugin = start();
        assertTrue(new FilterWand(plugin).isWand(alice.getInventory().getItem(0)));
        assertEquals(ChatColor.GREEN + "You received the filter wand.", lastMessage(alice.messages));

        // The console gets the players-only reply. No argument and a wrong argument both get the
        // usage line, and inventory slot 1 staying empty shows no second wand was given.
        server.dispatch(server.console, "betterfilters wand");
        assertEquals(ChatColor.RED + "Only players can use this command.", lastMessage(server.consoleMessages));
        server.dispatch(alice, "betterfilters");
        assertEquals(ChatColor.YELLOW + "Usage: /betterfilters wand", lastMessage(alice.messages));
        server.dispatch(alice, "betterfilters give");
        assertEquals(ChatColor.YELLOW + "Usage: /betterfilters wand", lastMessage(alice.messages));
        assertNull(alice.getInventory().getItem(1));

        // The trailing space leaves an empty first argument, which wand starts with; x matches
        // nothing.
        assertEquals(List.of("wand"), server.tabComplete(alice, "betterfilters "));
        assertEquals(List.of(), server.tabComplete(alice, "betterfilters x"));
    }

    @Test
    void blockKeyReadsOnlyWorldAndThreeWholeCoordinates() {
        BlockKey key = BlockKey.fromString("world,-3,64,12");
        assertEquals(new BlockKey("world", -3, 64, 12), key);
        assertEquals("world,-3,64,12", key.asString());
        assertNull(BlockKey.fromString("world,1,2"));
        assertNull(BlockKey.fromString("world,1,x,3"));
        // A value with no comma splits into a single part and is rejected.
        assertNull(BlockKey.fromString("0b1c2d3e-0000-0000-0000-000000000000"));
    }

    @Test
    void storageUtilKeepsNamedItemsAndGivesNothingForGarbage() {
        ItemStack named = new ItemStack(Material.DIAMOND);
        ItemMeta meta = named.getItemMeta();
        meta.setDisplayName("Gem");
        named.setItemMeta(meta);

        List<ItemStack> back = FilterStorageUtil.deserializeItems(
            FilterStorageUtil.serializeItems(List.of(named, new ItemStack(Material.STONE))));
        assertEquals(2, back.size());
        assertTrue(back.get(0).isSimilar(named));
        assertEquals(Material.STONE, back.get(1).getType());
        // Broken YAML, plain text and null all give an empty list.
        assertEquals(List.of(), FilterStorageUtil.deserializeItems("items: [unclosed"));
        assertEquals(List.of(), FilterStorageUtil.deserializeItems("just text"));
        assertEquals(List.of(), FilterStorageUtil.deserializeItems(null));
    }
}
