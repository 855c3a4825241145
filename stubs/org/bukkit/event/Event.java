// Stand-in for the Spigot 1.20 API's org.bukkit.event.Event: the stand-in server calls handlers by reflection.
package org.bukkit.event;

public abstract class Event {
}
