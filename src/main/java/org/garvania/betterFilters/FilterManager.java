/*
 * Keeps every container filter in two in-memory maps, one grouped by owning player and one indexed
 * by block, and stores them either in a YAML file or through SqlFilterStorage, chosen by the
 * storage.type setting. load() fills both maps from that backend and can first migrate YAML
 * filters into an empty database. setFilter and removeFilter keep the maps in step and write each
 * change to SQL at once, while YAML writes are batched through requestSave and flushed by
 * shutdown(). Either half of a double chest resolves to its left half's key, so both halves share
 * one filter and each block has at most one owner.
 */
package org.garvania.betterFilters;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.block.DoubleChest;
import org.bukkit.block.Hopper;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

final class FilterManager {

    /**
     * Owner recorded for filters set with no player id and for every filter read from the legacy
     * block-keyed YAML layout.
     */
    private static final UUID GLOBAL_OWNER = new UUID(0L, 0L);
    /**
     * Fallback delay for batched YAML saves when storage.save-delay-ticks is not configured; 40
     * ticks is two seconds at the standard 20 ticks per second.
     */
    private static final long DEFAULT_SAVE_DELAY_TICKS = 40L;

    private final JavaPlugin plugin;
    private final File file;
    /**
     * Owner to filters grouping, which save() walks to write one YAML section per player; it holds
     * the same FilterData instances as activeFilters.
     */
    private final Map<UUID, Map<BlockKey, FilterData>> filtersByPlayer = new HashMap<>();
    /**
     * Block lookup index carrying each filter's owner; while loading, a block already present here
     * is not loaded again, so the first owner seen wins.
     */
    private final Map<BlockKey, FilterEntry> activeFilters = new HashMap<>();
    /**
     * Non-null only while a batched save is waiting, which lets requestSave merge many calls into
     * one write.
     */
    private BukkitTask pendingSave;
    /**
     * Created by load() only for SQL backends; while it is null, setFilter and removeFilter skip
     * database writes.
     */
    private SqlFilterStorage sqlStorage;
    private StorageType storageType = StorageType.YAML;

    FilterManager(JavaPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "filters.yml");
    }

    /**
     * Both maps are cleared first so a reload does not keep entries from the previous load.
     */
    void load() {
        filtersByPlayer.clear();
        activeFilters.clear();

        // Missing or unrecognised values fall back to YAML, as decided by StorageType.fromConfig.
        storageType = StorageType.fromConfig(plugin.getConfig().getString("storage.type", "yaml"));
        if (storageType == StorageType.YAML) {
            loadYaml();
            return;
        }

        sqlStorage = new SqlFilterStorage(plugin, storageType);
        sqlStorage.init();
        List<FilterRecord> records = sqlStorage.loadAll();
        // Empty database: import existing YAML filters into SQL storage
        if ((records == null || records.isEmpty()) && shouldMigrateFromYaml()) {
            // Reuses the YAML loader to fill the maps, then writes each loaded filter to the
            // database one by one; the maps already match the database afterwards, so the method
            // returns here.
            loadYaml();
            if (!activeFilters.isEmpty()) {
                for (Map.Entry<BlockKey, FilterEntry> entry : activeFilters.entrySet()) {
                    sqlStorage.saveFilterSync(entry.getValue().owner, entry.getKey(), entry.getValue().data);
                }
            }
            return;
        }

        // A null result with migration disabled leaves the manager with no filters.
        if (records == null) {
            return;
        }
        for (FilterRecord record : records) {
            if (record == null || record.key == null || record.owner == null) {
                continue;
            }
            // If the database holds one block under two owners, the first record returned is kept
            // and later ones are ignored.
            if (activeFilters.containsKey(record.key)) {
                continue;
            }
            Map<BlockKey, FilterData> playerFilters = filtersByPlayer.computeIfAbsent(record.owner, ignored -> new HashMap<>());
            playerFilters.put(record.key, record.data);
            activeFilters.put(record.key, new FilterEntry(record.owner, record.data));
        }
    }

    /**
     * Rewrites filters.yml from scratch as filters, then owner UUID, then block key string, then
     * mode, whitelist and blacklist. Owners with no filters and empty filters are left out, so
     * they are gone after the next load. SQL backends return early because their changes are
     * already written by setFilter and removeFilter.
     */
    void save() {
        if (storageType != StorageType.YAML) {
            return;
        }
        YamlConfiguration config = new YamlConfiguration();
        ConfigurationSection section = config.createSection("filters");
        for (Map.Entry<UUID, Map<BlockKey, FilterData>> entry : filtersByPlayer.entrySet()) {
            Map<BlockKey, FilterData> playerFilters = entry.getValue();
            if (playerFilters == null || playerFilters.isEmpty()) {
                continue;
            }
            ConfigurationSection playerSection = section.createSection(entry.getKey().toString());
            for (Map.Entry<BlockKey, FilterData> filterEntry : playerFilters.entrySet()) {
                BlockKey key = filterEntry.getKey();
                FilterData data = filterEntry.getValue();
                if (key == null || data == null || data.isEmpty()) {
                    continue;
                }
                ConfigurationSection filterSection = playerSection.createSection(key.asString());
                filterSection.set("mode", data.getMode().name());
                // Stored as copies with amount 1 and without air, so stack sizes never reach the
                // file.
                filterSection.set("whitelist", cloneItems(data.getWhitelist()));
                filterSection.set("blacklist", cloneItems(data.getBlacklist()));
            }
        }
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            config.save(file);
        } catch (IOException ignored) {
            plugin.getLogger().warning("Failed to save filters.yml");
        }
    }

    /**
     * The first call schedules one save after the configured delay; further calls before it runs
     * are ignored, since save() writes the whole current state anyway.
     */
    void requestSave() {
        if (storageType != StorageType.YAML) {
            return;
        }
        if (pendingSave != null) {
            return;
        }
        long delay = plugin.getConfig().getLong("storage.save-delay-ticks", DEFAULT_SAVE_DELAY_TICKS);
        // Zero or negative settings are raised to one tick, so a value of 0 still delays the write
        // to the next tick.
        if (delay < 1L) {
            delay = 1L;
        }
        pendingSave = Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // Cleared before saving so a requestSave made from here on schedules a fresh write.
            pendingSave = null;
            save();
        }, delay);
    }

    /**
     * Returns null when the block has no filter.
     */
    FilterData getFilter(BlockKey key) {
        FilterEntry entry = activeFilters.get(key);
        return entry != null ? entry.data : null;
    }

    /**
     * Returns null for inventories not held by a chest, double chest or hopper, and for ones
     * without a filter.
     */
    FilterData getFilterForInventory(Inventory inventory) {
        BlockKey key = getKeyForInventory(inventory);
        if (key == null) {
            return null;
        }
        return getFilter(key);
    }

    FilterData getFilterForBlock(Block block) {
        BlockKey key = resolveKey(block);
        if (key == null) {
            return null;
        }
        return getFilter(key);
    }

    /**
     * A null player id stores the filter under the global owner; a null or empty filter removes
     * any existing one instead.
     */
    void setFilter(UUID playerId, BlockKey key, FilterData data) {
        if (key == null) {
            return;
        }
        UUID owner = playerId != null ? playerId : GLOBAL_OWNER;
        if (data == null || data.isEmpty()) {
            removeFilter(key);
            return;
        }
        // Clears the block from every owner first, so a block changing hands does not stay listed
        // under its previous owner; each removal is also deleted from SQL before the new row is
        // saved.
        List<FilterEntryRemoval> removed = removeFromAllPlayers(key);
        if (sqlStorage != null) {
            for (FilterEntryRemoval removal : removed) {
                sqlStorage.removeFilter(removal.owner, removal.key);
            }
        }
        // Only memory and SQL are updated here; YAML keeps the change once save() runs.
        Map<BlockKey, FilterData> playerFilters = filtersByPlayer.computeIfAbsent(owner, ignored -> new HashMap<>());
        playerFilters.put(key, data);
        activeFilters.put(key, new FilterEntry(owner, data));
        if (sqlStorage != null) {
            sqlStorage.saveFilter(owner, key, data);
        }
    }

    /**
     * Removing a block that has no filter yields an empty removal list and changes nothing.
     */
    void removeFilter(BlockKey key) {
        if (key == null) {
            return;
        }
        List<FilterEntryRemoval> removed = removeFromAllPlayers(key);
        if (sqlStorage != null) {
            for (FilterEntryRemoval removal : removed) {
                sqlStorage.removeFilter(removal.owner, removal.key);
            }
        }
    }

    /**
     * For either half of a double chest the key is the left half's location, e.g. a right half at
     * x=11 paired with a left half at x=10 gives the x=10 key; any other block uses its own
     * location.
     */
    BlockKey resolveKey(Block block) {
        if (block == null) {
            return null;
        }
        if (block.getState() instanceof Chest) {
            Chest chest = (Chest) block.getState();
            InventoryHolder holder = chest.getInventory().getHolder();
            if (holder instanceof DoubleChest) {
                Chest left = (Chest) ((DoubleChest) holder).getLeftSide();
                return BlockKey.fromLocation(left.getLocation());
            }
        }
        return BlockKey.fromLocation(block.getLocation());
    }

    /**
     * Same left-half rule as resolveKey, but starting from the inventory's holder; any other
     * holder type gives null, so such inventories never match a filter.
     */
    BlockKey getKeyForInventory(Inventory inventory) {
        if (inventory == null) {
            return null;
        }
        InventoryHolder holder = inventory.getHolder();
        if (holder instanceof DoubleChest) {
            Chest left = (Chest) ((DoubleChest) holder).getLeftSide();
            return BlockKey.fromLocation(left.getLocation());
        }
        if (holder instanceof Chest) {
            return BlockKey.fromLocation(((Chest) holder).getLocation());
        }
        if (holder instanceof Hopper) {
            return BlockKey.fromLocation(((Hopper) holder).getLocation());
        }
        return null;
    }

    /**
     * A missing file or missing filters section leaves both maps empty.
     */
    private void loadYaml() {
        if (!file.exists()) {
            return;
        }
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
        ConfigurationSection section = config.getConfigurationSection("filters");
        if (section == null) {
            return;
        }

        // Legacy files keyed filters directly by block instead of by player
        boolean legacyFormat = false;
        // One top-level key that parses as a BlockKey switches the whole section to the legacy
        // reader.
        for (String key : section.getKeys(false)) {
            if (BlockKey.fromString(key) != null) {
                legacyFormat = true;
                break;
            }
        }

        if (legacyFormat) {
            loadLegacy(section);
            return;
        }

        for (String playerKey : section.getKeys(false)) {
            UUID playerId;
            // Keys that are not UUIDs are skipped together with all their filters.
            try {
                playerId = UUID.fromString(playerKey);
            } catch (IllegalArgumentException ignored) {
                continue;
            }
            ConfigurationSection playerSection = section.getConfigurationSection(playerKey);
            if (playerSection == null) {
                continue;
            }
            // Created even if none of this player's filters load; save() skips such empty maps.
            Map<BlockKey, FilterData> playerFilters = filtersByPlayer.computeIfAbsent(playerId, ignored -> new HashMap<>());
            for (String blockKey : playerSection.getKeys(false)) {
                BlockKey key = BlockKey.fromString(blockKey);
                if (key == null) {
                    continue;
                }
                // The first owner in file order to claim a block wins; later duplicates are
                // ignored.
                if (activeFilters.containsKey(key)) {
                    continue;
                }
                ConfigurationSection filterSection = playerSection.getConfigurationSection(blockKey);
                if (filterSection == null) {
                    continue;
                }
                FilterData data = loadFilter(filterSection);
                // Empty filters are not loaded, matching save(), which never writes them.
                if (data == null || data.isEmpty()) {
                    continue;
                }
                playerFilters.put(key, data);
                activeFilters.put(key, new FilterEntry(playerId, data));
            }
        }
    }

    /**
     * Reads the older layout where block keys sit directly under filters; every filter goes to the
     * global owner, and the next YAML save writes them under that owner's section in the
     * per-player layout.
     */
    private void loadLegacy(ConfigurationSection section) {
        Map<BlockKey, FilterData> playerFilters = filtersByPlayer.computeIfAbsent(GLOBAL_OWNER, ignored -> new HashMap<>());
        for (String blockKey : section.getKeys(false)) {
            BlockKey key = BlockKey.fromString(blockKey);
            if (key == null) {
                continue;
            }
            if (activeFilters.containsKey(key)) {
                continue;
            }
            ConfigurationSection filterSection = section.getConfigurationSection(blockKey);
            if (filterSection == null) {
                continue;
            }
            FilterData data = loadFilter(filterSection);
            if (data == null || data.isEmpty()) {
                continue;
            }
            playerFilters.put(key, data);
            activeFilters.put(key, new FilterEntry(GLOBAL_OWNER, data));
        }
    }

    /**
     * Deletes the key from every owner's map and from the index, then drops owners left with no
     * filters. Returns one removal per owner that held the key, so callers can mirror each
     * deletion to SQL.
     */
    private List<FilterEntryRemoval> removeFromAllPlayers(BlockKey key) {
        List<FilterEntryRemoval> removed = new ArrayList<>();
        for (Map.Entry<UUID, Map<BlockKey, FilterData>> entry : filtersByPlayer.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            if (entry.getValue().remove(key) != null) {
                removed.add(new FilterEntryRemoval(entry.getKey(), key));
            }
        }
        activeFilters.remove(key);
        filtersByPlayer.entrySet().removeIf(entry -> entry.getValue() == null || entry.getValue().isEmpty());
        return removed;
    }

    /**
     * Cancels any waiting batched save and writes YAML at once instead, then closes the SQL
     * storage if one is open.
     */
    void shutdown() {
        if (pendingSave != null) {
            pendingSave.cancel();
            pendingSave = null;
        }
        if (storageType == StorageType.YAML) {
            save();
        }
        if (sqlStorage != null) {
            sqlStorage.close();
            sqlStorage = null;
        }
    }

    /**
     * Missing or unknown mode names fall back to BOTH, e.g. a stored mode of ALLOW loads as BOTH;
     * item lists go through parseItems.
     */
    private static FilterData loadFilter(ConfigurationSection section) {
        if (section == null) {
            return new FilterData();
        }
        FilterMode mode;
        String modeName = section.getString("mode", FilterMode.BOTH.name());
        try {
            mode = FilterMode.valueOf(modeName);
        } catch (IllegalArgumentException ignored) {
            mode = FilterMode.BOTH;
        }
        List<ItemStack> whitelist = parseItems(section.getList("whitelist"));
        List<ItemStack> blacklist = parseItems(section.getList("blacklist"));
        return new FilterData(whitelist, blacklist, mode);
    }

    /**
     * Accepts ItemStack objects, raw maps passed to ItemStack.deserialize, and material names
     * resolved by Material.matchMaterial. Every result has amount 1, entries that fail or match
     * nothing are dropped, and null input gives an empty list.
     */
    private static List<ItemStack> parseItems(List<?> raw) {
        List<ItemStack> items = new LinkedList<>();
        if (raw == null) {
            return items;
        }
        for (Object entry : raw) {
            if (entry instanceof ItemStack) {
                // Cloned so setting the amount does not change the object held by the
                // configuration.
                ItemStack stack = ((ItemStack) entry).clone();
                stack.setAmount(1);
                items.add(stack);
                continue;
            }
            if (entry instanceof Map) {
                try {
                    @SuppressWarnings("unchecked")
                    ItemStack stack = ItemStack.deserialize((Map<String, Object>) entry);
                    if (stack != null) {
                        stack.setAmount(1);
                        items.add(stack);
                    }
                } catch (IllegalArgumentException ignored) {
                }
                continue;
            }
            if (entry instanceof String) {
                Material material = Material.matchMaterial((String) entry);
                if (material != null) {
                    items.add(new ItemStack(material));
                }
            }
        }
        return items;
    }

    /**
     * Null and air entries are dropped and each copy has amount 1, so the saved list holds no
     * references to the live filter items.
     */
    private static List<ItemStack> cloneItems(List<ItemStack> items) {
        List<ItemStack> clones = new ArrayList<>();
        if (items == null) {
            return clones;
        }
        for (ItemStack item : items) {
            if (item == null || item.getType() == Material.AIR) {
                continue;
            }
            ItemStack copy = item.clone();
            copy.setAmount(1);
            clones.add(copy);
        }
        return clones;
    }

    /**
     * Pairs a filter with its owner so a block lookup also yields the owner needed for SQL writes.
     */
    private static final class FilterEntry {
        private final UUID owner;
        private final FilterData data;

        private FilterEntry(UUID owner, FilterData data) {
            this.owner = owner;
            this.data = data;
        }
    }

    /**
     * Owner and block of one deleted filter, as returned by removeFromAllPlayers.
     */
    private static final class FilterEntryRemoval {
        private final UUID owner;
        private final BlockKey key;

        private FilterEntryRemoval(UUID owner, BlockKey key) {
            this.owner = owner;
            this.key = key;
        }
    }

    /**
     * One row from SqlFilterStorage.loadAll; load() skips records without an owner or key.
     */
    static final class FilterRecord {
        private final UUID owner;
        private final BlockKey key;
        private final FilterData data;

        FilterRecord(UUID owner, BlockKey key, FilterData data) {
            this.owner = owner;
            this.key = key;
            this.data = data;
        }
    }

    enum StorageType {
        YAML,
        SQLITE,
        MYSQL;

        /**
         * Case and surrounding spaces are ignored and mariadb maps to MYSQL, e.g. " SQLite " gives
         * SQLITE while postgres or null gives YAML.
         */
        static StorageType fromConfig(String value) {
            if (value == null) {
                return YAML;
            }
            String normalized = value.trim().toLowerCase(Locale.ENGLISH);
            switch (normalized) {
                case "sqlite":
                    return SQLITE;
                case "mysql":
                case "mariadb":
                    return MYSQL;
                default:
                    return YAML;
            }
        }
    }

    /**
     * Migration stays on unless storage.migrate-from-yaml is set to false.
     */
    private boolean shouldMigrateFromYaml() {
        return plugin.getConfig().getBoolean("storage.migrate-from-yaml", true);
    }
}
