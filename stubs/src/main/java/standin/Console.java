// Stand-in for a Minecraft server, the host's part beside the Bukkit API: enables the plugin jars
// named on the command line, then plays players' actions read from standard input, one a line.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.enchantments.EnchantmentOffer;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.enchantment.PrepareItemEnchantEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.JavaPluginLoader;

public final class Console {
    private static final List<JavaPlugin> plugins = new ArrayList<>();
    private static final CommandSender console = message -> System.out.println("[console] " + ChatColor.stripColor(message));

    private Console() {
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%n");
        for (String jar : args) {
            ClassLoader loader = new URLClassLoader(new URL[] {new File(jar).toURI().toURL()}, Console.class.getClassLoader());
            plugins.add(JavaPluginLoader.enable(loader, new File("plugins")));
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (line.isEmpty()) continue;
            try {
                play(line.split(" ", -1));
            } catch (IllegalArgumentException e) {
                System.out.println(e.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace(System.out);
            }
        }
    }

    private static void play(String[] words) {
        switch (words[0]) {
            case "join" -> Bukkit.join(new ConsolePlayer(words[1], Bukkit.world(words.length > 2 ? words[2] : "world")));
            case "give" -> {
                Player player = player(words[1]);
                player.getInventory().setItem(player.getInventory().firstEmpty(), stack(words));
            }
            case "command" -> {
                CommandSender sender = words[1].equals("console") ? console : player(words[1]);
                // Bukkit dispatches through its command map, where the aliases in plugin.yml also
                // resolve. Here only the exact label is looked up, and the first enabled plugin
                // that declares it gets the command.
                command(words[2]).execute(sender, words[2], Arrays.copyOfRange(words, 3, words.length));
            }
            case "tab" -> System.out.println(command(words[2]).tabComplete(player(words[1]), words[2], Arrays.copyOfRange(words, 3, words.length)));
            case "click" -> {
                ClickType click = words.length > 3 ? ClickType.valueOf(words[3].toUpperCase()) : ClickType.LEFT;
                InventoryClickEvent event = new InventoryClickEvent(player(words[1]).getOpenInventory(), Integer.parseInt(words[2]), click);
                Bukkit.getPluginManager().callEvent(event);
                if (event.isCancelled()) System.out.println("click cancelled");
            }
            case "enchant" -> {
                // Bukkit always gives enchanting handlers three offer slots. Here the array holds
                // one offer per enchantment and level pair on the line, so "enchant alice
                // sharpness 3 unbreaking 2" gives (6 - 2) / 2 = 2 offers, and a trailing unpaired
                // word is dropped by the division.
                EnchantmentOffer[] offers = new EnchantmentOffer[(words.length - 2) / 2];
                for (int i = 0; i < offers.length; i++) {
                    offers[i] = new EnchantmentOffer(enchantment(words[2 + 2 * i]), Integer.parseInt(words[3 + 2 * i]), i + 1);
                }
                Bukkit.getPluginManager().callEvent(new PrepareItemEnchantEvent(player(words[1]).getInventory().getItemInMainHand(), offers));
                List<String> shown = new ArrayList<>();
                for (EnchantmentOffer offer : offers) {
                    shown.add(offer == null ? "none" : offer.getEnchantment().getKey().getKey() + " " + offer.getEnchantmentLevel() + " (cost " + offer.getCost() + ")");
                }
                System.out.println("offers: " + String.join(", ", shown));
            }
            case "pickup" -> {
                Player player = player(words[1]);
                ItemStack stack = stack(words);
                // In Bukkit a handler can cancel this event to leave the item on the ground. This
                // event has no cancel flag, so the stack is always put into the first empty slot
                // after every handler has run.
                Bukkit.getPluginManager().callEvent(new EntityPickupItemEvent(player, new Item(stack)));
                player.getInventory().setItem(player.getInventory().firstEmpty(), stack);
            }
            case "use" -> {
                Player player = player(words[1]);
                Bukkit.getPluginManager().callEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR, player.getInventory().getItem(0)));
            }
            case "inventory" -> print(player(words[1]).getInventory());
            default -> throw new IllegalArgumentException("unknown action: " + words[0]);
        }
    }

    private static Player player(String name) {
        Player player = Bukkit.getPlayerExact(name);
        if (player == null) throw new IllegalArgumentException("unknown player: " + name);
        return player;
    }

    private static PluginCommand command(String label) {
        for (JavaPlugin plugin : plugins) {
            PluginCommand command = plugin.getCommand(label);
            if (command != null) return command;
        }
        throw new IllegalArgumentException("unknown command: " + label);
    }

    private static Enchantment enchantment(String key) {
        Enchantment enchantment = Enchantment.getByKey(NamespacedKey.minecraft(key.toLowerCase()));
        if (enchantment == null) throw new IllegalArgumentException("unknown enchantment: " + key);
        return enchantment;
    }

    /**
     * The stack that words[2] names with the enchantment and level pairs after it: stored ones on an
     * enchanted book.
     */
    private static ItemStack stack(String[] words) {
        Material type;
        try {
            type = Material.valueOf(words[2].toUpperCase());
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("unknown material: " + words[2]);
        }
        ItemStack stack = new ItemStack(type);
        ItemMeta meta = stack.getItemMeta();
        for (int i = 3; i + 1 < words.length; i += 2) {
            Enchantment enchantment = enchantment(words[i]);
            int level = Integer.parseInt(words[i + 1]);
            if (meta instanceof EnchantmentStorageMeta book) book.addStoredEnchant(enchantment, level, true);
            else meta.addEnchant(enchantment, level, true);
        }
        stack.setItemMeta(meta);
        return stack;
    }

    private static void print(Inventory inventory) {
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item == null) continue;
            StringBuilder line = new StringBuilder("  " + slot + ": " + item.getType());
            ItemMeta meta = item.getItemMeta();
            if (meta != null && meta.hasDisplayName()) line.append(" \"").append(ChatColor.stripColor(meta.getDisplayName())).append('"');
            if (meta != null) appendEnchants(line, "", meta.getEnchants());
            if (meta instanceof EnchantmentStorageMeta book) appendEnchants(line, "stored ", book.getStoredEnchants());
            if (meta != null && meta.getLore() != null) line.append(" | ").append(ChatColor.stripColor(String.join(" / ", meta.getLore())));
            System.out.println(line);
        }
    }

    private static void appendEnchants(StringBuilder line, String kind, Map<Enchantment, Integer> enchants) {
        enchants.forEach((enchantment, level) -> line.append(' ').append(kind).append(enchantment.getKey().getKey()).append(' ').append(level));
    }

    /**
     * A player whose messages and menus are printed.
     */
    private static final class ConsolePlayer extends Player {

        ConsolePlayer(String name, World world) {
            super(name, world);
        }

        @Override
        public void sendMessage(String message) {
            super.sendMessage(message);
            System.out.println("[" + getName() + "] " + ChatColor.stripColor(message));
        }

        @Override
        public InventoryView openInventory(Inventory menu) {
            InventoryView view = super.openInventory(menu);
            System.out.println(getName() + " opens the menu \"" + ChatColor.stripColor(view.getTitle()) + "\":");
            print(menu);
            return view;
        }

        @Override
        public void closeInventory() {
            super.closeInventory();
            System.out.println(getName() + " closes the menu");
        }
    }
}
