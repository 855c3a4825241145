// Stand-in for the Spigot 1.20 API's org.bukkit.inventory.meta.ItemMeta: only the members BetterFilters calls
// (getPersistentDataContainer stands for the real PersistentDataHolder's).
package org.bukkit.inventory.meta;

import java.util.List;

import org.bukkit.persistence.PersistentDataContainer;

public interface ItemMeta extends Cloneable {
    boolean hasDisplayName();

    String getDisplayName();

    void setDisplayName(String name);

    void setLore(List<String> lore);

    PersistentDataContainer getPersistentDataContainer();

    ItemMeta clone();
}
