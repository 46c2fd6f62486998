// Stand-in for the Bukkit API of a Minecraft server: a player's 36 slots, the first of them held in the main hand.
package org.bukkit.inventory;

import org.bukkit.Material;

public class PlayerInventory extends Inventory {

    public PlayerInventory() {
        super(36, "Crafting");
    }

    /**
     * The held stack itself, or an AIR stack when the hand is empty.
     */
    public ItemStack getItemInMainHand() {
        ItemStack held = getItem(0);
        return held != null ? held : new ItemStack(Material.AIR);
    }
}
