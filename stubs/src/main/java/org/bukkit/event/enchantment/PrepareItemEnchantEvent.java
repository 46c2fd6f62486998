// Stand-in for the Bukkit API of a Minecraft server: the enchanting table is about to show its offers.
package org.bukkit.event.enchantment;

import org.bukkit.enchantments.EnchantmentOffer;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

public class PrepareItemEnchantEvent extends Event {
    private final ItemStack item;
    private final EnchantmentOffer[] offers;

    public PrepareItemEnchantEvent(ItemStack item, EnchantmentOffer[] offers) {
        this.item = item;
        this.offers = offers;
    }

    public ItemStack getItem() {
        return item;
    }

    /**
     * The table's own array: what a listener writes into it is what the table shows.
     */
    public EnchantmentOffer[] getOffers() {
        return offers;
    }
}
