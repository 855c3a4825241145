// Stand-in server part (what CraftBukkit does): loads a plug-in from its plugin.yml on the class path into
// plugins/<name>/ under the run's folder, enables and disables plug-ins, runs command lines and tab completion,
// calls @EventHandler methods, runs scheduled tasks as the run advances ticks (async ones in order on one
// background thread), and keeps worlds and online players.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Container;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.inventory.InventoryPickupItemEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

/**
 * Imitates CraftBukkit's plug-in manager and scheduler, but ignores every plugin argument, so a
 * disabled plug-in's tasks and listeners stay in place, whereas CraftBukkit cancels a plug-in's
 * tasks and unregisters its listeners when it disables it.
 */
public final class StandInServer implements PluginManager, BukkitScheduler {
    public final List<String> consoleMessages = new ArrayList<>();
    public final CommandSender console = consoleMessages::add;

    private final File folder;
    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final List<Handler> handlers = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private final Map<String, World> worlds = new HashMap<>();
    private final List<Player> players = new ArrayList<>();
    private final ExecutorService async = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "Stand-in async");
        thread.setDaemon(true);
        return thread;
    });
    private long currentTick;

    public StandInServer(File folder) {
        this.folder = folder;
        Bukkit.setServer(this);
    }

    /** Loads and enables the plug-in that plugin.yml on the class path describes, as a server loads its jar. */
    @SuppressWarnings("unchecked")
    public JavaPlugin loadPlugin() throws IOException, ReflectiveOperationException {
        Map<String, Object> description;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        Class<?> main = Class.forName((String) description.get("main"));
        JavaPlugin plugin = (JavaPlugin) main.getDeclaredConstructor().newInstance();
        Map<String, Object> commands = (Map<String, Object>) description.getOrDefault("commands", Map.of());
        return enable(plugin, (String) description.get("name"), commands.keySet());
    }

    public <T extends JavaPlugin> T enable(T plugin, String name, Collection<String> commands) {
        plugin.init(name, new File(folder, "plugins/" + name), commands);
        plugins.put(name, plugin);
        plugin.setEnabled(true);
        return plugin;
    }

    /** Disables the plug-ins in reverse order once their background tasks are done. */
    public void stop() {
        awaitAsync();
        List<JavaPlugin> enabled = new ArrayList<>(plugins.values());
        Collections.reverse(enabled);
        for (JavaPlugin plugin : enabled) {
            plugin.setEnabled(false);
        }
        awaitAsync();
        async.shutdown();
    }

    @Override
    public Plugin getPlugin(String name) {
        JavaPlugin plugin = plugins.get(name);
        // Unlike CraftBukkit, which returns a loaded plug-in whether or not it is enabled, this
        // stub gives null for a disabled one.
        return plugin != null && plugin.isEnabled() ? plugin : null;
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only declared methods are scanned and EventPriority is ignored, so inherited handlers
        // are missed and handlers run in registration order; Bukkit also scans public inherited
        // methods and orders handlers by priority.
        for (Method method : listener.getClass().getDeclaredMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation == null || method.getParameterCount() != 1) {
                continue;
            }
            method.setAccessible(true);
            handlers.add(new Handler(listener, method, annotation.ignoreCancelled()));
        }
    }

    @Override
    public void callEvent(Event event) {
        for (Handler handler : handlers) {
            if (!handler.method().getParameterTypes()[0].isInstance(event)) {
                continue;
            }
            if (handler.ignoreCancelled() && event instanceof Cancellable && ((Cancellable) event).isCancelled()) {
                continue;
            }
            try {
                // A handler's exception is rethrown here, whereas Bukkit logs it and goes on to
                // the next handler.
                handler.method().invoke(handler.listener(), event);
            } catch (IllegalAccessException | InvocationTargetException ex) {
                throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName(), ex);
            }
        }
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return runTaskTimer(plugin, task, delay, 0L);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        Task scheduled = new Task(task, currentTick + Math.max(1L, delay), period);
        tasks.add(scheduled);
        return scheduled;
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        Future<?> future = async.submit(task);
        return () -> future.cancel(false);
    }

    /** Runs the ticks one by one, each with the tasks due by then. */
    public void advance(long ticks) {
        for (long i = 0; i < ticks; i++) {
            currentTick++;
            for (Task task : new ArrayList<>(tasks)) {
                if (task.cancelled || task.nextRun > currentTick) {
                    continue;
                }
                task.runnable.run();
                task.nextRun += task.period;
                // A period of zero or less makes a one-shot task here, while CraftScheduler treats
                // a period of zero as one tick.
                task.cancelled |= task.period <= 0L;
            }
            tasks.removeIf(task -> task.cancelled);
        }
    }

    /** Waits until the background tasks handed on so far have run. */
    public void awaitAsync() {
        try {
            async.submit(() -> { }).get();
        } catch (InterruptedException | ExecutionException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** Runs a command line, such as "betterfilters wand", as the sender typed it. */
    public boolean dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ", -1);
        PluginCommand command = findCommand(words[0]);
        return command != null && command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** The completions offered for a partly typed command line. */
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ", -1);
        PluginCommand command = findCommand(words[0]);
        return command != null ? command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length))
            : Collections.emptyList();
    }

    private PluginCommand findCommand(String label) {
        for (JavaPlugin plugin : plugins.values()) {
            if (plugin.getCommand(label) != null) {
                return plugin.getCommand(label);
            }
        }
        return null;
    }

    public World createWorld(String name) {
        return worlds.computeIfAbsent(name, StandInWorld::new);
    }

    public World getWorld(String name) {
        return worlds.get(name);
    }

    /** A player joins, in offline mode: the id comes from the name. */
    public StandInPlayer join(String name, Location location) {
        StandInPlayer player = new StandInPlayer(this, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes()), location);
        players.add(player);
        return player;
    }

    /**
     * Unlike a real server, this stub calls no PlayerQuitEvent here and no PlayerJoinEvent in
     * join.
     */
    public void quit(Player player) {
        player.closeInventory();
        players.remove(player);
    }

    public Collection<? extends Player> getOnlinePlayers() {
        return Collections.unmodifiableList(players);
    }

    /** A hopper moves one item of the first stack in one container block into another, unless the event is cancelled. */
    public boolean moveItem(Block from, Block to) {
        Inventory source = ((Container) from.getState()).getInventory();
        for (int slot = 0; slot < source.getSize(); slot++) {
            ItemStack stack = source.getItem(slot);
            if (stack == null) {
                continue;
            }
            ItemStack one = stack.clone();
            one.setAmount(1);
            InventoryMoveItemEvent event = new InventoryMoveItemEvent(one, ((Container) to.getState()).getInventory());
            callEvent(event);
            if (event.isCancelled()) {
                return false;
            }
            stack.setAmount(stack.getAmount() - 1);
            source.setItem(slot, stack.getAmount() > 0 ? stack : null);
            // The copy made before the event is added, so a handler's change to the event's item
            // has no effect here, unlike CraftBukkit, which moves the event's item.
            event.getDestination().addItem(one);
            return true;
        }
        return false;
    }

    /** A hopper picks up a dropped item lying on it, unless the event is cancelled. */
    public boolean pickUp(Block hopper, ItemStack dropped) {
        Item item = () -> dropped;
        InventoryPickupItemEvent event = new InventoryPickupItemEvent(((Container) hopper.getState()).getInventory(), item);
        callEvent(event);
        if (event.isCancelled()) {
            return false;
        }
        event.getInventory().addItem(dropped);
        return true;
    }

    private record Handler(Listener listener, Method method, boolean ignoreCancelled) {
    }

    private static final class Task implements BukkitTask {
        private final Runnable runnable;
        private final long period;
        private long nextRun;
        private boolean cancelled;

        private Task(Runnable runnable, long nextRun, long period) {
            this.runnable = runnable;
            this.nextRun = nextRun;
            this.period = period;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }
}
