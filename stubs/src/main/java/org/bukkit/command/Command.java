// Stand-in for Bukkit's API: a command of a plug-in, under its plugin.yml name.
package org.bukkit.command;

public class Command {
    private final String name;

    public Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
