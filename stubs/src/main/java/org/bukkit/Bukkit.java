// Stand-in for Bukkit's API: the static way to the one server that runs.
package org.bukkit;

public final class Bukkit {
    /**
     * Made here on class load, where Bukkit's is handed in through setServer.
     */
    private static final Server server = new Server();

    private Bukkit() {
    }

    public static Server getServer() {
        return server;
    }
}
