// Stand-in for Bukkit's API: anything that lives in the world.
package org.bukkit.entity;

public interface Entity {
}
