// Stand-in for the Bukkit API of a Minecraft server: the server's players, worlds and plugin manager.
package org.bukkit;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.PluginManager;

public final class Bukkit {
    private static final Map<String, Player> players = new LinkedHashMap<>();
    private static final Map<String, World> worlds = new HashMap<>();
    private static PluginManager pluginManager = new PluginManager();

    private Bukkit() {
    }

    public static Collection<? extends Player> getOnlinePlayers() {
        return Collections.unmodifiableCollection(players.values());
    }

    public static Player getPlayerExact(String name) {
        return players.get(name);
    }

    /**
     * Null when no world of that name exists.
     */
    public static World getWorld(String name) {
        return worlds.get(name);
    }

    public static PluginManager getPluginManager() {
        return pluginManager;
    }

    public static Inventory createInventory(Player owner, int size, String title) {
        return new Inventory(size, title);
    }

    /**
     * Host side: the named world, which exists from the first time it is named.
     */
    public static World world(String name) {
        return worlds.computeIfAbsent(name, World::new);
    }

    /**
     * Host side: brings the player online and calls PlayerJoinEvent.
     */
    public static Player join(Player player) {
        players.put(player.getName(), player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    /**
     * Host side: forgets players, worlds and listeners, as a server that starts anew.
     */
    public static void reset() {
        players.clear();
        worlds.clear();
        pluginManager = new PluginManager();
    }
}
