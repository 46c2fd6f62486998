/*
 * Applies enchantment restrictions to items and builds the menu that shows one enchantment's
 * levels. Each scan reads restricted level sets from the shared RestrictedEnchantManager and
 * applies the same rule: a restricted level drops to the highest lower level that is not
 * restricted, and the enchant is removed when no such level exists. The scans differ in scope: one
 * enchantment or every cached one, all online players, one player or a single item, and whether
 * players are told. The levels menu's title and book names are later parsed back by
 * EnchantmentListeners, so their formats must stay in step.
 */
package com.dorvalix.enchantLimiter;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;

class EnchantUtility {
    RestrictedEnchantManager restrictedEnchantManager;
    /**
     * Chat prefix put in front of every message this class sends to players.
     */
    final String waterMark = ChatColor.LIGHT_PURPLE + "[Enchant Limiter] ";

    public EnchantUtility(RestrictedEnchantManager restrictedEnchantManager) {
        this.restrictedEnchantManager = restrictedEnchantManager;
    }

    /**
     * Checks one enchantment on every online player's inventory items and tells the owner of each
     * item that is changed. Only normal enchants are read here, not the stored enchants of
     * enchanted books.
     */
    public void scanPlayers(Enchantment restrictedEnchant) {
        for(Player player : Bukkit.getOnlinePlayers()) {
            // Iterating a player inventory yields null for empty slots, which is why the next line
            // checks for null before reading meta.
            for (ItemStack item : player.getInventory()) {
                if (item == null || !item.hasItemMeta()) continue;

                ItemMeta meta = item.getItemMeta();
                if (!meta.hasEnchant(restrictedEnchant)) continue;

                int currentLevel = meta.getEnchantLevel(restrictedEnchant);
                Set<Integer> restrictedLevels = restrictedEnchantManager.getRestrictedLevels(restrictedEnchant);

                if (restrictedLevels.contains(currentLevel)) {
                    int newLevel = -1;
                    // Walks down from the current level to the first level that is not restricted.
                    // For example, with restricted levels {3, 4} and current level 4, level 3 is
                    // skipped and 2 is chosen; with {1, 2} and level 2, nothing is left, so
                    // newLevel stays -1.
                    for (int level = currentLevel - 1; level >= 1; level--) {
                        if (!restrictedLevels.contains(level)) {
                            newLevel = level;
                            break;
                        }
                    }

                    // The old level is removed first so that the lower level can be added in its
                    // place; the true flag on addEnchant allows any level.
                    meta.removeEnchant(restrictedEnchant);

                    String itemName;
                    if (meta.hasDisplayName()) {
                        itemName = meta.getDisplayName();
                    } else {
                        // Fallback name built from the material, for example DIAMOND_SWORD becomes
                        // "diamond sword".
                        itemName = item.getType().name().toLowerCase().replace("_", " ");
                    }

                    String enchantName = restrictedEnchant.getKey().getKey().replace("_", " ");

                    if (newLevel > 0) {
                        meta.addEnchant(restrictedEnchant, newLevel, true);
                        // getItemMeta hands back a copy, so the edits reach the item only once the
                        // meta is written back here.
                        item.setItemMeta(meta);
                        player.sendMessage(waterMark + ChatColor.YELLOW + "The enchantment " + enchantName +
                                " has been restricted. " + "Your " + itemName + " was downgraded to level " + newLevel + ".");
                    } else {
                        item.setItemMeta(meta);
                        player.sendMessage(waterMark + ChatColor.RED + "The enchantment " + enchantName +
                                " has been fully restricted and was removed from your " + itemName + ".");
                    }
                }
            }
        }
    }

    /**
     * Applies every cached restriction to one player's inventory without sending any messages; the
     * meta is written back after each change.
     */
    public void scanPlayer(Player player) {
        Map<Enchantment, Set<Integer>> restrictedEnchantsMap = restrictedEnchantManager.getCache();

        for (Map.Entry<Enchantment, Set<Integer>> entry : restrictedEnchantsMap.entrySet()) {
            Enchantment restrictedEnchant = entry.getKey();
            Set<Integer> restrictedLevels = entry.getValue();

            for (ItemStack item : player.getInventory()) {
                if (item == null || !item.hasItemMeta()) continue;

                ItemMeta meta = item.getItemMeta();
                if (!meta.hasEnchant(restrictedEnchant)) continue;

                int currentLevel = meta.getEnchantLevel(restrictedEnchant);

                if (restrictedLevels.contains(currentLevel)) {
                    int newLevel = -1;
                    for (int level = currentLevel - 1; level >= 1; level--) {
                        if (!restrictedLevels.contains(level)) {
                            newLevel = level;
                            break;
                        }
                    }

                    meta.removeEnchant(restrictedEnchant);

                    if (newLevel > 0) {
                        meta.addEnchant(restrictedEnchant, newLevel, true);
                    }
                    item.setItemMeta(meta);
                }
            }
        }
    }

    /**
     * Applies every cached restriction to a single item and returns true if any enchant was
     * lowered or removed, or false when nothing changed or the player, the item or its meta is
     * missing.
     */
    public boolean scanPlayerSpecific(Player player, ItemStack item) {
        if (player == null || item == null || !item.hasItemMeta()) return false;

        ItemMeta meta = item.getItemMeta();
        // An enchanted book holds its enchants as stored enchants.
        EnchantmentStorageMeta bookMeta = meta instanceof EnchantmentStorageMeta storageMeta ? storageMeta : null;
        boolean changed = false;

        Map<Enchantment, Set<Integer>> restrictedEnchantsMap = restrictedEnchantManager.getCache();
        for (Map.Entry<Enchantment, Set<Integer>> entry : restrictedEnchantsMap.entrySet()) {
            Enchantment restrictedEnchant = entry.getKey();
            Set<Integer> restrictedLevels = entry.getValue();

            // A stored enchant, as found on enchanted books, takes precedence; otherwise the
            // item's normal enchant is checked.
            boolean stored = bookMeta != null && bookMeta.hasStoredEnchant(restrictedEnchant);
            if (!stored && !meta.hasEnchant(restrictedEnchant)) continue;

            // The level comes from the same place, stored or normal, where the enchant was found,
            // so it is removed and re-added in that same place below.
            int currentLevel = stored ? bookMeta.getStoredEnchantLevel(restrictedEnchant) : meta.getEnchantLevel(restrictedEnchant);

            if (restrictedLevels.contains(currentLevel)) {
                int newLevel = -1;

                for (int level = currentLevel - 1; level >= 1; level--) {
                    if (!restrictedLevels.contains(level)) {
                        newLevel = level;
                        break;
                    }
                }

                if (stored) bookMeta.removeStoredEnchant(restrictedEnchant);
                else meta.removeEnchant(restrictedEnchant);

                if (newLevel > 0) {
                    if (stored) bookMeta.addStoredEnchant(restrictedEnchant, newLevel, true);
                    else meta.addEnchant(restrictedEnchant, newLevel, true);
                }

                changed = true;
            }
        }

        // The meta is written back once, after all restrictions have been applied. bookMeta is the
        // same object as meta, so stored enchant changes are written too.
        if (changed) {
            item.setItemMeta(meta);
        }

        return changed;
    }

    /**
     * Applies every cached restriction to every online player and sends a message for each change.
     * The cache is read again for each player.
     */
    public void scanPlayersForEverything(){
        for(Player player : Bukkit.getOnlinePlayers()) {
            Map<Enchantment, Set<Integer>> restrictedEnchantsMap = restrictedEnchantManager.getCache();

            for (Map.Entry<Enchantment, Set<Integer>> entry : restrictedEnchantsMap.entrySet()) {
                Enchantment restrictedEnchant = entry.getKey();
                Set<Integer> restrictedLevels = entry.getValue();

                for (ItemStack item : player.getInventory()) {
                    if (item == null || !item.hasItemMeta()) continue;

                    ItemMeta meta = item.getItemMeta();
                    if (!meta.hasEnchant(restrictedEnchant)) continue;

                    int currentLevel = meta.getEnchantLevel(restrictedEnchant);

                    if (restrictedLevels.contains(currentLevel)) {
                        int newLevel = -1;
                        for (int level = currentLevel - 1; level >= 1; level--) {
                            if (!restrictedLevels.contains(level)) {
                                newLevel = level;
                                break;
                            }
                        }

                        meta.removeEnchant(restrictedEnchant);

                        // The display name is used if set, otherwise the material name in lower
                        // case with spaces.
                        String itemName = meta.hasDisplayName() ? meta.getDisplayName() : item.getType().name().toLowerCase().replace("_", " ");
                        String enchantName = restrictedEnchant.getKey().getKey().replace("_", " ");

                        if (newLevel > 0) {
                            meta.addEnchant(restrictedEnchant, newLevel, true);
                            player.sendMessage(waterMark  + ChatColor.YELLOW + "The enchantment " + enchantName + " has been restricted. "
                                    + "Your " + itemName + " was downgraded to level " + newLevel + ".");
                        } else {
                            player.sendMessage(waterMark  + ChatColor.RED + "The enchantment " + enchantName + " has been fully restricted and was removed from your " + itemName + ".");
                        }

                        // Written back after the message in both branches, so downgrades and
                        // removals both reach the item.
                        item.setItemMeta(meta);
                    }
                }
            }
        }
    }

    /**
     * Opens a 27-slot menu for one enchantment, with a border, a back button in slot 0 and one
     * book per level. Each book's lore shows whether that level is currently restricted.
     */
    public void openEnchantLevelsGUI(Player player, Enchantment enchant) {
        String enchantName = formatEnchantName(enchant);
        // The title is the formatted name plus " Restrictions". The click listener removes that
        // suffix to find the enchantment key again and uses the suffix to recognise this menu.
        Inventory inv = Bukkit.createInventory(player, 27, ChatColor.LIGHT_PURPLE + enchantName + " Restrictions");

        ItemStack border = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta borderMeta = border.getItemMeta();
        borderMeta.setDisplayName("§8Border");
        border.setItemMeta(borderMeta);

        // Borders
        for (int i = 0; i < 27; i++) {
            // Border slots are the top row (0-8), the bottom row (18-26) and both ends of the
            // middle row (9 and 17), which leaves slots 10-16 open.
            if (i < 9 || i > 17 || i % 9 == 0 || i % 9 == 8) {
                inv.setItem(i, border);
            }
        }

        //Back Button
        ItemStack backButton = new ItemStack(Material.BARRIER);
        ItemMeta backMeta = backButton.getItemMeta();
        backMeta.setDisplayName(ChatColor.LIGHT_PURPLE + "Main Menu");
        backButton.setItemMeta(backMeta);

        // Put after the border loop so that it replaces the border pane in slot 0.
        inv.setItem(0, backButton);

        // Five middle-row slots, so at most five levels can be shown.
        int[] centerSlots = {11, 12, 13, 14, 15};

        int maxLevel = enchant.getMaxLevel();
        // Levels run from 1 up to the enchantment's maximum level, and stop at five because only
        // five slots exist. For example, an enchantment with a maximum level of 3 fills slots 11,
        // 12 and 13.
        for (int level = 1; level <= maxLevel && level <= centerSlots.length; level++) {
            boolean restricted = isRestricted(enchant, level);

            ItemStack levelItem = new ItemStack(Material.ENCHANTED_BOOK);
            ItemMeta meta = levelItem.getItemMeta();

            // Named like "Sharpness 3". The click handler parses the level from the text after the
            // last space.
            meta.setDisplayName(ChatColor.LIGHT_PURPLE + enchantName + " " + level);

            if (restricted) {
                meta.setLore(List.of(
                        ChatColor.RED + "Currently Restricted",
                        ChatColor.YELLOW + "Right-click to enable this enchantment"
                ));
            } else {
                meta.setLore(List.of(
                        ChatColor.GREEN + "Currently Enabled",
                        ChatColor.YELLOW + "Right-click to restrict this enchantment"
                ));
            }

            levelItem.setItemMeta(meta);
            if (restricted) {
                // This enchant only adds a glint that marks restricted books. It goes on after the
                // meta is written back, since that meta was copied before and lacks it.
                levelItem.addUnsafeEnchantment(Enchantment.AQUA_AFFINITY, 1);
            }
            inv.setItem(centerSlots[level - 1], levelItem);
        }

        player.openInventory(inv);
    }

    /**
     * Turns the key into a title-case name, for example "fire_aspect" into "Fire Aspect". The
     * click handler reverses this by lowering the case and putting underscores back in place of
     * spaces.
     */
    private String formatEnchantName(Enchantment enchant) {
        String key = enchant.getKey().getKey().replace("_", " ");
        StringBuilder formatted = new StringBuilder();

        String[] words = key.split(" ");
        for (String word : words) {
            formatted.append(word.substring(0, 1).toUpperCase())
                    .append(word.substring(1)).append(" ");
        }

        return formatted.toString().trim();
    }

    /**
     * Delegates to the manager for one enchantment-level pair.
     */
    private boolean isRestricted(Enchantment enchant, int level) {
        return restrictedEnchantManager.isRestricted(enchant, level);
    }
}
