// Stand-in for Bukkit's API: the order in which handlers are called, the first first.
package org.bukkit.event;

public enum EventPriority {
    /**
     * Bukkit's also has LOWEST, HIGH, HIGHEST and MONITOR.
     */
    LOW, NORMAL
}
