// Stand-in for Bukkit's API: what a block holds beyond its type.
package org.bukkit.block;

public interface BlockState {
}
