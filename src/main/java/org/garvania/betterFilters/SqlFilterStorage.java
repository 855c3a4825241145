/*
 * Persists per-player block filters in one SQL table, backed by either SQLite or MySQL depending
 * on the storage type given at construction. init must run first to open the connection and create
 * the table. After that, loadAll reads every row into FilterRecord objects, saveFilter and
 * removeFilter hand their writes to the Bukkit async scheduler, and saveFilterSync writes on the
 * calling thread. One JDBC connection is shared by all of these, and every use of it is guarded by
 * the lock object. ensureConnection reopens the connection when it is missing or closed, so a
 * failed connect shows up only as logged warnings and empty results.
 */
package org.garvania.betterFilters;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

final class SqlFilterStorage {
    private static final String TABLE_NAME = "betterfilters_filters";

    private final JavaPlugin plugin;
    private final FilterManager.StorageType type;
    /**
     * Monitor guarding every read and write of connection; Java monitors are reentrant, so
     * ensureConnection can call connect while already holding it.
     */
    private final Object lock = new Object();

    /**
     * Null when no connection could be opened or after close; ensureConnection opens it again on
     * demand.
     */
    private Connection connection;

    SqlFilterStorage(JavaPlugin plugin, FilterManager.StorageType type) {
        this.plugin = plugin;
        this.type = type;
    }

    /**
     * Order matters: createTable needs the connection that connect opens, though it would also try
     * to reconnect through ensureConnection.
     */
    void init() {
        connect();
        createTable();
    }

    List<FilterManager.FilterRecord> loadAll() {
        List<FilterManager.FilterRecord> records = new ArrayList<>();
        // When no connection can be had, callers get an empty list rather than an exception.
        if (!ensureConnection()) {
            return records;
        }
        String sql = "SELECT player_uuid, world, x, y, z, mode, whitelist, blacklist FROM " + TABLE_NAME;
        synchronized (lock) {
            try (PreparedStatement stmt = connection.prepareStatement(sql);
                 ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    String ownerId = rs.getString("player_uuid");
                    UUID owner;
                    // Rows whose owner column is not a valid UUID string are skipped instead of
                    // aborting the whole load.
                    try {
                        owner = UUID.fromString(ownerId);
                    } catch (IllegalArgumentException ignored) {
                        continue;
                    }
                    String world = rs.getString("world");
                    int x = rs.getInt("x");
                    int y = rs.getInt("y");
                    int z = rs.getInt("z");
                    // The location is rebuilt through BlockKey's string form, e.g. world "world"
                    // at 10, 64, -5 gives "world,10,64,-5"; rows for which fromString returns null
                    // are skipped.
                    BlockKey key = BlockKey.fromString(world + "," + x + "," + y + "," + z);
                    if (key == null) {
                        continue;
                    }
                    String modeName = rs.getString("mode");
                    FilterMode mode;
                    // An unknown or null mode name makes valueOf throw, and the row still loads
                    // with FilterMode.BOTH.
                    try {
                        mode = FilterMode.valueOf(modeName);
                    } catch (Exception ignored) {
                        mode = FilterMode.BOTH;
                    }
                    String whitelistData = rs.getString("whitelist");
                    String blacklistData = rs.getString("blacklist");
                    FilterData data = new FilterData(
                            FilterStorageUtil.deserializeItems(whitelistData),
                            FilterStorageUtil.deserializeItems(blacklistData),
                            mode
                    );
                    records.add(new FilterManager.FilterRecord(owner, key, data));
                }
            } catch (Exception ex) {
                // Any SQL or deserialization failure ends the loop and is logged; records read
                // before the failure are still returned.
                plugin.getLogger().warning("Failed to load filters from database: " + ex.getMessage());
            }
        }
        return records;
    }

    void saveFilter(UUID owner, BlockKey key, FilterData data) {
        if (owner == null || key == null || data == null) {
            return;
        }
        // Serialization happens on the calling thread, so the async task carries only strings
        // computed at call time and never reads the FilterData later.
        String whitelist = FilterStorageUtil.serializeItems(data.getWhitelist());
        String blacklist = FilterStorageUtil.serializeItems(data.getBlacklist());
        String mode = data.getMode().name();
        runAsync(() -> saveFilterInternal(owner, key, mode, whitelist, blacklist));
    }

    /**
     * Same work as saveFilter but blocking, for callers that need the row written before they
     * continue.
     */
    void saveFilterSync(UUID owner, BlockKey key, FilterData data) {
        if (owner == null || key == null || data == null) {
            return;
        }
        String whitelist = FilterStorageUtil.serializeItems(data.getWhitelist());
        String blacklist = FilterStorageUtil.serializeItems(data.getBlacklist());
        String mode = data.getMode().name();
        saveFilterInternal(owner, key, mode, whitelist, blacklist);
    }

    void removeFilter(UUID owner, BlockKey key) {
        if (owner == null || key == null) {
            return;
        }
        // The delete runs on a Bukkit async task and matches the row by the full five-column
        // primary key.
        runAsync(() -> removeFilterInternal(owner, key));
    }

    /**
     * Errors while closing are ignored and the field is cleared either way, so a later
     * ensureConnection opens a fresh connection.
     */
    void close() {
        synchronized (lock) {
            if (connection != null) {
                try {
                    connection.close();
                } catch (Exception ignored) {
                }
                connection = null;
            }
        }
    }

    private void runAsync(Runnable task) {
        // Bukkit runs the task off the main server thread; each task takes the lock itself before
        // touching the connection.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, task);
    }

    private void saveFilterInternal(UUID owner, BlockKey key, String mode, String whitelist, String blacklist) {
        if (!ensureConnection()) {
            return;
        }
        // Eight placeholders in the order owner, world, x, y, z, mode, whitelist, blacklist, the
        // same order in both variants returned by getUpsertSql.
        String sql = getUpsertSql();
        synchronized (lock) {
            try (PreparedStatement stmt = connection.prepareStatement(sql)) {
                stmt.setString(1, owner.toString());
                stmt.setString(2, key.getWorldName());
                stmt.setInt(3, key.getX());
                stmt.setInt(4, key.getY());
                stmt.setInt(5, key.getZ());
                stmt.setString(6, mode);
                stmt.setString(7, whitelist);
                stmt.setString(8, blacklist);
                stmt.executeUpdate();
            } catch (Exception ex) {
                plugin.getLogger().warning("Failed to save filter to database: " + ex.getMessage());
            }
        }
    }

    private void removeFilterInternal(UUID owner, BlockKey key) {
        if (!ensureConnection()) {
            return;
        }
        String sql = "DELETE FROM " + TABLE_NAME
                + " WHERE player_uuid = ? AND world = ? AND x = ? AND y = ? AND z = ?";
        synchronized (lock) {
            try (PreparedStatement stmt = connection.prepareStatement(sql)) {
                stmt.setString(1, owner.toString());
                stmt.setString(2, key.getWorldName());
                stmt.setInt(3, key.getX());
                stmt.setInt(4, key.getY());
                stmt.setInt(5, key.getZ());
                stmt.executeUpdate();
            } catch (Exception ex) {
                plugin.getLogger().warning("Failed to remove filter from database: " + ex.getMessage());
            }
        }
    }

    private void connect() {
        synchronized (lock) {
            try {
                // Returns early when an open connection already exists; if isClosed itself throws,
                // the code falls through and opens a new one.
                if (connection != null && !connection.isClosed()) {
                    return;
                }
            } catch (Exception ignored) {
            }
            try {
                if (type == FilterManager.StorageType.SQLITE) {
                    // Loading the driver class by name makes it available to DriverManager before
                    // getConnection.
                    Class.forName("org.sqlite.JDBC");
                    File dbFile = new File(plugin.getDataFolder(),
                            plugin.getConfig().getString("storage.sqlite.file", "filters.db"));
                    File parent = dbFile.getParentFile();
                    // Missing parent directories for a nested file path are created first so the
                    // database file can be created inside them.
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }
                    connection = DriverManager.getConnection("jdbc:sqlite:" + dbFile.getAbsolutePath());
                } else {
                    Class.forName("com.mysql.cj.jdbc.Driver");
                    String host = plugin.getConfig().getString("storage.mysql.host", "localhost");
                    int port = plugin.getConfig().getInt("storage.mysql.port", 3306);
                    String database = plugin.getConfig().getString("storage.mysql.database", "betterfilters");
                    String user = plugin.getConfig().getString("storage.mysql.user", "root");
                    String password = plugin.getConfig().getString("storage.mysql.password", "");
                    boolean useSsl = plugin.getConfig().getBoolean("storage.mysql.use-ssl", false);
                    String params = plugin.getConfig().getString("storage.mysql.params", "");
                    StringBuilder url = new StringBuilder("jdbc:mysql://")
                            .append(host)
                            .append(":")
                            .append(port)
                            .append("/")
                            .append(database)
                            .append("?useSSL=")
                            .append(useSsl)
                            .append("&allowPublicKeyRetrieval=true&useUnicode=true&characterEncoding=utf8");
                    if (params != null && !params.isEmpty()) {
                        url.append("&").append(params);
                    }
                    connection = DriverManager.getConnection(url.toString(), user, password);
                }
            } catch (Exception ex) {
                plugin.getLogger().warning("Failed to connect to database: " + ex.getMessage());
                // Leaving the field null is what makes ensureConnection report failure to its
                // callers.
                connection = null;
            }
        }
    }

    private boolean ensureConnection() {
        synchronized (lock) {
            try {
                // An exception from isClosed is treated like a closed connection and also triggers
                // a reconnect.
                if (connection == null || connection.isClosed()) {
                    connect();
                }
            } catch (Exception ignored) {
                connect();
            }
            return connection != null;
        }
    }

    private void createTable() {
        if (!ensureConnection()) {
            return;
        }
        // The composite primary key gives each player at most one filter per block position; the
        // upsert relies on it to replace rows rather than duplicate them.
        String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + "player_uuid VARCHAR(36) NOT NULL,"
                + "world VARCHAR(64) NOT NULL,"
                + "x INT NOT NULL,"
                + "y INT NOT NULL,"
                + "z INT NOT NULL,"
                + "mode VARCHAR(16) NOT NULL,"
                + "whitelist TEXT,"
                + "blacklist TEXT,"
                + "PRIMARY KEY (player_uuid, world, x, y, z)"
                + ")";
        synchronized (lock) {
            try (Statement stmt = connection.createStatement()) {
                stmt.execute(sql);
            } catch (Exception ex) {
                plugin.getLogger().warning("Failed to create filters table: " + ex.getMessage());
            }
        }
    }

    // MySQL uses ON DUPLICATE KEY UPDATE; SQLite uses REPLACE INTO.
    private String getUpsertSql() {
        // Any type other than MYSQL gets the REPLACE INTO form; either way, a row with the same
        // five-column key ends up holding the new mode and lists.
        if (type == FilterManager.StorageType.MYSQL) {
            return "INSERT INTO " + TABLE_NAME
                    + " (player_uuid, world, x, y, z, mode, whitelist, blacklist)"
                    + " VALUES (?, ?, ?, ?, ?, ?, ?, ?)"
                    + " ON DUPLICATE KEY UPDATE mode = VALUES(mode),"
                    + " whitelist = VALUES(whitelist),"
                    + " blacklist = VALUES(blacklist)";
        }
        return "REPLACE INTO " + TABLE_NAME
                + " (player_uuid, world, x, y, z, mode, whitelist, blacklist)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
    }
}
