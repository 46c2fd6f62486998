// Stand-in for the Bukkit API of a Minecraft server: the chat colours the plugin uses.
package org.bukkit;

public enum ChatColor {
    GOLD('6'), GRAY('7'), GREEN('a'), RED('c'), LIGHT_PURPLE('d'), YELLOW('e');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    /**
     * Removes every colour code ('§' and the character after it).
     */
    public static String stripColor(String input) {
        return input == null ? null : input.replaceAll("§.", "");
    }

    @Override
    public String toString() {
        return "§" + code;
    }
}
