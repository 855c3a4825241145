// Stand-in server part (what CraftBukkit's CraftMetaItem does): an item's display name, lore and persistent data.
// It is its own persistent data container. Persistent data is not serialized.
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public final class StandInItemMeta implements ItemMeta, PersistentDataContainer {
    private String displayName;
    private List<String> lore;
    private final Map<NamespacedKey, Object> data = new HashMap<>();

    @Override
    public boolean hasDisplayName() {
        return displayName != null;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public void setDisplayName(String name) {
        displayName = name;
    }

    @Override
    public void setLore(List<String> lore) {
        this.lore = lore != null ? new ArrayList<>(lore) : null;
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return this;
    }

    @Override
    public <T, Z> void set(NamespacedKey key, PersistentDataType<T, Z> type, Z value) {
        // Stores the value as given and ignores the type, where Spigot's container converts it
        // through the type and rejects null.
        data.put(key, value);
    }

    @Override
    public <T, Z> boolean has(NamespacedKey key, PersistentDataType<T, Z> type) {
        return type.getComplexType().isInstance(data.get(key));
    }

    public boolean isEmpty() {
        return displayName == null && lore == null && data.isEmpty();
    }

    @Override
    public StandInItemMeta clone() {
        StandInItemMeta copy = new StandInItemMeta();
        copy.displayName = displayName;
        copy.setLore(lore);
        copy.data.putAll(data);
        return copy;
    }

    public Map<String, Object> serialize() {
        Map<String, Object> result = new LinkedHashMap<>();
        if (displayName != null) {
            result.put("display-name", displayName);
        }
        if (lore != null) {
            result.put("lore", lore);
        }
        return result;
    }

    public static StandInItemMeta deserialize(Map<?, ?> map) {
        StandInItemMeta meta = new StandInItemMeta();
        meta.displayName = (String) map.get("display-name");
        if (map.get("lore") instanceof List) {
            meta.lore = new ArrayList<>();
            for (Object line : (List<?>) map.get("lore")) {
                meta.lore.add(String.valueOf(line));
            }
        }
        return meta;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof StandInItemMeta)) {
            return false;
        }
        StandInItemMeta meta = (StandInItemMeta) other;
        return Objects.equals(displayName, meta.displayName) && Objects.equals(lore, meta.lore) && data.equals(meta.data);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, lore, data);
    }
}
