// Stand-in for the Bukkit API of a Minecraft server: an online player with an inventory and an open menu.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

public class Player implements CommandSender {
    private final String name;
    private final World world;
    private final PlayerInventory inventory = new PlayerInventory();
    private InventoryView openView;

    /**
     * Host side: every message the player got, oldest first.
     */
    public final List<String> messages = new ArrayList<>();

    public Player(String name, World world) {
        this.name = name;
        this.world = world;
    }

    public String getName() {
        return name;
    }

    public World getWorld() {
        return world;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
    }

    public InventoryView openInventory(Inventory menu) {
        openView = new InventoryView(this, menu);
        return openView;
    }

    public void closeInventory() {
        openView = null;
    }

    /**
     * The open menu, or the view of the player's own inventory when none is open.
     */
    public InventoryView getOpenInventory() {
        return openView != null ? openView : new InventoryView(this, inventory);
    }
}
