/*
 * Shows a floating text hologram above a filter block to each player who sneaks while looking at
 * it, listing the items on that block's whitelist, blacklist or both. A repeating scheduler task
 * checks every online player, resolves at most one targeted block key for each, and keeps three
 * maps in step: key to hologram object, key to the set of viewing player ids, and player id to
 * current target. A hologram is created when its first viewer arrives. It is deleted when its last
 * viewer leaves or goes offline, or when the block no longer has filter data. Every call into the
 * DecentHolograms plugin is made by reflection through a nested bridge. start must run before any
 * ticking happens, and stop cancels the task and deletes every hologram.
 */
package org.garvania.betterFilters;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

final class HologramManager {
    /**
     * Vertical offset added to the block's integer Y; X and Z are centred with +0.5, so a block at
     * (10, 64, -3) gets a hologram at (10.5, 65.3, -2.5).
     */
    private static final double Y_OFFSET = 1.3;
    private final JavaPlugin plugin;
    private final FilterManager filterManager;
    /**
     * Values are opaque API objects from the bridge; a key gets an entry only after ensureHologram
     * obtained a non-null hologram for it.
     */
    private final Map<BlockKey, Object> holograms = new HashMap<>();
    /**
     * A key stays here only while its set is non-empty; both removeViewer overloads drop the key
     * and delete the hologram when the set empties.
     */
    private final Map<BlockKey, Set<UUID>> viewers = new HashMap<>();
    /**
     * One target per player, so a player watches at most one hologram at a time.
     */
    private final Map<UUID, BlockKey> playerTargets = new HashMap<>();
    private BukkitTask task;
    private DecentHologramsBridge bridge;
    /**
     * Defaults only; start overwrites both from the config before scheduling.
     */
    private int checkDistance = 5;
    private long checkIntervalTicks = 10L;

    HologramManager(JavaPlugin plugin, FilterManager filterManager) {
        this.plugin = plugin;
        this.filterManager = filterManager;
    }

    /**
     * Does nothing while a task is already running, and schedules nothing if the bridge cannot be
     * built. Config values are read only here, so they take effect on the next start after a stop.
     */
    void start() {
        if (this.task != null) {
            return;
        }
        if (!initBridge()) {
            return;
        }
        this.checkDistance = plugin.getConfig().getInt("holograms.check-distance", 5);
        this.checkIntervalTicks = plugin.getConfig().getLong("holograms.check-interval-ticks", 10L);
        // Clamps the interval to at least one tick, so a configured 0 or -5 becomes 1; the same
        // value is used as initial delay and period.
        if (this.checkIntervalTicks < 1L) {
            this.checkIntervalTicks = 1L;
        }
        this.task = Bukkit.getScheduler().runTaskTimer(plugin, this::tick, this.checkIntervalTicks, this.checkIntervalTicks);
    }

    void stop() {
        if (this.task != null) {
            this.task.cancel();
            this.task = null;
        }
        // Iterates a copy because removeHologram removes entries from holograms during the loop.
        // The bridge is kept, so a later start reuses it.
        for (BlockKey key : new HashSet<>(this.holograms.keySet())) {
            removeHologram(key);
        }
        this.holograms.clear();
        this.viewers.clear();
        this.playerTargets.clear();
    }

    /**
     * Order matters: online players' targets are updated first, then players who left are dropped,
     * then the remaining holograms get their lines refreshed or are deleted if their filter data
     * is gone.
     */
    private void tick() {
        Set<UUID> online = new HashSet<>();
        for (Player player : Bukkit.getOnlinePlayers()) {
            online.add(player.getUniqueId());
            BlockKey target = findTarget(player);
            updatePlayerTarget(player, target);
        }
        cleanupOfflinePlayers(online);
        cleanupInvalidHolograms();
    }

    private BlockKey findTarget(Player player) {
        // Only sneaking players target anything; once a player stops sneaking, null is returned
        // and updatePlayerTarget removes them from their previous hologram.
        if (!player.isSneaking()) {
            return null;
        }
        // Ray-traces up to checkDistance blocks; null when nothing solid is hit in range.
        Block block = player.getTargetBlockExact(this.checkDistance);
        if (block == null) {
            return null;
        }
        FilterData data = filterManager.getFilterForBlock(block);
        if (data == null) {
            return null;
        }
        // The key from resolveKey, not the hit block's own coordinates, identifies the hologram,
        // and every later lookup uses it.
        return filterManager.resolveKey(block);
    }

    private void updatePlayerTarget(Player player, BlockKey newKey) {
        UUID playerId = player.getUniqueId();
        // One map call both records the new target and yields the previous one: remove when
        // nothing is targeted, put otherwise. Moving from block A to block B makes put return A; A
        // differs from B, so the player leaves A's viewers and joins B's.
        BlockKey oldKey = newKey == null ? this.playerTargets.remove(playerId) : this.playerTargets.put(playerId, newKey);
        // When the same key is targeted on consecutive ticks, oldKey equals newKey, so nothing is
        // removed, and addViewer's set add returns false, so show is not repeated.
        if (oldKey != null && !oldKey.equals(newKey)) {
            removeViewer(oldKey, playerId, player);
        }
        if (newKey != null) {
            addViewer(newKey, playerId, player);
        }
    }

    /**
     * Only the first time a player joins a key's set are ensureHologram and show called; if no
     * hologram could be made, the player still stays in the set.
     */
    private void addViewer(BlockKey key, UUID playerId, Player player) {
        Set<UUID> watchers = this.viewers.computeIfAbsent(key, ignored -> new HashSet<>());
        if (watchers.add(playerId)) {
            Object hologram = ensureHologram(key);
            if (hologram != null) {
                this.bridge.show(hologram, player);
            }
        }
    }

    /**
     * Hides the hologram only if the player was actually a viewer and a hologram exists. When the
     * last viewer leaves, the hologram is deleted outright, so the next viewer triggers a fresh
     * create.
     */
    private void removeViewer(BlockKey key, UUID playerId, Player player) {
        Set<UUID> watchers = this.viewers.get(key);
        if (watchers == null) {
            return;
        }
        if (watchers.remove(playerId)) {
            Object hologram = this.holograms.get(key);
            if (hologram != null) {
                this.bridge.hide(hologram, player);
            }
        }
        if (watchers.isEmpty()) {
            this.viewers.remove(key);
            removeHologram(key);
        }
    }

    /**
     * Ids are collected first because removing from playerTargets while iterating its key set
     * would throw ConcurrentModificationException.
     */
    private void cleanupOfflinePlayers(Set<UUID> online) {
        Set<UUID> toRemove = new HashSet<>();
        for (UUID playerId : this.playerTargets.keySet()) {
            if (!online.contains(playerId)) {
                toRemove.add(playerId);
            }
        }
        for (UUID playerId : toRemove) {
            BlockKey key = this.playerTargets.remove(playerId);
            if (key != null) {
                // The two-argument overload is used since there is no Player object for someone
                // offline; no hide call is made, only the viewer bookkeeping and hologram removal.
                removeViewer(key, playerId);
            }
        }
    }

    /**
     * Refreshes every hologram's lines each tick so filter edits appear while someone watches;
     * keys whose filter data is gone are deleted in a second loop, since removeHologram mutates
     * the map being iterated.
     */
    private void cleanupInvalidHolograms() {
        Set<BlockKey> toRemove = new HashSet<>();
        for (Map.Entry<BlockKey, Object> entry : this.holograms.entrySet()) {
            BlockKey key = entry.getKey();
            Object hologram = entry.getValue();
            FilterData data = filterManager.getFilter(key);
            if (data == null) {
                toRemove.add(key);
                continue;
            }
            if (hologram == null) {
                toRemove.add(key);
                continue;
            }
            this.bridge.updateLines(hologramId(key), hologram, buildLines(data));
        }
        for (BlockKey key : toRemove) {
            removeHologram(key);
        }
    }

    /**
     * Returns null when the block has no filter data, its world is not loaded, or the bridge could
     * not get or create a hologram. An already tracked hologram is reused with refreshed lines.
     */
    private Object ensureHologram(BlockKey key) {
        FilterData data = filterManager.getFilter(key);
        if (data == null) {
            return null;
        }
        Object existing = this.holograms.get(key);
        if (existing != null) {
            this.bridge.updateLines(hologramId(key), existing, buildLines(data));
            return existing;
        }
        Location location = getHologramLocation(key);
        if (location == null) {
            return null;
        }
        // getOrCreate first looks the id up in the hologram plugin, so a hologram already
        // registered under this id is reused rather than duplicated.
        Object hologram = this.bridge.getOrCreate(hologramId(key), location);
        if (hologram == null) {
            return null;
        }
        this.bridge.updateLines(hologramId(key), hologram, buildLines(data));
        this.holograms.put(key, hologram);
        return hologram;
    }

    private void removeHologram(BlockKey key) {
        Object hologram = this.holograms.remove(key);
        if (hologram != null && this.bridge != null) {
            this.bridge.remove(hologramId(key), hologram);
        }
    }

    /**
     * WHITELIST mode yields one green line, BLACKLIST one red line, and any other mode both lines;
     * each list shows at most five item names.
     */
    private List<String> buildLines(FilterData data) {
        List<String> lines = new ArrayList<>();
        FilterMode mode = data.getMode();
        String whitelistText = buildItemList(data.getWhitelist(), 5);
        String blacklistText = buildItemList(data.getBlacklist(), 5);
        switch (mode) {
            case WHITELIST:
                lines.add(ChatColor.GREEN + "Whitelisted: " + ChatColor.WHITE + whitelistText);
                break;
            case BLACKLIST:
                lines.add(ChatColor.RED + "Blacklisted: " + ChatColor.WHITE + blacklistText);
                break;
            default:
                lines.add(ChatColor.GREEN + "Whitelisted: " + ChatColor.WHITE + whitelistText);
                lines.add(ChatColor.RED + "Blacklisted: " + ChatColor.WHITE + blacklistText);
                break;
        }
        return lines;
    }

    private Location getHologramLocation(BlockKey key) {
        World world = Bukkit.getWorld(key.getWorldName());
        if (world == null) {
            return null;
        }
        return new Location(world, key.getX() + 0.5, key.getY() + Y_OFFSET, key.getZ() + 0.5);
    }

    /**
     * Built only from world and coordinates, so the same block always maps to the same name, such
     * as betterfilters_world_10_64_-3, which getOrCreate, updateLines and remove rely on.
     */
    private String hologramId(BlockKey key) {
        return "betterfilters_" + key.getWorldName() + "_" + key.getX() + "_" + key.getY() + "_" + key.getZ();
    }

    /**
     * With seven items and max 5, the first five names are joined by commas and " +2 more" is
     * appended; a null or empty list gives "(none)".
     */
    private String buildItemList(List<ItemStack> items, int max) {
        if (items == null || items.isEmpty()) {
            return "(none)";
        }
        List<String> names = new ArrayList<>();
        int limit = Math.min(max, items.size());
        for (int i = 0; i < limit; i++) {
            names.add(formatItemName(items.get(i)));
        }
        String joined = String.join(", ", names);
        if (items.size() > max) {
            joined += " +" + (items.size() - max) + " more";
        }
        return joined;
    }

    /**
     * A non-empty display name, with colour codes stripped, takes precedence. Otherwise the
     * material's enum name is title-cased word by word, so DIAMOND_PICKAXE becomes "Diamond
     * Pickaxe"; empty parts from doubled underscores are skipped.
     */
    private String formatItemName(ItemStack item) {
        if (item == null) {
            return "Unknown";
        }
        ItemMeta meta = item.getItemMeta();
        if (meta != null && meta.hasDisplayName()) {
            String displayName = ChatColor.stripColor(meta.getDisplayName());
            if (displayName != null && !displayName.isEmpty()) {
                return displayName;
            }
        }
        String name = item.getType().name().toLowerCase(Locale.ENGLISH);
        String[] parts = name.split("_");
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (part.isEmpty()) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(Character.toUpperCase(part.charAt(0)));
            if (part.length() > 1) {
                builder.append(part.substring(1));
            }
        }
        return builder.toString();
    }

    /**
     * Once built, the bridge is cached. Building it needs the DecentHolograms plugin to be present
     * and enabled and its API class to be loadable.
     */
    private boolean initBridge() {
        if (this.bridge != null) {
            return true;
        }
        Plugin decentHolograms = Bukkit.getPluginManager().getPlugin("DecentHolograms");
        if (decentHolograms == null || !decentHolograms.isEnabled()) {
            plugin.getLogger().warning("DecentHolograms not found. Holograms disabled.");
            return false;
        }
        DecentHologramsBridge newBridge = new DecentHologramsBridge();
        if (!newBridge.isAvailable()) {
            plugin.getLogger().warning("DecentHolograms API not available. Holograms disabled.");
            return false;
        }
        this.bridge = newBridge;
        return true;
    }

    /**
     * Resolves the static API methods once in the constructor; any that are not found stay null,
     * and callers then fall back or skip the step. Methods on hologram objects are looked up
     * lazily from the first hologram handled.
     */
    private static final class DecentHologramsBridge {
        private final Class<?> dhApiClass;
        private final Method getHologramMethod;
        private final Method createHologramMethod;
        private final Method createHologramPersistentMethod;
        private final Method removeHologramMethod;
        private final Method setLinesMethod;
        private final Method clearLinesMethod;
        private final Method addLineMethod;
        private Method showMethod;
        private Method hideMethod;
        private Method addViewerMethod;
        private Method removeViewerMethod;
        private Method deleteMethod;
        private boolean visibilityChecked;

        /**
         * If the API class cannot be loaded, every lookup receives a null owner and returns null,
         * and isAvailable reports false.
         */
        DecentHologramsBridge() {
            Class<?> apiClass;
            try {
                apiClass = Class.forName("eu.decentsoftware.holograms.api.DHAPI");
            } catch (ClassNotFoundException ignored) {
                apiClass = null;
            }
            this.dhApiClass = apiClass;
            this.getHologramMethod = findMethod(apiClass, "getHologram", String.class);
            this.createHologramMethod = findCreateMethod(apiClass, false);
            this.createHologramPersistentMethod = findCreateMethod(apiClass, true);
            this.removeHologramMethod = findMethod(apiClass, "removeHologram", String.class);
            // Matches a two-parameter setHologramLines whose second parameter accepts a List;
            // clearHologramLines below is matched on name and single parameter only, with no type
            // check.
            this.setLinesMethod = findMethodByName(apiClass, "setHologramLines", 2, 1, List.class);
            this.clearLinesMethod = findMethodByName(apiClass, "clearHologramLines", 1, -1, null);
            this.addLineMethod = findMethodByName(apiClass, "addHologramLine", 2, 1, String.class);
        }

        boolean isAvailable() {
            return this.dhApiClass != null;
        }

        /**
         * Looks the id up first. If nothing is found, the three-argument create with the boolean
         * passed as false is preferred over the two-argument one. A failed call yields null,
         * because invoke swallows exceptions.
         */
        Object getOrCreate(String id, Location location) {
            Object hologram = null;
            if (this.getHologramMethod != null) {
                hologram = invoke(this.getHologramMethod, null, id);
            }
            if (hologram != null) {
                return hologram;
            }
            if (this.createHologramPersistentMethod != null) {
                hologram = invoke(this.createHologramPersistentMethod, null, id, location, false);
            } else if (this.createHologramMethod != null) {
                hologram = invoke(this.createHologramMethod, null, id, location);
            }
            return hologram;
        }

        /**
         * Prefers replacing all lines in one call; if that method is missing or its call throws,
         * the lines are cleared and then added one at a time.
         */
        void updateLines(String id, Object hologram, List<String> lines) {
            if (hologram == null) {
                return;
            }
            if (this.setLinesMethod != null) {
                if (invokeLineMethod(this.setLinesMethod, id, hologram, lines)) {
                    return;
                }
            }
            if (this.clearLinesMethod != null) {
                invokeLineMethod(this.clearLinesMethod, id, hologram, null);
            }
            if (this.addLineMethod != null) {
                for (String line : lines) {
                    invokeLineMethod(this.addLineMethod, id, hologram, line);
                }
            }
        }

        /**
         * Removes by id through the API when that method exists; otherwise falls back to calling
         * delete or remove on the hologram object itself.
         */
        void remove(String id, Object hologram) {
            if (this.removeHologramMethod != null) {
                invoke(this.removeHologramMethod, null, id);
                return;
            }
            deleteHologram(hologram);
        }

        /**
         * Prefers show(Player) on the hologram and uses addViewer(Player) only when show was not
         * found; hide below mirrors this with hide and removeViewer.
         */
        void show(Object hologram, Player player) {
            if (hologram == null || player == null) {
                return;
            }
            ensureVisibilityMethods(hologram);
            if (this.showMethod != null) {
                invokeVoid(this.showMethod, hologram, player);
                return;
            }
            if (this.addViewerMethod != null) {
                invokeVoid(this.addViewerMethod, hologram, player);
            }
        }

        void hide(Object hologram, Player player) {
            if (hologram == null || player == null) {
                return;
            }
            ensureVisibilityMethods(hologram);
            if (this.hideMethod != null) {
                invokeVoid(this.hideMethod, hologram, player);
                return;
            }
            if (this.removeViewerMethod != null) {
                invokeVoid(this.removeViewerMethod, hologram, player);
            }
        }

        /**
         * The four methods come from the class of the first hologram seen and are reused for all
         * later holograms. The flag is set even when none is found, so the lookup is never
         * repeated.
         */
        private void ensureVisibilityMethods(Object hologram) {
            if (this.visibilityChecked || hologram == null) {
                return;
            }
            Class<?> hologramClass = hologram.getClass();
            this.showMethod = findMethod(hologramClass, "show", Player.class);
            this.hideMethod = findMethod(hologramClass, "hide", Player.class);
            this.addViewerMethod = findMethod(hologramClass, "addViewer", Player.class);
            this.removeViewerMethod = findMethod(hologramClass, "removeViewer", Player.class);
            this.visibilityChecked = true;
        }

        /**
         * The no-argument delete method is looked up once, with remove as the alternative, and
         * cached for later calls.
         */
        private void deleteHologram(Object hologram) {
            if (hologram == null) {
                return;
            }
            if (this.deleteMethod == null) {
                this.deleteMethod = findMethod(hologram.getClass(), "delete");
                if (this.deleteMethod == null) {
                    this.deleteMethod = findMethod(hologram.getClass(), "remove");
                }
            }
            if (this.deleteMethod != null) {
                invokeVoid(this.deleteMethod, hologram);
            }
        }

        /**
         * getMethod finds public methods only, inherited ones included; a missing method or a null
         * owner gives null.
         */
        private static Method findMethod(Class<?> owner, String name, Class<?>... params) {
            if (owner == null) {
                return null;
            }
            try {
                return owner.getMethod(name, params);
            } catch (NoSuchMethodException ignored) {
                return null;
            }
        }

        /**
         * Returns the first public method with the given name and parameter count whose parameter
         * at typeIndex can accept the given type; a negative index or null type skips the type
         * check. getMethods has no defined order, so with several matching overloads the one
         * chosen is not fixed.
         */
        private static Method findMethodByName(Class<?> owner, String name, int paramCount, int typeIndex, Class<?> type) {
            if (owner == null) {
                return null;
            }
            for (Method method : owner.getMethods()) {
                if (!method.getName().equals(name) || method.getParameterCount() != paramCount) {
                    continue;
                }
                if (typeIndex >= 0 && type != null) {
                    Class<?> param = method.getParameterTypes()[typeIndex];
                    if (!param.isAssignableFrom(type)) {
                        continue;
                    }
                }
                return method;
            }
            return null;
        }

        /**
         * The persistent form needs (String, Location or a subtype, boolean); the plain form needs
         * (String, Location or a subtype).
         */
        private static Method findCreateMethod(Class<?> owner, boolean persistent) {
            if (owner == null) {
                return null;
            }
            for (Method method : owner.getMethods()) {
                if (!method.getName().equals("createHologram")) {
                    continue;
                }
                Class<?>[] params = method.getParameterTypes();
                if (persistent) {
                    if (params.length == 3 && params[0] == String.class && Location.class.isAssignableFrom(params[1]) && params[2] == boolean.class) {
                        return method;
                    }
                } else if (params.length == 2 && params[0] == String.class && Location.class.isAssignableFrom(params[1])) {
                    return method;
                }
            }
            return null;
        }

        /**
         * Catches every exception, including failures thrown inside the called method, and returns
         * null, so a failed call looks the same as a call that returned null.
         */
        private static Object invoke(Method method, Object target, Object... args) {
            if (method == null) {
                return null;
            }
            try {
                return method.invoke(target, args);
            } catch (Exception ignored) {
                return null;
            }
        }

        /**
         * True only when the call finished without throwing, which lets updateLines decide whether
         * to fall back.
         */
        private static boolean invokeVoid(Method method, Object target, Object... args) {
            if (method == null) {
                return false;
            }
            try {
                method.invoke(target, args);
                return true;
            } catch (Exception ignored) {
                return false;
            }
        }

        /**
         * Parameterless methods return false. One parameter receives only the first argument; two
         * or more receive the first argument and the payload.
         */
        private static boolean invokeLineMethod(Method method, String id, Object hologram, Object payload) {
            if (method == null) {
                return false;
            }
            Class<?>[] params = method.getParameterTypes();
            // The API method may take either the hologram's name or the hologram itself as its first argument
            Object firstArg = params.length > 0 && params[0] == String.class ? id : hologram;
            if (params.length == 1) {
                return invokeVoid(method, null, firstArg);
            }
            if (params.length >= 2) {
                return invokeVoid(method, null, firstArg, payload);
            }
            return false;
        }
    }

    /**
     * Overload for callers with no Player object: drops the id and deletes the hologram once no
     * viewers remain, without any hide call.
     */
    private void removeViewer(BlockKey key, UUID playerId) {
        Set<UUID> watchers = this.viewers.get(key);
        if (watchers == null) {
            return;
        }
        watchers.remove(playerId);
        if (watchers.isEmpty()) {
            this.viewers.remove(key);
            removeHologram(key);
        }
    }
}
