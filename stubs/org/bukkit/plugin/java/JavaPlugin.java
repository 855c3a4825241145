// Stand-in for the Spigot 1.20 API's org.bukkit.plugin.java.JavaPlugin: only the members BetterFilters calls,
// and init/setEnabled, through which the stand-in server loads, enables and disables a plug-in.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private String name;
    private File dataFolder;
    private FileConfiguration config;
    private boolean enabled;

    public final void init(String name, File dataFolder, Collection<String> commandNames) {
        this.name = name;
        this.dataFolder = dataFolder;
        for (String commandName : commandNames) {
            commands.put(commandName, new PluginCommand(commandName, this));
        }
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    /**
     * Public here, where Spigot's setEnabled is protected.
     */
    public final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) {
            return;
        }
        this.enabled = enabled;
        if (enabled) {
            onEnable();
        } else {
            onDisable();
        }
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }

    @Override
    public final String getName() {
        return name;
    }

    public final File getDataFolder() {
        return dataFolder;
    }

    /**
     * A plain named logger, where Spigot's returns a PluginLogger that prefixes each record with
     * the plug-in's name.
     */
    public final Logger getLogger() {
        return Logger.getLogger(name);
    }

    public PluginCommand getCommand(String name) {
        return commands.get(name);
    }

    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) {
            return;
        }
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            dataFolder.mkdirs();
            Files.copy(in, file.toPath());
        } catch (IOException ex) {
            getLogger().severe("Could not save config.yml: " + ex.getMessage());
        }
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            // Loads the file alone, where Spigot's reload also sets the bundled config.yml as
            // defaults.
            config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        }
        return config;
    }
}
