// Stand-in for DecentHolograms' eu.decentsoftware.holograms.api.DHAPI: only the static calls that BetterFilters'
// HologramManager looks up, over one registry of holograms by name.
package eu.decentsoftware.holograms.api;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;

import eu.decentsoftware.holograms.api.holograms.Hologram;

public final class DHAPI {
    private static final Map<String, Hologram> HOLOGRAMS = new HashMap<>();

    private DHAPI() {
    }

    public static Hologram getHologram(String name) {
        return HOLOGRAMS.get(name);
    }

    /**
     * The saveToFile flag is ignored here, and holograms live only in this static map, while
     * DecentHolograms can write them to a file.
     */
    public static Hologram createHologram(String name, Location location, boolean saveToFile) {
        if (HOLOGRAMS.containsKey(name)) {
            throw new IllegalArgumentException("Hologram " + name + " already exists.");
        }
        Hologram hologram = new Hologram(location);
        HOLOGRAMS.put(name, hologram);
        return hologram;
    }

    public static void removeHologram(String name) {
        HOLOGRAMS.remove(name);
    }

    public static void setHologramLines(Hologram hologram, List<String> lines) {
        hologram.getLines().clear();
        hologram.getLines().addAll(lines);
    }
}
