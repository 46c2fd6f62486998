/*
 * Sets up the plugin when it is enabled. A single RestrictedEnchantManager is built first and
 * handed to EnchantUtility, LimitEnchantCommand and EnchantmentListeners, so all three read and
 * change the same restriction state. The command executor and tab completer are bound to
 * "limitenchant". The listeners are built last because their constructor takes the command object,
 * which they use to reopen its manager menu.
 */
package com.dorvalix.enchantLimiter;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public final class EnchantLimiter extends JavaPlugin {

    @Override
    public void onEnable() {
        // Initialize Restricted Enchants Manager
        RestrictedEnchantManager restrictedEnchantManager = new RestrictedEnchantManager(this);

        //Initialize Enchant Utility
        EnchantUtility enchantUtility = new EnchantUtility(restrictedEnchantManager);

        //Initialize Enchant Command
        LimitEnchantCommand limitEnchantCommand = new LimitEnchantCommand(restrictedEnchantManager, enchantUtility);
        getCommand("limitenchant").setExecutor(limitEnchantCommand);
        getCommand("limitenchant").setTabCompleter(new LimitEnchantCompleter());

        // Initialize Enchantment Listeners
        EnchantmentListeners enchantmentListeners = new EnchantmentListeners(restrictedEnchantManager, enchantUtility, limitEnchantCommand, this);
        Bukkit.getPluginManager().registerEvents(enchantmentListeners, this);
    }
}
