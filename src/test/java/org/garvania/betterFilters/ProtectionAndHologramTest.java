/*
 * Checks the two optional integrations. WorldGuard must refuse the wand to players who are not
 * members of a region. DecentHolograms must show a filter summary while a player sneaks and looks
 * at a filtered block, and a warning must be logged when DecentHolograms is absent. Holograms are
 * looked up by the same name for the chest at 0, 64, 0, and each check waits ten ticks first.
 */
package org.garvania.betterFilters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.inventory.EquipmentSlot;
import org.junit.jupiter.api.Test;

import com.sk89q.worldguard.WorldGuard;

import eu.decentsoftware.holograms.api.DHAPI;
import eu.decentsoftware.holograms.api.holograms.Hologram;
import standin.StandInPlayer;

class ProtectionAndHologramTest extends ServerTest {
    private static final String HOLOGRAM = "betterfilters_world_0_64_0";

    @Test
    void job4WorldGuardRefusesTheWandInARegionToNonMembersOnly() throws Exception {
        start("WorldGuard");
        Block guarded = place(Material.CHEST, 0, 0);
        StandInPlayer bob = server.join("Bob", new Location(world, 1.5, 64, 1.5));
        // The region spans from the chest to 3, 70, 3, with the second player as its member. The
        // chest at 10, 0 lies outside it.
        WorldGuard.getInstance().getPlatform().getRegionContainer()
            .addRegion(guarded.getLocation(), new Location(world, 3, 70, 3), bob.getUniqueId());

        assertFalse(openGui(guarded).getHolder() instanceof FilterGuiContext);
        assertEquals(ChatColor.RED + "You cannot edit filters here.", lastMessage(alice.messages));
        assertTrue(openGui(place(Material.CHEST, 10, 0)).getHolder() instanceof FilterGuiContext);
        server.dispatch(bob, "betterfilters wand");
        bob.rightClick(guarded, EquipmentSlot.HAND);
        assertTrue(bob.getOpenInventory().getTopInventory().getHolder() instanceof FilterGuiContext);
    }

    @Test
    void job12SneakingAtAFilteredBlockShowsItsHologramUntilLookingAway() throws Exception {
        start("DecentHolograms");
        Block chest = place(Material.CHEST, 0, 0);
        editFilter(chest, FilterMode.WHITELIST, List.of(Material.DIAMOND, Material.COBBLESTONE));
        // Looking at the chest without sneaking creates no hologram.
        alice.lookAt(chest);
        server.advance(10);
        assertNull(DHAPI.getHologram(HOLOGRAM));

        alice.setSneaking(true);
        server.advance(10);
        Hologram hologram = DHAPI.getHologram(HOLOGRAM);
        assertTrue(hologram.isVisible(alice));
        // 65.3 is 1.3 above the chest's block y of 64.
        assertEquals(65.3, hologram.getLocation().getY(), 1e-9);
        assertEquals(List.of(ChatColor.GREEN + "Whitelisted: " + ChatColor.WHITE + "Diamond, Cobblestone"),
            hologram.getLines());
        // Switching the filter to BLACKLIST mode changes the lines of the same hologram within ten
        // ticks, and only the blacklist row is expected now.
        editFilter(chest, FilterMode.BLACKLIST, List.of(), Material.STONE);
        server.advance(10);
        assertEquals(List.of(ChatColor.RED + "Blacklisted: " + ChatColor.WHITE + "Stone"), hologram.getLines());

        // Moving to z 8.5 takes the player's view off the chest, and the test expects the hologram
        // to be hidden and deleted.
        alice.teleport(new Location(world, 0.5, 64, 8.5));
        server.advance(10);
        assertFalse(hologram.isVisible(alice));
        assertNull(DHAPI.getHologram(HOLOGRAM));
    }

    @Test
    void hologramListsBothRowsAndGoesWhenThePlayerLeavesOrTheFilterIsRemoved() throws Exception {
        File filters = new File(folder, "plugins/BetterFilters/filters.yml");
        filters.getParentFile().mkdirs();
        // Whitelist entries are plain material names, and the blacklist entry is an ItemStack
        // named Gem in aqua. The file is keyed by block with no owner level, and the mode is BOTH.
        Files.writeString(filters.toPath(), "filters:\n  world,0,64,0:\n    mode: BOTH\n"
            + "    whitelist: [DIAMOND, COBBLESTONE, STONE, IRON_INGOT, PAPER, STICK]\n"
            + "    blacklist:\n    - {'==': org.bukkit.inventory.ItemStack, type: DIAMOND, meta: {display-name: '"
            + ChatColor.AQUA + "Gem'}}\n");
        start("DecentHolograms");
        Block chest = place(Material.CHEST, 0, 0);
        alice.setSneaking(true);
        alice.lookAt(chest);
        server.advance(10);
        // There are six whitelist entries: the first five are named and the sixth is counted as +1
        // more. The blacklist shows the item's display name without its aqua color.
        assertEquals(List.of(
            ChatColor.GREEN + "Whitelisted: " + ChatColor.WHITE + "Diamond, Cobblestone, Stone, Iron Ingot, Paper +1 more",
            ChatColor.RED + "Blacklisted: " + ChatColor.WHITE + "Gem"), DHAPI.getHologram(HOLOGRAM).getLines());

        // Quitting removes the hologram. After the player rejoins it reappears, and breaking the
        // block removes it again.
        server.quit(alice);
        server.advance(10);
        assertNull(DHAPI.getHologram(HOLOGRAM));

        alice = server.join("Alice", new Location(world, 0.5, 64, 3.5));
        alice.setSneaking(true);
        alice.lookAt(chest);
        server.advance(10);
        assertTrue(DHAPI.getHologram(HOLOGRAM).isVisible(alice));
        alice.breakBlock(chest);
        server.advance(10);
        assertNull(DHAPI.getHologram(HOLOGRAM));
    }

    @Test
    void withoutDecentHologramsAWarningIsLogged() throws Exception {
        List<String> warnings = new ArrayList<>();
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                warnings.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        // The handler is attached only around start() and removed in finally, so it never collects
        // messages from later tests. WorldGuard is also absent here, yet exactly one warning is
        // expected.
        Logger.getLogger("BetterFilters").addHandler(handler);
        try {
            start();
        } finally {
            Logger.getLogger("BetterFilters").removeHandler(handler);
        }
        assertEquals(List.of("DecentHolograms not found. Holograms disabled."), warnings);
    }
}
