// Stand-in for Bukkit's API: the materials that the plug-in names, and AIR, what an empty hand holds.
package org.bukkit;

public enum Material {
    AIR, QUARTZ, SIGN, SIGN_POST, WALL_SIGN
}
