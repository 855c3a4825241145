/*
 * Checks that each storage back end keeps a filter across restarts. The cases are YAML saved after
 * the delay and at restart, a YAML file keyed only by block, SQLite, an unknown type falling back
 * to YAML that SQLite then imports, an SQLite row with an unknown mode, and MySQL through the
 * mariadb type. editFilterAtOrigin writes the same filter each time: whitelist diamond, blacklist
 * cobblestone, mode WHITELIST. assertFilterAtOrigin reads that filter back through the GUI.
 */
package org.garvania.betterFilters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class StorageTest extends ServerTest {
    /**
     * job11 needs a reachable MySQL-compatible database with this schema and the user it logs in
     * with.
     */
    private static final String MYSQL_URL = "jdbc:mysql://localhost:3306/betterfilters_test?useSSL=false"
        + "&allowPublicKeyRetrieval=true";

    @Test
    void job9YamlSavesPerOwnerAfterTheDelayAndAtRestart() throws Exception {
        start();
        editFilterAtOrigin();
        File file = dataFile("filters.yml");
        // No file exists after 39 ticks, and the file appears after one more tick. The saved
        // filter is nested under the owner's UUID and then the block key.
        server.advance(39);
        assertFalse(file.exists());
        server.advance(1);
        assertEquals(Set.of("world,0,64,0"), YamlConfiguration.loadConfiguration(file)
            .getConfigurationSection("filters." + alice.getUniqueId()).getKeys(false));
        assertFilterAtOriginAfterRestart(Material.LIME_DYE);
    }

    @Test
    void yamlFileKeyedByBlockAloneIsRead() throws Exception {
        // Lower-case material names are read too, and a block key placed directly under filters,
        // with no owner level, is accepted.
        write("filters.yml", "filters:\n  world,0,64,0:\n    mode: WHITELIST\n    whitelist: [diamond]\n"
            + "    blacklist: [COBBLESTONE]\n");
        start();
        assertFilterAtOrigin(Material.LIME_DYE);
    }

    @Test
    void job10SqliteKeepsFiltersAcrossRestart() throws Exception {
        write("config.yml", "storage:\n  type: sqlite\n");
        start();
        editFilterAtOrigin();
        // Waits on server.awaitAsync() before querying, so the row saved on close has reached the
        // database.
        server.awaitAsync();
        assertEquals(alice.getUniqueId().toString(), storedOwner("jdbc:sqlite:" + dataFile("filters.db"), "", ""));
        assertFilterAtOriginAfterRestart(Material.LIME_DYE);
    }

    @Test
    void unknownStorageFallsBackToYamlWhichAnEmptySqliteThenImports() throws Exception {
        // mongodb is not a known type, yet stopping writes filters.yml, so YAML is used. The next
        // start uses sqlite with an empty database and must find the owner row imported from that
        // file.
        write("config.yml", "storage:\n  type: mongodb\n");
        start();
        editFilterAtOrigin();
        server.stop();
        assertTrue(dataFile("filters.yml").exists());
        write("config.yml", "storage:\n  type: sqlite\n");
        start();
        assertEquals(alice.getUniqueId().toString(), storedOwner("jdbc:sqlite:" + dataFile("filters.db"), "", ""));
        assertFilterAtOrigin(Material.LIME_DYE);
    }

    @Test
    void sqliteRowWithUnreadableModeIsReadAsBoth() throws Exception {
        // Turning migration off keeps start from importing anything. The insert below needs the
        // table this first start leaves in filters.db.
        write("config.yml", "storage:\n  type: sqlite\n  migrate-from-yaml: false\n");
        start();
        server.stop();
        try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + dataFile("filters.db"))) {
            // The row holds the owner UUID, the world, x, y and z, the mode SIDEWAYS, the
            // serialized diamond list and an empty string.
            connection.prepareStatement("INSERT INTO betterfilters_filters VALUES ('" + alice.getUniqueId()
                + "', 'world', 0, 64, 0, 'SIDEWAYS', '" + FilterStorageUtil.serializeItems(List.of(
                new ItemStack(Material.DIAMOND))) + "', '')").executeUpdate();
        }
        start();
        Inventory gui = openGui(place(Material.CHEST, 0, 0));
        assertEquals(Material.DIAMOND, gui.getItem(2).getType());
        // The unreadable mode comes back as yellow, the button for BOTH.
        assertEquals(Material.YELLOW_DYE, gui.getItem(FilterGui.MODE_SLOT).getType());
    }

    @Test
    void job11MysqlKeepsFiltersAcrossRestart() throws Exception {
        try (Connection connection = DriverManager.getConnection(MYSQL_URL, "betterfilters", "betterfilters")) {
            // Dropping the table first means storedOwner only finds the row written by this run.
            connection.createStatement().execute("DROP TABLE IF EXISTS betterfilters_filters");
        }
        // The type is given as mariadb, and the filter is expected to be stored through these
        // MySQL connection settings.
        write("config.yml", "storage:\n  type: mariadb\n  mysql:\n    database: betterfilters_test\n"
            + "    user: betterfilters\n    password: betterfilters\n");
        start();
        editFilterAtOrigin();
        server.awaitAsync();
        assertEquals(alice.getUniqueId().toString(), storedOwner(MYSQL_URL, "betterfilters", "betterfilters"));
        assertFilterAtOriginAfterRestart(Material.LIME_DYE);
    }

    private void editFilterAtOrigin() {
        editFilter(place(Material.CHEST, 0, 0), FilterMode.WHITELIST, List.of(Material.DIAMOND), Material.COBBLESTONE);
    }

    private void assertFilterAtOriginAfterRestart(Material modeButton) throws Exception {
        restart();
        assertFilterAtOrigin(modeButton);
    }

    private void assertFilterAtOrigin(Material modeButton) {
        Inventory gui = openGui(place(Material.CHEST, 0, 0));
        assertEquals(Material.DIAMOND, gui.getItem(FilterGui.WHITELIST_SLOTS[0]).getType());
        assertEquals(Material.COBBLESTONE, gui.getItem(FilterGui.BLACKLIST_SLOTS[0]).getType());
        assertEquals(modeButton, gui.getItem(FilterGui.MODE_SLOT).getType());
    }

    private String storedOwner(String url, String user, String password) throws SQLException {
        try (Connection connection = DriverManager.getConnection(url, user, password);
             ResultSet rows = connection.createStatement().executeQuery("SELECT player_uuid FROM betterfilters_filters")) {
            // Reads only the first row's owner, which is enough because each test stores one
            // filter; gives null if the table is empty.
            return rows.next() ? rows.getString(1) : null;
        }
    }

    private File dataFile(String name) {
        return new File(folder, "plugins/BetterFilters/" + name);
    }

    private void write(String name, String text) throws IOException {
        dataFile(name).getParentFile().mkdirs();
        Files.writeString(dataFile(name).toPath(), text);
    }
}
