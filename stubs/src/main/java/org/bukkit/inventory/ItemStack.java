// Stand-in for Bukkit's API: an amount of one material, in a slot or in config.yml.
package org.bukkit.inventory;

import org.bukkit.Material;

public class ItemStack {
    private final Material type;
    private final int amount;

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    /** "QUARTZ x5": how the console and config.yml show the stack. */
    @Override
    public String toString() {
        return type + " x" + amount;
    }
}
