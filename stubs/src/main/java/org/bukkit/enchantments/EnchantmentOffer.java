// Stand-in for the Bukkit API of a Minecraft server: one offer of the enchanting table.
package org.bukkit.enchantments;

public class EnchantmentOffer {
    private final Enchantment enchantment;
    private final int enchantmentLevel;
    private final int cost;

    public EnchantmentOffer(Enchantment enchantment, int enchantmentLevel, int cost) {
        this.enchantment = enchantment;
        this.enchantmentLevel = enchantmentLevel;
        this.cost = cost;
    }

    public Enchantment getEnchantment() {
        return enchantment;
    }

    public int getEnchantmentLevel() {
        return enchantmentLevel;
    }

    public int getCost() {
        return cost;
    }
}
