// Stand-in for Bukkit's API: a player's 36 slots (slot 0 is the one held) and 4 armour slots.
package org.bukkit.inventory;

import java.util.Arrays;

public class PlayerInventory {
    private ItemStack[] contents = new ItemStack[36];
    private ItemStack[] armour = new ItemStack[4];

    public ItemStack[] getContents() {
        return contents.clone();
    }

    public ItemStack[] getArmorContents() {
        return armour.clone();
    }

    public void setContents(ItemStack[] items) {
        // Longer arrays are cut to 36; Bukkit throws IllegalArgumentException instead.
        contents = Arrays.copyOf(items, 36);
    }

    public void setArmorContents(ItemStack[] items) {
        armour = Arrays.copyOf(items, 4);
    }

    public void clear() {
        contents = new ItemStack[36];
        armour = new ItemStack[4];
    }
}
