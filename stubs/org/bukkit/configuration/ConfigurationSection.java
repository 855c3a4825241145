// Stand-in for the Spigot 1.20 API's org.bukkit.configuration.ConfigurationSection: dotted paths into nested
// sections; only the members BetterFilters calls.
package org.bukkit.configuration;

import java.util.List;
import java.util.Set;

public interface ConfigurationSection {
    Set<String> getKeys(boolean deep);

    Object get(String path);

    void set(String path, Object value);

    ConfigurationSection createSection(String path);

    ConfigurationSection getConfigurationSection(String path);

    String getString(String path, String def);

    List<?> getList(String path);
}
