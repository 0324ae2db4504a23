// Stand-in for Bukkit's API: the four lines of a placed sign, empty ones "".
package org.bukkit.block;

public class Sign implements BlockState {
    private final String[] lines;

    public Sign(String[] lines) {
        this.lines = lines;
    }

    public String getLine(int index) {
        return lines[index];
    }
}
