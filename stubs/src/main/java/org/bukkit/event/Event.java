// Stand-in for the Bukkit API of a Minecraft server: what the server tells listeners about.
package org.bukkit.event;

public abstract class Event {
}
