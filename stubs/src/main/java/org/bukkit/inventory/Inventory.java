// Stand-in for the Bukkit API of a Minecraft server: a row of slots, each a stack or null when empty.
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.Iterator;

public class Inventory implements Iterable<ItemStack> {
    private final ItemStack[] slots;
    final String title;

    /**
     * Host side: a menu shown under the given title; Bukkit.createInventory makes one.
     */
    public Inventory(int size, String title) {
        slots = new ItemStack[size];
        this.title = title;
    }

    public int getSize() {
        return slots.length;
    }

    public ItemStack getItem(int index) {
        return slots[index];
    }

    public void setItem(int index, ItemStack item) {
        slots[index] = item;
    }

    /**
     * The first empty slot, or -1 when the inventory is full.
     */
    public int firstEmpty() {
        return Arrays.asList(slots).indexOf(null);
    }

    @Override
    public Iterator<ItemStack> iterator() {
        return Arrays.asList(slots).iterator();
    }
}
