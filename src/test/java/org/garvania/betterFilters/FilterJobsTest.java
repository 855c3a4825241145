/*
 * Drives the filter features through the server with a player holding the wand. It covers the wand
 * opening the GUI, editing in the GUI, placing items into a filtered double chest, hopper moves
 * and pickups, removal of a filter when its block breaks, and FilterData's allow rules on their
 * own. Each server test calls start() first and sets filters with editFilter, which clicks the
 * mode button until the wanted mode shows.
 */
package org.garvania.betterFilters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Container;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

class FilterJobsTest extends ServerTest {
    /**
     * The raw slot where the player's inventory starts below a 54-slot top inventory. Adding an
     * index reaches the item at that index, e.g. 54 + 2 for the diamonds set at index 2 in job6.
     */
    private static final int PLAYER_SLOT_0 = 54;

    @Test
    void job3WandOpensTheStoredFilterOnChestsAndHoppersOnly() throws Exception {
        start();
        Block chest = place(Material.CHEST, 0, 0);
        // Dyes stand for modes. Blacklist shows RED_DYE here and whitelist shows LIME_DYE in
        // StorageTest, while job5's clicks cycle lime, red, yellow and back to lime.
        editFilter(chest, FilterMode.BLACKLIST, List.of(), Material.COBBLESTONE);
        Inventory gui = openGui(chest);
        assertEquals("Item Filter", ChatColor.stripColor(alice.getOpenInventory().getTitle()));
        assertEquals(Material.COBBLESTONE, gui.getItem(FilterGui.BLACKLIST_SLOTS[0]).getType());
        assertEquals(Material.RED_DYE, gui.getItem(FilterGui.MODE_SLOT).getType());

        // A trapped chest also opens the GUI, but with an empty blacklist slot, since the filter
        // belongs to the first chest only. A stone block opens nothing, so openGui returns null.
        gui = openGui(place(Material.TRAPPED_CHEST, 4, 0));
        assertTrue(gui.getHolder() instanceof FilterGuiContext);
        assertNull(gui.getItem(FilterGui.BLACKLIST_SLOTS[0]));
        assertTrue(openGui(place(Material.HOPPER, 8, 0)).getHolder() instanceof FilterGuiContext);
        alice.closeInventory();
        assertNull(openGui(place(Material.STONE, 12, 0)));

        // The lookalike has the same material and display name but not the wand's data mark.
        // Right-clicking with it must not open the filter GUI, and neither must the real wand held
        // in the off hand.
        ItemStack wand = alice.getInventory().getItem(0);
        ItemStack lookalike = new ItemStack(Material.BLAZE_ROD);
        ItemMeta meta = lookalike.getItemMeta();
        meta.setDisplayName(wand.getItemMeta().getDisplayName());
        lookalike.setItemMeta(meta);
        alice.getInventory().setItem(0, lookalike);
        assertFalse(openGui(chest).getHolder() instanceof FilterGuiContext);
        alice.getInventory().setItem(StandInPlayer.OFF_HAND_SLOT, wand);
        alice.rightClick(chest, EquipmentSlot.OFF_HAND);
        assertFalse(alice.getOpenInventory().getTopInventory().getHolder() instanceof FilterGuiContext);
    }

    @Test
    void job5GuiEditsGhostCopiesCyclesModeClearsAndStoresOnClose() throws Exception {
        start();
        Block chest = place(Material.CHEST, 0, 0);
        Inventory gui = openGui(chest);
        alice.setItemOnCursor(new ItemStack(Material.DIAMOND, 5));
        // Placing puts one diamond into slot 2 while the cursor keeps all five. The drag over 11
        // and 12 likewise leaves one diamond in each slot.
        alice.click(2, InventoryAction.PLACE_ALL, -1);
        alice.drag(11, 12);
        // A drag that also touches slot 0 is cancelled as a whole, so slot 13 gets nothing.
        assertTrue(alice.drag(13, 0).isCancelled());
        assertEquals(1, gui.getItem(2).getAmount());
        assertEquals(1, gui.getItem(12).getAmount());
        assertNull(gui.getItem(13));
        assertEquals(5, alice.getItemOnCursor().getAmount());
        // Collecting to the cursor from the player's side must not gather the ghost copies: the
        // cursor stays at 5 and slot 2 stays at 1.
        alice.click(PLAYER_SLOT_0 + 5, InventoryAction.COLLECT_TO_CURSOR, -1);
        assertEquals(5, alice.getItemOnCursor().getAmount());
        assertEquals(1, gui.getItem(2).getAmount());
        alice.setItemOnCursor(null);
        alice.getInventory().setItem(1, new ItemStack(Material.COBBLESTONE, 3));
        // A hotbar swap copies the item at hotbar index 1 into slot 3, and the player keeps all
        // three cobblestone.
        alice.click(3, InventoryAction.HOTBAR_SWAP, 1);
        assertEquals(Material.COBBLESTONE, gui.getItem(3).getType());
        assertEquals(3, alice.getInventory().getItem(1).getAmount());
        // Picking up a ghost copy only clears the slot; the emptied cursor stays empty.
        alice.click(12, InventoryAction.PICKUP_ALL, -1);
        assertNull(gui.getItem(12));
        assertNull(alice.getItemOnCursor());

        List<Material> modes = new ArrayList<>();
        // Four clicks from the starting mode show lime, red, yellow, lime. So the cycle has three
        // modes, and the start is the yellow one, which the sqlite test reads as BOTH.
        for (int i = 0; i < 4; i++) {
            alice.click(FilterGui.MODE_SLOT, InventoryAction.PICKUP_ALL, -1);
            modes.add(gui.getItem(FilterGui.MODE_SLOT).getType());
        }
        assertEquals(List.of(Material.LIME_DYE, Material.RED_DYE, Material.YELLOW_DYE, Material.LIME_DYE), modes);
        alice.click(FilterGui.CLOSE_SLOT, InventoryAction.PICKUP_ALL, -1);
        assertNull(alice.getOpenInventory());

        gui = openGui(chest);
        assertEquals(Material.DIAMOND, gui.getItem(2).getType());
        assertEquals(Material.COBBLESTONE, gui.getItem(3).getType());
        assertEquals(Material.DIAMOND, gui.getItem(11).getType());
        assertEquals(Material.LIME_DYE, gui.getItem(FilterGui.MODE_SLOT).getType());
        // Clear empties both rows and resets the mode to yellow. The reopened GUI then shows the
        // cleared state was stored on close.
        alice.click(FilterGui.CLEAR_SLOT, InventoryAction.PICKUP_ALL, -1);
        assertEquals(List.of(), new FilterGui().readWhitelist(gui));
        assertEquals(List.of(), new FilterGui().readBlacklist(gui));
        assertEquals(Material.YELLOW_DYE, gui.getItem(FilterGui.MODE_SLOT).getType());
        alice.closeInventory();
        assertNull(openGui(chest).getItem(2));
    }

    @Test
    void job6PlayersTransfersIntoAFilteredDoubleChestFollowTheFilter() throws Exception {
        start();
        // The two adjacent chests are treated as one double chest. The filter is set on the right
        // one but the player opens the left, and the test expects the filter to hold for the
        // shared inventory.
        Block left = place(Material.CHEST, 0, 0);
        Block right = place(Material.CHEST, 1, 0);
        editFilter(right, FilterMode.WHITELIST, List.of(Material.DIAMOND));
        Inventory chest = alice.openInventory(((Container) left.getState()).getInventory()).getTopInventory();
        alice.getInventory().setItem(1, new ItemStack(Material.COBBLESTONE, 4));
        alice.getInventory().setItem(2, new ItemStack(Material.DIAMOND, 4));

        alice.setItemOnCursor(new ItemStack(Material.COBBLESTONE));
        // Every way of putting cobblestone in is cancelled: placing, dragging, hotbar swap, and
        // shift-click from the player's inventory.
        assertTrue(alice.click(30, InventoryAction.PLACE_ALL, -1).isCancelled());
        assertTrue(alice.drag(30, 31).isCancelled());
        assertTrue(alice.click(30, InventoryAction.HOTBAR_SWAP, 1).isCancelled());
        assertTrue(alice.click(PLAYER_SLOT_0 + 1, InventoryAction.MOVE_TO_OTHER_INVENTORY, -1).isCancelled());
        assertNull(chest.getItem(30));

        alice.setItemOnCursor(new ItemStack(Material.DIAMOND, 2));
        // Diamonds go in three ways. Shift-click moves all four into slot 0, the drag puts one
        // into 31, and placing puts the last cursor diamond into 30.
        assertFalse(alice.click(PLAYER_SLOT_0 + 2, InventoryAction.MOVE_TO_OTHER_INVENTORY, -1).isCancelled());
        assertFalse(alice.drag(31).isCancelled());
        assertFalse(alice.click(30, InventoryAction.PLACE_ALL, -1).isCancelled());
        assertEquals(4, chest.getItem(0).getAmount());
        assertEquals(1, chest.getItem(31).getAmount());
        assertEquals(1, chest.getItem(30).getAmount());
    }

    @Test
    void job7HoppersMoveAndPickUpOnlyAllowedItems() throws Exception {
        start();
        Block chest = place(Material.CHEST, 0, 0);
        Block hopper = place(Material.HOPPER, 3, 0);
        Block supply = place(Material.CHEST, 6, 0);
        editFilter(chest, FilterMode.BLACKLIST, List.of(), Material.COBBLESTONE);
        editFilter(hopper, FilterMode.BLACKLIST, List.of(), Material.COBBLESTONE);
        Inventory supplies = ((Container) supply.getState()).getInventory();

        supplies.setItem(0, new ItemStack(Material.COBBLESTONE, 2));
        // moveItem and pickUp report whether the transfer happened. Cobblestone is refused into
        // the hopper, directly into the chest, and as a dropped item picked up by the hopper.
        assertFalse(server.moveItem(supply, hopper));
        assertFalse(server.moveItem(supply, chest));
        assertFalse(server.pickUp(hopper, new ItemStack(Material.COBBLESTONE)));
        supplies.setItem(0, new ItemStack(Material.DIAMOND, 2));
        // Diamonds pass from the supply to the hopper to the chest, so slot 0 of the chest ends
        // with a diamond.
        assertTrue(server.moveItem(supply, hopper));
        assertTrue(server.moveItem(hopper, chest));
        assertTrue(server.pickUp(hopper, new ItemStack(Material.DIAMOND)));
        assertEquals(Material.DIAMOND, ((Container) chest.getState()).getInventory().getItem(0).getType());
    }

    @Test
    void job8BreakingAFilteredBlockRemovesItsFilter() throws Exception {
        start();
        Block chest = place(Material.CHEST, 0, 0);
        Block supply = place(Material.HOPPER, 3, 0);
        editFilter(chest, FilterMode.WHITELIST, List.of(Material.DIAMOND));
        ((Container) supply.getState()).getInventory().setItem(0, new ItemStack(Material.COBBLESTONE));
        // The whitelist refuses cobblestone. After the chest is broken and a new one placed at the
        // same spot, the move succeeds, so breaking removed the filter.
        assertFalse(server.moveItem(supply, chest));

        assertTrue(alice.breakBlock(chest));
        chest.setType(Material.CHEST);
        assertTrue(server.moveItem(supply, chest));
    }

    @Test
    void filterAllowsByModeAndMatchesNamedItemsOnlyWhenSimilar() {
        ItemStack diamond = new ItemStack(Material.DIAMOND);
        ItemStack cobblestone = new ItemStack(Material.COBBLESTONE);
        ItemStack stone = new ItemStack(Material.STONE);
        // BOTH with an empty whitelist allows anything not blacklisted. Once the whitelist has
        // entries, stone is refused for not being on it, while diamond passes.
        assertTrue(new FilterData(List.of(), List.of(cobblestone), FilterMode.BOTH).allows(stone));
        assertFalse(new FilterData(List.of(), List.of(cobblestone), FilterMode.BOTH).allows(cobblestone));
        assertFalse(new FilterData(List.of(diamond), List.of(cobblestone), FilterMode.BOTH).allows(stone));
        assertTrue(new FilterData(List.of(diamond), List.of(cobblestone), FilterMode.BOTH).allows(diamond));
        // An empty WHITELIST allows nothing, and BLACKLIST ignores the whitelist. A null item is
        // allowed even by an empty whitelist.
        assertFalse(new FilterData(List.of(), List.of(), FilterMode.WHITELIST).allows(diamond));
        assertTrue(new FilterData(List.of(diamond), List.of(cobblestone), FilterMode.BLACKLIST).allows(stone));
        assertTrue(new FilterData(List.of(), List.of(), FilterMode.WHITELIST).allows(null));

        // Matching needs similar items, not just the same material. A diamond named Gem does not
        // match a plain diamond, but it does match its own clone.
        ItemStack gem = diamond.clone();
        ItemMeta meta = gem.getItemMeta();
        meta.setDisplayName("Gem");
        gem.setItemMeta(meta);
        FilterData gemsOnly = new FilterData(List.of(gem), List.of(), FilterMode.WHITELIST);
        assertFalse(gemsOnly.allows(diamond));
        assertTrue(gemsOnly.allows(gem.clone()));
    }
}
