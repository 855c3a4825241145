// Stand-in for the Spigot 1.20 API's org.bukkit.persistence.PersistentDataContainer: only the members
// BetterFilters calls.
package org.bukkit.persistence;

import org.bukkit.NamespacedKey;

public interface PersistentDataContainer {
    <T, Z> void set(NamespacedKey key, PersistentDataType<T, Z> type, Z value);

    <T, Z> boolean has(NamespacedKey key, PersistentDataType<T, Z> type);
}
