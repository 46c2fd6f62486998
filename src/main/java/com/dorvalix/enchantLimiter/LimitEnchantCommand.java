/*
 * Handles the /limitenchant command for a player. The add and remove subcommands read the first
 * stored enchantment on the held enchanted book and pass its type and level to
 * RestrictedEnchantManager, reload asks EnchantUtility to rescan every player, and manager builds
 * a chest menu of restricted enchantments. The manager's cache is the shared state: add and remove
 * change it through the manager, and createManagerGUI reads it through getCache to draw one book
 * icon per restricted enchantment. After a successful add, players are scanned for that
 * enchantment and the level menu for it is opened.
 */
package com.dorvalix.enchantLimiter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;

public class LimitEnchantCommand implements CommandExecutor {

    RestrictedEnchantManager restrictedEnchantManager;
    EnchantUtility enchantUtility;

    public LimitEnchantCommand(RestrictedEnchantManager restrictedEnchantManager, EnchantUtility enchantUtility) {
        this.restrictedEnchantManager = restrictedEnchantManager;
        this.enchantUtility = enchantUtility;
    }

    /**
     * Chat prefix put in front of every message sent to the player; the console lines printed in
     * onCommand do not use it.
     */
    final String waterMark = ChatColor.LIGHT_PURPLE + "[Enchant Limiter] ";

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Console and command blocks are refused because every branch below needs the player's
        // held item or opens a menu for the player; returning false lets Bukkit show the command's
        // usage text.
        if (!(sender instanceof Player player)) {
            System.out.println("You must be a player to use this command!");
            return false;
        }

        ItemStack heldItem = player.getInventory().getItemInMainHand();
        System.out.println(args.length);

        // Exactly one argument is accepted, and it must be one of the four subcommands compared
        // case-insensitively, so "/limitenchant add extra" also ends in the usage message.
        if (!(args.length == 1 && (args[0].equalsIgnoreCase("add") || args[0].equalsIgnoreCase("remove")
                || args[0].equalsIgnoreCase("reload") || args[0].equalsIgnoreCase("manager")))) {
            player.sendMessage(
                    waterMark + ChatColor.RED + "Incorrect command usage. You probably meant: \n" + ChatColor.GOLD + "/limitenchant add [Hold Enchantment Book] \n"
                            + ChatColor.GOLD + "/limitenchant remove [Hold Enchantment Book] \n" + ChatColor.GOLD
                            + "/limitenchant reload \n" + ChatColor.GOLD + "/limitenchant manager ");
            return false;
        }

        if (args[0].equalsIgnoreCase("add")) {

            // A null main hand and an air main hand both mean nothing is held; the type check
            // below sends the same message for any other item.
            if (heldItem == null || heldItem.getType() == Material.AIR) {
                player.sendMessage(waterMark + ChatColor.RED + "You must hold an enchantment book!");
                return false;
            }

            if (heldItem.getType() != Material.ENCHANTED_BOOK) {
                player.sendMessage(waterMark + ChatColor.RED + "You must hold an enchantment book!");
                return false;
            }

            ItemMeta meta = heldItem.getItemMeta();
            // The pattern binding yields bookMeta only when the meta stores enchantments, which is
            // where an enchanted book keeps its enchantments instead of on the item itself.
            if (!(meta instanceof EnchantmentStorageMeta bookMeta)) {
                player.sendMessage(waterMark + ChatColor.RED + "Invalid enchantment book!");
                return false;
            }

            if (!bookMeta.hasStoredEnchants()) {
                player.sendMessage(waterMark + ChatColor.RED + "This book has no enchantments!");
                return false;
            }

            Map<Enchantment, Integer> enchants = bookMeta.getStoredEnchants();
            // Only the first stored enchantment is used, so a book carrying several enchantments
            // restricts just one, chosen by the map's iteration order.
            Map.Entry<Enchantment, Integer> firstEnchant = enchants.entrySet().iterator().next();
            Enchantment enchantmentType = firstEnchant.getKey();
            int enchantmentLevel = firstEnchant.getValue();

            // For sending user readable chat messages
            String bookDisplayName = enchantmentType.getKey().getKey().replace("_", " ").toLowerCase();
            // The key without namespace, e.g. "fire_aspect", becomes "fire aspect" and then "Fire
            // aspect" for chat.
            bookDisplayName = Character.toUpperCase(bookDisplayName.charAt(0)) + bookDisplayName.substring(1);

            // isRestricted checks this exact level, and addEnchant also restricts every higher
            // level, so a Sharpness 3 book after an earlier Sharpness 2 add is reported as already
            // restricted.
            if (restrictedEnchantManager.isRestricted(enchantmentType, enchantmentLevel)) {
                player.sendMessage(waterMark + ChatColor.RED + bookDisplayName + " " + enchantmentLevel + " is already restricted!");
                return false;
            }

            // addEnchant stores this level and every level above it up to the enchantment's
            // maximum; it runs before scanPlayers so the scan sees the new levels.
            restrictedEnchantManager.addEnchant(enchantmentType, enchantmentLevel);
            enchantUtility.scanPlayers(enchantmentType);
            player.sendMessage(waterMark + ChatColor.GREEN + bookDisplayName + " " + enchantmentLevel
                            + " has successfully been restricted! All players have been scanned.");
            enchantUtility.openEnchantLevelsGUI(player, enchantmentType);
            return true;

        } else if (args[0].equalsIgnoreCase("remove")) {

            if (heldItem == null || heldItem.getType() == Material.AIR) {
                player.sendMessage(waterMark + ChatColor.RED + "You must hold an enchantment book!");
                return false;
            }

            if (heldItem.getType() != Material.ENCHANTED_BOOK) {
                player.sendMessage(waterMark + ChatColor.RED + "You must hold an enchantment book!");
                return false;
            }

            ItemMeta meta = heldItem.getItemMeta();
            if (!(meta instanceof EnchantmentStorageMeta bookMeta)) {
                player.sendMessage(waterMark + ChatColor.RED + "Invalid enchantment book!");
                return false;
            }
            if (!bookMeta.hasStoredEnchants()) {
                player.sendMessage(waterMark + ChatColor.RED + "This book has no enchantments!");
                return false;
            }

            Map<Enchantment, Integer> enchants = bookMeta.getStoredEnchants();
            Map.Entry<Enchantment, Integer> firstEnchant = enchants.entrySet().iterator().next();
            Enchantment enchantmentType = firstEnchant.getKey();
            int enchantmentLevel = firstEnchant.getValue();

            // For sending user readable chat messages
            String bookDisplayName = enchantmentType.getKey().getKey().replace("_", " ").toLowerCase();
            bookDisplayName = Character.toUpperCase(bookDisplayName.charAt(0)) + bookDisplayName.substring(1);

            // Removal needs the book's exact level to be restricted; removeEnchant then clears
            // that level and all lower ones, so removing Sharpness 4 from {3,4,5} leaves {5}. No
            // player scan follows a removal.
            if (!restrictedEnchantManager.isRestricted(enchantmentType, enchantmentLevel)) {
                player.sendMessage(waterMark + ChatColor.RED + bookDisplayName + " " + enchantmentLevel + " is already not restricted!");
                return false;
            }

            restrictedEnchantManager.removeEnchant(enchantmentType, enchantmentLevel);
            player.sendMessage(waterMark + ChatColor.GREEN + bookDisplayName + " " + enchantmentLevel
                            + " has successfully been unrestricted! Players can now obtain this enchantment.");
            return true;
        } else if (args[0].equalsIgnoreCase("reload")) {

            // Unlike add, which scans for one enchantment, this rescans players for every
            // restricted enchantment.
            enchantUtility.scanPlayersForEverything();
            player.sendMessage(waterMark + ChatColor.GREEN + "All players have been scanned for all restricted enchantments.");
            return true;

        } else if (args[0].equalsIgnoreCase("manager")) {
            // The menu is opened and control falls through to the final return true.
            createManagerGUI(player);
        }

        return true;
    }

    public void createManagerGUI(Player player) {
        // 45 slots form five rows of nine; slot 0, the top-left corner, holds the exit barrier.
        Inventory gui = Bukkit.createInventory(player, 45, ChatColor.LIGHT_PURPLE + "Enchant Manager Menu");

        ItemStack exitButton = new ItemStack(Material.BARRIER);
        ItemMeta exitButtonMeta = exitButton.getItemMeta();
        exitButtonMeta.setDisplayName(ChatColor.RED + "Exit");
        exitButton.setItemMeta(exitButtonMeta);
        gui.setItem(0, exitButton);

        // GUI border panes
        ItemStack border = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta borderMeta = border.getItemMeta();
        borderMeta.setDisplayName("§8Border");
        border.setItemMeta(borderMeta);

        // Together with slot 0, these 23 slots frame the menu: the top row, the left column (9,
        // 18, 27, 36), the right column (17, 26, 35, 44) and the bottom row.
        int[] borderSlots = {
                1,2,3,4,5,6,7,8,9,
                18,27,36,
                17,26,35,44,
                37,38,39,40,41,42,43
        };

        for (int slot : borderSlots) {
            gui.setItem(slot, border);
        }

        // The 21 slots inside the frame, three rows of seven, each receive exactly one item.
        int[] innerSlots = {
                10,11,12,13,14,15,16,
                19,20,21,22,23,24,25,
                28,29,30,31,32,33,34
        };

        List<ItemStack> itemsToPlace = new ArrayList<>();
        Map<Enchantment, Set<Integer>> restrictedCache = restrictedEnchantManager.getCache();

        // One book per enchantment that has any restricted level, in the cache's HashMap iteration
        // order.
        for (Map.Entry<Enchantment, Set<Integer>> entry : restrictedCache.entrySet()) {
            Enchantment enchant = entry.getKey();
            ItemStack book = new ItemStack(Material.ENCHANTED_BOOK);
            ItemMeta meta = book.getItemMeta();

            String name = enchant.getKey().getKey();
            // Only the first letter is upper-cased and underscores stay, so "fire_aspect" shows as
            // "Fire_aspect", unlike the chat name built in onCommand.
            String displayName = name.substring(0, 1).toUpperCase() + name.substring(1);

            meta.setDisplayName(ChatColor.LIGHT_PURPLE + displayName);

            meta.setLore(List.of(ChatColor.GREEN + "Click this to view the enchantment levels", ChatColor.GREEN + "restricted for " + enchant.getKey().getKey() + "!"));
            book.setItemMeta(meta);
            // Aqua Affinity 1 is added to every icon whatever enchantment it stands for;
            // addUnsafeEnchantment skips Bukkit's item-compatibility checks for books.
            book.addUnsafeEnchantment(Enchantment.AQUA_AFFINITY, 1);

            itemsToPlace.add(book);
        }

        // Fill the remaining inner slots with placeholder panes
        while (itemsToPlace.size() < innerSlots.length) {
            ItemStack filler = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
            ItemMeta fillerMeta = filler.getItemMeta();
            fillerMeta.setDisplayName(ChatColor.GRAY + "Enchantment Restriction Slot");
            fillerMeta.setLore(List.of(ChatColor.GRAY + "You can add more enchantment books"));
            filler.setItemMeta(fillerMeta);
            itemsToPlace.add(filler);
        }

        for (int i = 0; i < innerSlots.length; i++) {
            gui.setItem(innerSlots[i], itemsToPlace.get(i));
        }

        player.openInventory(gui);
    }

}
