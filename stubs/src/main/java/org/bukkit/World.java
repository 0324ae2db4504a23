// Stand-in for Bukkit's API: the server's world, which prints the effects played in it.
package org.bukkit;

public class World {
    private final String name;

    public World(String name) {
        this.name = name;
    }

    /**
     * Only prints; Bukkit's plays the effect to nearby players.
     */
    public void playEffect(Location location, Effect effect, int data) {
        System.out.println("[" + name + "] effect " + effect + " (data " + data + ")");
    }
}
