// Stand-in for the Spigot 1.20 API's org.bukkit.persistence.PersistentDataType: only the BYTE type.
package org.bukkit.persistence;

public interface PersistentDataType<T, Z> {
    PersistentDataType<Byte, Byte> BYTE = () -> Byte.class;

    Class<Z> getComplexType();
}
