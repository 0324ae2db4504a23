// Stand-in for Bukkit's API: the visual effects that a world can play.
package org.bukkit;

public enum Effect {
    SMOKE
}
