// Stand-in for the Bukkit API of a Minecraft server: the base of a plugin's main class.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.command.PluginCommand;

public abstract class JavaPlugin {
    String name;
    File dataFolder;
    final Map<String, PluginCommand> commands = new HashMap<>();

    public void onEnable() {
    }

    public String getName() {
        return name;
    }

    /**
     * plugins/<name in plugin.yml>
     */
    public File getDataFolder() {
        return dataFolder;
    }

    public Logger getLogger() {
        return Logger.getLogger(name);
    }

    /**
     * Null for a command that plugin.yml does not declare.
     */
    public PluginCommand getCommand(String name) {
        return commands.get(name);
    }
}
