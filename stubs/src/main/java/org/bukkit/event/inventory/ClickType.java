// Stand-in for the Bukkit API of a Minecraft server: which mouse button clicked a slot.
package org.bukkit.event.inventory;

public enum ClickType {
    LEFT, RIGHT;

    public boolean isRightClick() {
        return this == RIGHT;
    }
}
