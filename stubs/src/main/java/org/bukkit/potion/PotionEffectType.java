// Stand-in for Bukkit's API: the kinds of potion effect.
package org.bukkit.potion;

/**
 * Bukkit's type is not an enum.
 */
public enum PotionEffectType {
    SLOW
}
