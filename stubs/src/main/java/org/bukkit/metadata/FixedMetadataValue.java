// Stand-in for Bukkit's API: a value that a plug-in attaches to a player.
package org.bukkit.metadata;

import org.bukkit.plugin.java.JavaPlugin;

public class FixedMetadataValue {
    private final Object value;

    public FixedMetadataValue(JavaPlugin plugin, Object value) {
        // Plugin ignored here; Bukkit keeps it.
        this.value = value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
