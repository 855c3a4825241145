// Stand-in for the Spigot 1.20 API's org.bukkit.configuration.file.YamlConfiguration, on SnakeYAML: sections are
// YAML maps, and an ItemStack is written as its serialize() map tagged "==" and read back as an ItemStack.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends FileConfiguration {
    private static final String TYPE_KEY = "==";
    private static final String ITEM_STACK = "org.bukkit.inventory.ItemStack";

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (!file.exists()) {
            return config;
        }
        try {
            config.load(file);
        } catch (IOException | InvalidConfigurationException ex) {
            Logger.getLogger("Minecraft").severe("Cannot load " + file + ": " + ex.getMessage());
        }
        return config;
    }

    @Override
    public String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        // An empty section dumps as "{}" here, while Bukkit writes an empty string, and no header
        // or comments are written.
        return new Yaml(options).dump(toPlain(this));
    }

    @Override
    public void loadFromString(String contents) throws InvalidConfigurationException {
        try {
            Object root = new Yaml().load(contents);
            if (root == null) {
                return;
            }
            if (!(root instanceof Map)) {
                throw new InvalidConfigurationException("Top level is not a map.");
            }
            fill(this, (Map<?, ?>) root);
        } catch (YAMLException | IllegalArgumentException ex) {
            throw new InvalidConfigurationException(ex.getMessage());
        }
    }

    private static void fill(ConfigurationSection section, Map<?, ?> values) {
        for (Map.Entry<?, ?> entry : values.entrySet()) {
            String key = String.valueOf(entry.getKey());
            Object value = entry.getValue();
            if (value instanceof Map && !((Map<?, ?>) value).containsKey(TYPE_KEY)) {
                fill(section.createSection(key), (Map<?, ?>) value);
            } else {
                section.set(key, fromPlain(value));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Object fromPlain(Object value) {
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object element : (List<?>) value) {
                list.add(fromPlain(element));
            }
            return list;
        }
        // Only an ItemStack is rebuilt here, so a map tagged with another type stays a plain map,
        // while Bukkit deserializes any registered ConfigurationSerializable.
        if (value instanceof Map && ITEM_STACK.equals(((Map<?, ?>) value).get(TYPE_KEY))) {
            return ItemStack.deserialize((Map<String, Object>) value);
        }
        return value;
    }

    private static Object toPlain(Object value) {
        if (value instanceof ConfigurationSection) {
            ConfigurationSection section = (ConfigurationSection) value;
            Map<String, Object> map = new LinkedHashMap<>();
            for (String key : section.getKeys(false)) {
                map.put(key, toPlain(section.get(key)));
            }
            return map;
        }
        // Only an ItemStack is turned into a tagged map here, and any other
        // ConfigurationSerializable reaches SnakeYAML unchanged, while Bukkit serializes every
        // one.
        if (value instanceof ItemStack) {
            Map<String, Object> map = new LinkedHashMap<>();
            map.put(TYPE_KEY, ITEM_STACK);
            map.putAll(((ItemStack) value).serialize());
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object element : (List<?>) value) {
                list.add(toPlain(element));
            }
            return list;
        }
        return value;
    }
}
