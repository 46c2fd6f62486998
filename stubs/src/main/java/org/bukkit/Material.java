// Stand-in for the Bukkit API of a Minecraft server: the item types the plugin uses, and a few to try it with.
package org.bukkit;

public enum Material {
    AIR, BARRIER, ENCHANTED_BOOK, BLACK_STAINED_GLASS_PANE, GRAY_STAINED_GLASS_PANE,
    DIAMOND_SWORD, DIAMOND_PICKAXE, DIAMOND_HELMET, DIAMOND_CHESTPLATE, DIAMOND_LEGGINGS, DIAMOND_BOOTS
}
