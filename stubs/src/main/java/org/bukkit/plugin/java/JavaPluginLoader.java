// Stand-in for a Minecraft server's plugin loader, the host's part beside the Bukkit API.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Map;

import org.bukkit.command.PluginCommand;
import org.yaml.snakeyaml.Yaml;

public final class JavaPluginLoader {

    private JavaPluginLoader() {
    }

    /**
     * Reads plugin.yml through the class loader (a plugin jar's, or a test class path), creates its
     * main class with its name, a data folder under pluginsFolder and its declared commands, and
     * enables it.
     */
    public static JavaPlugin enable(ClassLoader loader, File pluginsFolder) throws Exception {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) throw new FileNotFoundException("plugin.yml");
            description = new Yaml().load(in);
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main"), true, loader)
                .getDeclaredConstructor().newInstance();
        plugin.name = (String) description.get("name");
        plugin.dataFolder = new File(pluginsFolder, plugin.name);
        if (description.get("commands") instanceof Map<?, ?> commands) {
            for (Object command : commands.keySet()) {
                plugin.commands.put((String) command, new PluginCommand((String) command));
            }
        }
        plugin.getLogger().info("Enabling " + plugin.name + " v" + description.get("version"));
        plugin.onEnable();
        return plugin;
    }
}
