/*
 * Keeps the restricted levels for each enchantment in an in-memory map backed by
 * restricted-enchants.yml in the plugin's data folder. The constructor calls load, which creates
 * the folder, the file and the restricted-enchants section if missing and rebuilds the map from
 * the file. addEnchant and removeEnchant change the map and write the affected entry back, while
 * isRestricted, hasAnyRestriction, getRestrictedLevels and getCache only read it.
 */
package com.dorvalix.enchantLimiter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.NamespacedKey;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.plugin.java.JavaPlugin;

public class RestrictedEnchantManager {

    private final JavaPlugin plugin;
    /**
     * Maps each enchantment to its restricted levels, mirroring the lists saved under
     * restricted-enchants.<key>; removeEnchant drops an enchantment once its set becomes empty.
     */
    private final Map<Enchantment, Set<Integer>> restrictedCache = new HashMap<>();

    private File file;
    private FileConfiguration config;

    public RestrictedEnchantManager(JavaPlugin plugin) {
        this.plugin = plugin;
        load();
    }

    public void load() {
        if (!plugin.getDataFolder().exists()) {
            plugin.getDataFolder().mkdirs();
        }

        file = new File(plugin.getDataFolder(), "restricted-enchants.yml");

        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().severe("Could not create restricted-enchants.yml");
                e.printStackTrace();
                // If the file cannot be created, config stays unset and the cache keeps its
                // previous contents.
                return;
            }
        }

        config = YamlConfiguration.loadConfiguration(file);

        if (!config.isConfigurationSection("restricted-enchants")) {
            config.createSection("restricted-enchants");
            saveFile();
        }

        // Cleared before refilling so that calling load again drops entries no longer in the file.
        restrictedCache.clear();

        ConfigurationSection section = config.getConfigurationSection("restricted-enchants");
        if (section == null) return;

        for (String key : section.getKeys(false)) {
            // Keys are saved without their namespace (see saveEnchant), so they are looked up
            // under the minecraft namespace; unknown names are logged and skipped.
            Enchantment enchant = Enchantment.getByKey(NamespacedKey.minecraft(key));
            if (enchant == null) {
                plugin.getLogger().warning("Unknown enchantment: " + key);
                continue;
            }

            restrictedCache.put(enchant, new HashSet<>(section.getIntegerList(key)));
        }
    }

    private void saveFile() {
        try {
            config.save(file);
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to save restricted-enchants.yml");
            e.printStackTrace();
        }
    }

    private void saveEnchant(Enchantment enchant, Set<Integer> levels) {
        config.set("restricted-enchants." + enchant.getKey().getKey(),
                new ArrayList<>(levels));
        saveFile();
    }

    public boolean addEnchant(Enchantment enchant, int level) {
        // A zero or negative level changes nothing and returns false.
        if (level <= 0) return false;

        int maxLevel = enchant.getMaxLevel();
        // The chosen level and every higher one up to the maximum get restricted: Sharpness with
        // maximum 5 and level 3 yields {3,4,5}, and level 7 is clamped to 5 and yields {5}.
        level = Math.min(level, maxLevel);

        Set<Integer> levels = restrictedCache.computeIfAbsent(enchant, e -> new HashSet<>());

        boolean changed = false;
        for (int i = level; i <= maxLevel; i++) {
            changed |= levels.add(i);
        }

        // The file is written only when at least one level was newly added.
        if (changed) {
            saveEnchant(enchant, levels);
        }

        return changed;
    }

    public boolean removeEnchant(Enchantment enchant, int level) {
        Set<Integer> levels = restrictedCache.get(enchant);
        if (levels == null) return false;

        // Removes the given level and every lower one, the reverse of addEnchant: level 4 on
        // {3,4,5} leaves {5}, and level 5 empties it.
        boolean changed = levels.removeIf(l -> l <= level);

        if (!changed) return false;

        if (levels.isEmpty()) {
            restrictedCache.remove(enchant);
            // Setting the path to null drops the key from the YAML, so the next load does not
            // recreate an empty entry.
            config.set("restricted-enchants." + enchant.getKey().getKey(), null);
        } else {
            saveEnchant(enchant, levels);
        }

        saveFile();
        return true;
    }

    public boolean isRestricted(Enchantment enchant, int level) {
        Set<Integer> levels = restrictedCache.get(enchant);
        return levels != null && levels.contains(level);
    }

    public boolean hasAnyRestriction(Enchantment enchant) {
        return restrictedCache.containsKey(enchant);
    }

    public Set<Integer> getRestrictedLevels(Enchantment enchant) {
        return restrictedCache.getOrDefault(enchant, Collections.emptySet());
    }

    public Map<Enchantment, Set<Integer>> getCache() {
        // A read-only view, not a copy: later changes to the cache show through it, and the level
        // sets it returns are the same sets the manager holds.
        return Collections.unmodifiableMap(restrictedCache);
    }
}
