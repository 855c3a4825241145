// Stand-in for the DecentHolograms plug-in, enabled under the name "DecentHolograms": its API is DHAPI.
package eu.decentsoftware.holograms.plugin;

import org.bukkit.plugin.java.JavaPlugin;

public final class DecentHologramsPlugin extends JavaPlugin {
}
