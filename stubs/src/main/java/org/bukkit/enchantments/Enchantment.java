// Stand-in for the Bukkit API of a Minecraft server: a few of the game's enchantments with their maximum levels.
package org.bukkit.enchantments;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

/**
 * Only eight enchantments are registered, so getByKey gives null for any other game enchantment,
 * such as looting, which Bukkit resolves.
 */
public final class Enchantment {
    private static final Map<NamespacedKey, Enchantment> registry = new HashMap<>();

    public static final Enchantment AQUA_AFFINITY = register("aqua_affinity", 1);
    public static final Enchantment SHARPNESS = register("sharpness", 5);
    public static final Enchantment EFFICIENCY = register("efficiency", 5);
    public static final Enchantment UNBREAKING = register("unbreaking", 3);
    public static final Enchantment PROTECTION = register("protection", 4);
    public static final Enchantment FIRE_PROTECTION = register("fire_protection", 4);
    public static final Enchantment FIRE_ASPECT = register("fire_aspect", 2);
    public static final Enchantment MENDING = register("mending", 1);

    private final NamespacedKey key;
    private final int maxLevel;

    private Enchantment(NamespacedKey key, int maxLevel) {
        this.key = key;
        this.maxLevel = maxLevel;
    }

    private static Enchantment register(String key, int maxLevel) {
        Enchantment enchantment = new Enchantment(NamespacedKey.minecraft(key), maxLevel);
        registry.put(enchantment.key, enchantment);
        return enchantment;
    }

    /**
     * Null for a key that names no enchantment.
     */
    public static Enchantment getByKey(NamespacedKey key) {
        return registry.get(key);
    }

    public NamespacedKey getKey() {
        return key;
    }

    public int getMaxLevel() {
        return maxLevel;
    }
}
