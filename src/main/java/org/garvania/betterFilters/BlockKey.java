/*
 * An immutable key for one block, built from a location, from text or directly. Equality and
 * hashing use the world name and the three coordinates, so the key can index maps. asString and
 * fromString form the text round trip, e.g. world,-3,64,12.
 */
package org.garvania.betterFilters;

import java.util.Objects;

import org.bukkit.Location;

/**
 * Identifies a block by its world name and block coordinates.
 */
final class BlockKey {
    private final String worldName;
    private final int x;
    private final int y;
    private final int z;

    BlockKey(String worldName, int x, int y, int z) {
        this.worldName = worldName;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Gives null when there is no location or no world. Block coordinates are floored, so an x of
     * -0.5 becomes -1.
     */
    static BlockKey fromLocation(Location location) {
        if (location == null || location.getWorld() == null) {
            return null;
        }
        return new BlockKey(location.getWorld().getName(), location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    static BlockKey fromString(String value) {
        if (value == null) {
            return null;
        }
        // Needs exactly four comma parts and a non-empty world name. Three parts, or a non-integer
        // coordinate as in world,1,x,3, give null rather than an exception.
        String[] parts = value.split(",");
        if (parts.length != 4 || parts[0].isEmpty()) {
            return null;
        }
        try {
            return new BlockKey(parts[0], Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), Integer.parseInt(parts[3]));
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    String asString() {
        return worldName + "," + x + "," + y + "," + z;
    }

    String getWorldName() {
        return worldName;
    }

    int getX() {
        return x;
    }

    int getY() {
        return y;
    }

    int getZ() {
        return z;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof BlockKey)) {
            return false;
        }
        BlockKey key = (BlockKey) other;
        // Compares the ints first and the world name last. hashCode uses the same four fields, so
        // equal keys hash alike.
        return x == key.x && y == key.y && z == key.z && worldName.equals(key.worldName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(worldName, x, y, z);
    }
}
