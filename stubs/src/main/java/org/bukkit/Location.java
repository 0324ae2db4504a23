// Stand-in for Bukkit's API: where an entity is; the stand-in server only knows the world.
package org.bukkit;

public class Location {
    private final World world;

    /**
     * Bukkit's Location also holds x, y, z, yaw and pitch.
     */
    public Location(World world) {
        this.world = world;
    }

    public World getWorld() {
        return world;
    }
}
