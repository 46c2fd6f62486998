/*
 * Drives the EnchantLimiter plugin end to end: each test enables it from a fresh plugins folder,
 * brings players online with enchanted items, then issues /limitenchant commands, menu clicks and
 * server events. It then checks item levels, chat messages, open menu titles and the saved YAML
 * file. The file maps each enchantment key to its list of blocked levels. The tests expect adding
 * a book level to block it and every higher level up to the maximum, and removing one to unblock
 * it and every lower level. An item at a blocked level is expected to drop to the highest allowed
 * level below it, or to lose the enchantment when no level is allowed.
 */
package com.dorvalix.enchantLimiter;

import static org.bukkit.enchantments.Enchantment.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.enchantments.EnchantmentOffer;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.enchantment.PrepareItemEnchantEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.JavaPluginLoader;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Every test starts EnchantLimiter as a server does, through the stand-in loader and plugin.yml.
 */
class EnchantLimiterTest {
    /**
     * JUnit gives each test its own empty directory as the plugins folder; it stays the same
     * across a second enable() within one test, which is how saved levels are checked after a
     * restart.
     */
    @TempDir
    File plugins;
    JavaPlugin plugin;
    Player admin;

    @BeforeEach
    void enable() throws Exception {
        // Dropping the earlier plugin manager matters when a test enables twice: otherwise the
        // first instance's listeners would also handle every later event.
        Bukkit.reset();
        plugin = JavaPluginLoader.enable(getClass().getClassLoader(), plugins);
        // The admin is in an ordinary world, so join handling applies, and it is the sender of
        // every command in the tests.
        admin = join("admin", "world");
    }

    /**
     * Items fill slots from 0 and are in place before Bukkit.join fires PlayerJoinEvent, so the
     * plugin's join handling already sees them.
     */
    static Player join(String name, String world, ItemStack... items) {
        Player player = new Player(name, Bukkit.world(world));
        for (int i = 0; i < items.length; i++) player.getInventory().setItem(i, items[i]);
        return Bukkit.join(player);
    }

    /**
     * Enchanted books get a stored enchantment and other items a direct one; the true argument
     * allows levels above the maximum, which the Unbreaking 7 book depends on.
     */
    static ItemStack item(Material type, Enchantment enchantment, int level) {
        ItemStack item = new ItemStack(type);
        ItemMeta meta = item.getItemMeta();
        if (meta instanceof EnchantmentStorageMeta book) book.addStoredEnchant(enchantment, level, true);
        else meta.addEnchant(enchantment, level, true);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Reads only direct enchantments, so 0 means the item lacks the enchantment or holds it only
     * as a stored one.
     */
    static int level(ItemStack item, Enchantment enchantment) {
        return item.getItemMeta().getEnchantLevel(enchantment);
    }

    /**
     * Slot 0 is overwritten with the held item, which may be null, on every call, including for
     * subcommands that ignore it. The result is the executor's return value, which the tests treat
     * as success or refusal.
     */
    boolean command(Player sender, ItemStack held, String... args) {
        sender.getInventory().setItem(0, held);
        return plugin.getCommand("limitenchant").execute(sender, "limitenchant", args);
    }

    void restrict(Enchantment enchantment, int level) {
        assertTrue(command(admin, item(Material.ENCHANTED_BOOK, enchantment, level), "add"));
    }

    /**
     * The plugin's data folder is a folder named EnchantLimiter under the plugins directory.
     */
    File file() {
        return new File(plugins, "EnchantLimiter/restricted-enchants.yml");
    }

    /**
     * Throws if the file lacks a restricted-enchants section, so the empty result at startup also
     * shows that the section is written.
     */
    Set<String> savedKeys() {
        return YamlConfiguration.loadConfiguration(file()).getConfigurationSection("restricted-enchants").getKeys(false);
    }

    /**
     * A TreeSet makes comparisons ignore list order and duplicates; a missing key gives an empty
     * set.
     */
    Set<Integer> saved(Enchantment enchantment) {
        return new TreeSet<>(YamlConfiguration.loadConfiguration(file()).getIntegerList("restricted-enchants." + enchantment.getKey().getKey()));
    }

    /**
     * Fails with an index error when the player has received no messages.
     */
    static String last(Player player) {
        return ChatColor.stripColor(player.messages.get(player.messages.size() - 1));
    }

    static String title(Player player) {
        return ChatColor.stripColor(player.getOpenInventory().getTitle());
    }

    static void call(Event event) {
        Bukkit.getPluginManager().callEvent(event);
    }

    /**
     * The view is the one open at the time of the call, and the event is returned so callers can
     * check whether it was cancelled.
     */
    static InventoryClickEvent click(Player player, int slot, ClickType type) {
        InventoryClickEvent event = new InventoryClickEvent(player.getOpenInventory(), slot, type);
        call(event);
        return event;
    }

    @Test
    void enableWiresEverythingAndSavedLevelsHoldAfterRestart() throws Exception {
        PluginCommand command = plugin.getCommand("limitenchant");
        assertInstanceOf(LimitEnchantCommand.class, command.getExecutor());
        assertInstanceOf(LimitEnchantCompleter.class, command.getTabCompleter());
        // A first start writes the file with an empty section.
        assertTrue(savedKeys().isEmpty());

        // The unknown key tests that loading skips it without failing and that later saves keep
        // it.
        Files.writeString(file().toPath(), "restricted-enchants:\n  sharpness: [2, 4, 5]\n  no_such_enchant: [1]\n");
        enable();
        Player bob = join("bob", "world", item(Material.DIAMOND_SWORD, SHARPNESS, 5));
        // The nearest allowed level below 5 skips the restricted 4.
        assertEquals(3, level(bob.getInventory().getItem(0), SHARPNESS));
        assertTrue(Files.readString(file().toPath()).contains("no_such_enchant"));
    }

    @Test
    void addRestrictsBookLevelAndAboveLowersOnlineItemsAndOpensMenu() {
        Player bob = join("bob", "world", item(Material.DIAMOND_SWORD, SHARPNESS, 4), item(Material.DIAMOND_SWORD, FIRE_ASPECT, 2));
        // Book level 3 blocks 3, 4 and 5, the maximum; Bob's Sharpness 4 falls to 2 at once, since
        // he is online.
        restrict(SHARPNESS, 3);
        assertEquals(Set.of(3, 4, 5), saved(SHARPNESS));
        assertEquals(2, level(bob.getInventory().getItem(0), SHARPNESS));
        assertTrue(last(bob).contains("downgraded to level 2"));
        assertEquals("Sharpness Restrictions", title(admin));

        // Fire Aspect 1 blocks both of its levels, so the enchantment is removed rather than
        // lowered.
        restrict(FIRE_ASPECT, 1);
        assertFalse(bob.getInventory().getItem(1).getItemMeta().hasEnchant(FIRE_ASPECT));
        assertTrue(last(bob).contains("fully restricted and was removed"));

        // A book above the maximum of 3 saves just the maximum.
        restrict(UNBREAKING, 7);
        assertEquals(Set.of(3), saved(UNBREAKING));
    }

    @Test
    void addIsRefusedWithoutAUsableBook() {
        assertFalse(command(admin, null, "add"));
        assertTrue(last(admin).endsWith("You must hold an enchantment book!"));
        admin.messages.clear();
        assertFalse(command(admin, item(Material.DIAMOND_SWORD, SHARPNESS, 3), "add"));
        assertTrue(last(admin).endsWith("You must hold an enchantment book!"));
        // A plain enchanted book carries no stored enchantment.
        assertFalse(command(admin, new ItemStack(Material.ENCHANTED_BOOK), "add"));
        assertTrue(last(admin).endsWith("This book has no enchantments!"));
        // After refusals no menu opens, so the open view stays the player's own inventory.
        assertEquals("Crafting", title(admin));

        restrict(SHARPNESS, 3);
        // Level 4 is already inside the blocked range 3 to 5, so the add is refused and the file
        // is unchanged.
        assertFalse(command(admin, item(Material.ENCHANTED_BOOK, SHARPNESS, 4), "add"));
        assertTrue(last(admin).endsWith("Sharpness 4 is already restricted!"));
        assertEquals(Set.of(3, 4, 5), saved(SHARPNESS));
    }

    @Test
    void removeLiftsBookLevelAndBelow() {
        restrict(SHARPNESS, 2);
        // Starting from 2 to 5, removing 3 unblocks 3 and 2 and leaves 4 and 5.
        assertTrue(command(admin, item(Material.ENCHANTED_BOOK, SHARPNESS, 3), "remove"));
        assertEquals(Set.of(4, 5), saved(SHARPNESS));

        assertFalse(command(admin, item(Material.ENCHANTED_BOOK, SHARPNESS, 3), "remove"));
        assertTrue(last(admin).endsWith("Sharpness 3 is already not restricted!"));

        // Unblocking every level drops the key from the section instead of leaving an empty list.
        assertTrue(command(admin, item(Material.ENCHANTED_BOOK, SHARPNESS, 5), "remove"));
        assertEquals(Set.of(), savedKeys());
    }

    @Test
    void reloadChecksEveryPlayerAgainstEveryRestriction() {
        restrict(SHARPNESS, 3);
        restrict(EFFICIENCY, 4);
        // The items are given after joining, so only the reload can lower them: Sharpness 5 with 3
        // to 5 blocked becomes 2, and Efficiency 5 with 4 and 5 blocked becomes 3.
        Player bob = join("bob", "world");
        bob.getInventory().setItem(0, item(Material.DIAMOND_SWORD, SHARPNESS, 5));
        bob.getInventory().setItem(1, item(Material.DIAMOND_PICKAXE, EFFICIENCY, 5));
        assertTrue(command(admin, null, "reload"));
        assertEquals(2, level(bob.getInventory().getItem(0), SHARPNESS));
        assertEquals(3, level(bob.getInventory().getItem(1), EFFICIENCY));
        // One message for each lowered item.
        assertEquals(2, bob.messages.size());
        assertTrue(last(admin).endsWith("All players have been scanned for all restricted enchantments."));
    }

    @Test
    void managerShowsABookForEachRestrictedEnchantment() {
        restrict(SHARPNESS, 3);
        restrict(EFFICIENCY, 4);
        command(admin, null, "manager");
        assertEquals("Enchant Manager Menu", title(admin));
        Inventory menu = admin.getOpenInventory().getTopInventory();
        Set<String> books = new TreeSet<>();
        // Slot order between the two books is not checked; the names are collected into a sorted
        // set.
        for (int slot : new int[] {10, 11}) {
            ItemStack book = menu.getItem(slot);
            books.add(ChatColor.stripColor(book.getItemMeta().getDisplayName()));
            assertEquals(1, level(book, AQUA_AFFINITY));
        }
        assertEquals(Set.of("Efficiency", "Sharpness"), books);
        for (int slot : new int[] {12, 16, 19, 25, 28, 34}) {
            assertEquals(Material.GRAY_STAINED_GLASS_PANE, menu.getItem(slot).getType());
        }
    }

    @Test
    void wrongUsageGetsTheUsageMessage() {
        // No arguments, too many arguments and an unknown subcommand.
        for (String[] args : List.of(new String[0], new String[] {"add", "more"}, new String[] {"limit"})) {
            admin.messages.clear();
            assertFalse(command(admin, null, args));
            assertTrue(last(admin).contains("Incorrect command usage."));
        }
        // The sender is a lambda that fails the test on any message, so a non-player running
        // reload must be refused silently.
        assertFalse(plugin.getCommand("limitenchant").execute(message -> fail(message), "limitenchant", new String[] {"reload"}));
    }

    @Test
    void tabCompletesTheFirstArgument() {
        PluginCommand command = plugin.getCommand("limitenchant");
        assertEquals(List.of("add", "remove", "reload", "manager"), command.tabComplete(admin, "limitenchant", new String[] {""}));
        // The typed prefix is lowercased, so RE matches remove and reload, in list order.
        assertEquals(List.of("remove", "reload"), command.tabComplete(admin, "limitenchant", new String[] {"RE"}));
        assertEquals(List.of(), command.tabComplete(admin, "limitenchant", new String[] {"add", ""}));
    }

    @Test
    void managerClicksAreCancelledOpenLevelsAndExit() {
        restrict(SHARPNESS, 3);
        command(admin, null, "manager");
        // With one restricted enchantment, slot 11 is empty: the click is still cancelled and the
        // menu stays.
        assertTrue(click(admin, 11, ClickType.LEFT).isCancelled());
        assertEquals("Enchant Manager Menu", title(admin));
        click(admin, 10, ClickType.LEFT);
        assertEquals("Sharpness Restrictions", title(admin));

        command(admin, null, "manager");
        // Slot 0 of the manager menu closes it, leaving the player's own inventory view.
        click(admin, 0, ClickType.LEFT);
        assertEquals("Crafting", title(admin));
    }

    @Test
    void levelsMenuRightClickTogglesLevelsAndBarrierGoesBack() {
        Player bob = join("bob", "world", item(Material.DIAMOND_SWORD, SHARPNESS, 3));
        restrict(SHARPNESS, 4);
        Inventory menu = admin.getOpenInventory().getTopInventory();
        // Slot 13 holds level 3, still allowed, and slot 14 level 4, blocked; Aqua Affinity 1 is
        // present only on blocked levels.
        assertEquals(0, level(menu.getItem(13), AQUA_AFFINITY));
        assertEquals(1, level(menu.getItem(14), AQUA_AFFINITY));

        // Right-clicking allowed level 3 blocks 3 and everything above, and Bob's Sharpness 3
        // drops to 2.
        assertTrue(click(admin, 13, ClickType.RIGHT).isCancelled());
        assertEquals(Set.of(3, 4, 5), saved(SHARPNESS));
        assertEquals(2, level(bob.getInventory().getItem(0), SHARPNESS));
        // The menu is rebuilt after a toggle, so the top inventory must be fetched again.
        menu = admin.getOpenInventory().getTopInventory();
        assertEquals(List.of(ChatColor.RED + "Currently Restricted", ChatColor.YELLOW + "Right-click to enable this enchantment"), menu.getItem(13).getItemMeta().getLore());

        // Right-clicking blocked level 4 unblocks 4 and everything below, leaving only 5.
        click(admin, 14, ClickType.RIGHT);
        assertEquals(Set.of(5), saved(SHARPNESS));
        assertEquals(0, level(admin.getOpenInventory().getTopInventory().getItem(14), AQUA_AFFINITY));

        // A left click toggles nothing.
        click(admin, 12, ClickType.LEFT);
        assertEquals(Set.of(5), saved(SHARPNESS));

        click(admin, 0, ClickType.LEFT);
        assertEquals("Enchant Manager Menu", title(admin));
    }

    @Test
    void enchantingTableOffersAreLoweredOrRemoved() {
        restrict(SHARPNESS, 3);
        restrict(EFFICIENCY, 1);
        EnchantmentOffer unbreaking = new EnchantmentOffer(UNBREAKING, 3, 3);
        EnchantmentOffer[] offers = {new EnchantmentOffer(SHARPNESS, 4, 1), new EnchantmentOffer(EFFICIENCY, 2, 2), unbreaking};
        // Sharpness 4 is lowered to 2 at the same cost, Efficiency has no allowed level so its
        // offer is cleared to null, and the untouched Unbreaking offer stays the same object.
        call(new PrepareItemEnchantEvent(new ItemStack(Material.DIAMOND_SWORD), offers));
        assertEquals(SHARPNESS, offers[0].getEnchantment());
        assertEquals(2, offers[0].getEnchantmentLevel());
        assertEquals(1, offers[0].getCost());
        assertNull(offers[1]);
        assertSame(unbreaking, offers[2]);
    }

    @Test
    void joinBringsItemsWithinRulesSilentlyOutsideTheLobby() {
        restrict(PROTECTION, 3);
        // Protection 3 blocks 3 and 4, so the helmet drops to 2 on joining, and no message is sent
        // for this.
        Player bob = join("bob", "world", item(Material.DIAMOND_HELMET, PROTECTION, 4));
        assertEquals(2, level(bob.getInventory().getItem(0), PROTECTION));
        assertTrue(bob.messages.isEmpty());

        // Players joining the world named Lobby keep their levels.
        Player carol = join("carol", "Lobby", item(Material.DIAMOND_HELMET, PROTECTION, 4));
        assertEquals(4, level(carol.getInventory().getItem(0), PROTECTION));
    }

    @Test
    void pickedUpStackIsLowered() {
        restrict(SHARPNESS, 3);
        ItemStack sword = item(Material.DIAMOND_SWORD, SHARPNESS, 4);
        // The picked-up stack itself is changed; a stored enchantment on a book is lowered in the
        // same way.
        call(new EntityPickupItemEvent(admin, new Item(sword)));
        assertEquals(2, level(sword, SHARPNESS));

        ItemStack book = item(Material.ENCHANTED_BOOK, SHARPNESS, 5);
        call(new EntityPickupItemEvent(admin, new Item(book)));
        assertEquals(2, ((EnchantmentStorageMeta) book.getItemMeta()).getStoredEnchantLevel(SHARPNESS));
    }

    @Test
    void clickedStackIsLowered() {
        restrict(SHARPNESS, 3);
        // With no menu open, slot 5 refers to the admin's own inventory.
        admin.closeInventory();
        admin.getInventory().setItem(5, item(Material.DIAMOND_SWORD, SHARPNESS, 5));
        click(admin, 5, ClickType.LEFT);
        assertEquals(2, level(admin.getInventory().getItem(5), SHARPNESS));
    }

    @Test
    void rightClickLowersArmourOnly() {
        restrict(PROTECTION, 3);
        restrict(SHARPNESS, 3);
        ItemStack boots = item(Material.DIAMOND_BOOTS, PROTECTION, 4);
        call(new PlayerInteractEvent(admin, Action.RIGHT_CLICK_AIR, boots));
        assertEquals(2, level(boots, PROTECTION));

        ItemStack sword = item(Material.DIAMOND_SWORD, SHARPNESS, 5);
        // Right-clicking with a weapon leaves it alone; only armour is lowered on use.
        call(new PlayerInteractEvent(admin, Action.RIGHT_CLICK_BLOCK, sword));
        assertEquals(5, level(sword, SHARPNESS));
    }
}
