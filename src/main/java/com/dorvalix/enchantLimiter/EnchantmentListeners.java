/*
 * Handles Bukkit events that keep restricted enchantment levels out of play and that run the two
 * restriction menus. Enchanting-table offers are lowered or hidden before the player picks one,
 * and joins, pickups, inventory clicks and right-clicks with armor send items through
 * EnchantUtility's downgrade logic. Clicks in a menu are recognised by the open view's title. In
 * the manager menu, a click opens the menu for one enchantment's levels. In that menu,
 * right-clicking a level book adds or removes the restriction in the shared manager, rescans
 * online players when a restriction is added, and redraws the menu.
 */
package com.dorvalix.enchantLimiter;

import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.enchantments.EnchantmentOffer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.enchantment.PrepareItemEnchantEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

public class EnchantmentListeners implements Listener {
    RestrictedEnchantManager restrictedEnchantManager;
    EnchantUtility enchantUtility;
    JavaPlugin plugin;
    LimitEnchantCommand limitEnchantCommand;

    final String waterMark = ChatColor.LIGHT_PURPLE + "[Enchant Limiter] ";

    public EnchantmentListeners(RestrictedEnchantManager restrictedEnchantManager, EnchantUtility enchantUtility, LimitEnchantCommand limitEnchantCommand, JavaPlugin plugin) {
        this.restrictedEnchantManager = restrictedEnchantManager;
        this.enchantUtility = enchantUtility;
        this.plugin = plugin;
        this.limitEnchantCommand = limitEnchantCommand;
    }

    @EventHandler
    public void onPrepareEnchant(PrepareItemEnchantEvent event) {
        // Offers are edited in place in the array returned by getOffers. Setting an entry to null
        // hides that offer.
        EnchantmentOffer[] offers = event.getOffers();
        for (int i = 0; i < offers.length; i++) {
            EnchantmentOffer offer = offers[i];
            if (offer == null) continue;

            Enchantment enchant = offer.getEnchantment();
            int originalLevel = offer.getEnchantmentLevel();

            if (restrictedEnchantManager.isRestricted(enchant, originalLevel)) {
                // The search starts one level below the offered level and goes down.
                int downgradedLevel = findBestAllowedLevel(enchant, originalLevel - 1);
                if (downgradedLevel <= 0) {
                    offers[i] = null;
                } else {
                    // The replacement keeps the original cost and only lowers the level.
                    offers[i] = new EnchantmentOffer(enchant, downgradedLevel, offer.getCost());
                }
            }
        }
    }
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent playerJoinEvent){
        Player player = playerJoinEvent.getPlayer();

        // Players in the world named "Lobby" are not scanned. If no such world is loaded, getWorld
        // gives null, equals returns false and the scan still runs.
        if(player.getWorld().equals(Bukkit.getWorld("Lobby"))) return;
        enchantUtility.scanPlayer(player);
    }

    @EventHandler
    public void onPlayerPickup(EntityPickupItemEvent pickupItemEvent){
        if(!(pickupItemEvent.getEntity() instanceof Player)) return;
        Player pickedUpBy = (Player) pickupItemEvent.getEntity();
        ItemStack item = pickupItemEvent.getItem().getItemStack();
        // Items without any normal or stored enchant are skipped before the full scan.
        if(!hasAnyEnchantment(item)) return;
        enchantUtility.scanPlayerSpecific(pickedUpBy, item);
    }

    @EventHandler
    public void onPlayerInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;

        Player player = (Player) event.getWhoClicked();
        ItemStack clickedItem = event.getCurrentItem();
        if (clickedItem == null || clickedItem.getType() == Material.AIR) return;

        // This handler runs on every click, including clicks in the plugin's menus, as long as the
        // clicked item carries an enchant.
        if (!hasAnyEnchantment(clickedItem)) return;
        
        enchantUtility.scanPlayerSpecific(player, clickedItem);
    }

    @EventHandler
    public void onRightClickEquip(PlayerInteractEvent event) {
        Action action = event.getAction();
        if (action != Action.RIGHT_CLICK_AIR && action != Action.RIGHT_CLICK_BLOCK) return;

        ItemStack item = event.getItem();
        if (item == null) return;

        Material type = item.getType();
        // Armor is recognised by the suffix of its material name, for example DIAMOND_HELMET or
        // LEATHER_BOOTS.
        if (type.name().endsWith("_HELMET") || type.name().endsWith("_CHESTPLATE") ||
                type.name().endsWith("_LEGGINGS") || type.name().endsWith("_BOOTS")) {

            Player player = event.getPlayer();
            enchantUtility.scanPlayerSpecific(player, item);
        }
    }

    /**
     * Returns true if the item has a normal enchant or, for enchanted books, a stored one; returns
     * false for null, air or items without meta.
     */
    public static boolean hasAnyEnchantment(ItemStack item) {
        if (item == null || item.getType() == Material.AIR) return false;

        if (!item.hasItemMeta()) return false;

        ItemMeta meta = item.getItemMeta();
        if (!meta.getEnchants().isEmpty()) return true;

        if (meta instanceof EnchantmentStorageMeta) {
            EnchantmentStorageMeta bookMeta = (EnchantmentStorageMeta) meta;
            return !bookMeta.getStoredEnchants().isEmpty();
        }

        return false;
    }

    /**
     * Runs for the same click events as onPlayerInventoryClick. Clicks in either menu are
     * cancelled so that items cannot be taken out.
     */
    @EventHandler
    public void onEnchantManagerClick(InventoryClickEvent event){
        if (!(event.getWhoClicked() instanceof Player)) return;

        Player player = (Player) event.getWhoClicked();

        if(event.getCurrentItem() == null) return;
        ItemStack item = event.getCurrentItem();
        ItemMeta meta = item.getItemMeta();
        if(meta == null) return;

        if(event.getView().getTitle().equals(ChatColor.LIGHT_PURPLE + "Enchant Manager Menu")){
            event.setCancelled(true);
            if (event.getClickedInventory() != event.getView().getTopInventory()) return;
            if (item.getType() == Material.BARRIER) {
                player.closeInventory();
                return;
            }
            if(item.getType() != Material.ENCHANTED_BOOK) return;

            // Turns the book name back into a key, for example "Fire Aspect" into "fire_aspect",
            // and looks it up in the minecraft namespace.
            String enchantName = ChatColor.stripColor(meta.getDisplayName()).toLowerCase().replace(" ", "_");
            Enchantment enchant = Enchantment.getByKey(NamespacedKey.minecraft(enchantName));
            if (enchant != null) {
                enchantUtility.openEnchantLevelsGUI(player, enchant);
            }

            return;
        }

        if(!(event.getView().getTitle().endsWith(" Restrictions"))) return;
        event.setCancelled(true);
        // Only the menu's own books carry a level; the player's inventory below it is left alone.
        if (event.getClickedInventory() != event.getView().getTopInventory()) return;

        if (item.getType() == Material.BARRIER) {
            limitEnchantCommand.createManagerGUI(player);
            return;
        }

        if(item.getType() != Material.ENCHANTED_BOOK) return;

        // Takes the enchantment from the title, for example "Fire Aspect Restrictions" becomes
        // "fire_aspect".
        String enchantName = ChatColor.stripColor(event.getView().getTitle())
                .replace(" Restrictions", "")
                .toLowerCase()
                .replace(" ", "_");

        Enchantment enchant = Enchantment.getByKey(NamespacedKey.minecraft(enchantName));
        if (enchant == null) return;

        String itemName = ChatColor.stripColor(meta.getDisplayName());
        // Takes the level from the text after the last space, for example "Fire Aspect 3" gives 3.
        int level = Integer.parseInt(itemName.substring(itemName.lastIndexOf(" ") + 1));

        Set<Integer> restrictedLevels = restrictedEnchantManager.getCache().getOrDefault(enchant, Set.of());
        // A level counts as restricted if any restricted level is at or below it. For example,
        // with {2} restricted, clicking level 4 counts as restricted and takes the remove branch.
        boolean isRestricted = restrictedLevels.stream().anyMatch(lvl -> lvl <= level);

        if (event.getClick().isRightClick()) {
            if (isRestricted) {
                restrictedEnchantManager.removeEnchant(enchant, level);
                player.sendMessage(waterMark + ChatColor.GREEN + "Successfully removed " + itemName
                        + " and any levels below it from the enchantment restriction list!");
            } else {
                restrictedEnchantManager.addEnchant(enchant, level);
                // After a restriction is added, items already held by online players are brought
                // in line with it.
                enchantUtility.scanPlayers(enchant);
                player.sendMessage(waterMark + ChatColor.GREEN + "Successfully added " + itemName
                        + " and any levels below it to the enchantment restriction list!");
            }

            // Reopens the menu so that the lore and glint show the new state.
            enchantUtility.openEnchantLevelsGUI(player, enchant);
        }
    }

    /**
     * Returns the highest level from maxLevel down to 1 that is not restricted, or -1 if none is
     * allowed, including when maxLevel is 0 or less.
     */
    private int findBestAllowedLevel( Enchantment enchant, int maxLevel) {
        for (int level = maxLevel; level >= 1; level--) {
            if (!restrictedEnchantManager.isRestricted(enchant, level)) {
                return level;
            }
        }
        return -1;
    }
}
