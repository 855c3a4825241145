// Stand-in for DecentHolograms' eu.decentsoftware.holograms.api.holograms.Hologram: a hologram with its
// location, its lines and the players it is shown to.
package eu.decentsoftware.holograms.api.holograms;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class Hologram {
    private final Location location;
    private final List<String> lines = new ArrayList<>();
    private final Set<UUID> viewers = new HashSet<>();

    public Hologram(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }

    public List<String> getLines() {
        return lines;
    }

    /**
     * Here showing only records the player's id and nothing is sent to the client, unlike
     * DecentHolograms, which displays the hologram.
     */
    public void show(Player player) {
        viewers.add(player.getUniqueId());
    }

    public void hide(Player player) {
        viewers.remove(player.getUniqueId());
    }

    public boolean isVisible(Player player) {
        return viewers.contains(player.getUniqueId());
    }
}
