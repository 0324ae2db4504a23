// Stand-in for Bukkit's API: the colours that the plug-in's messages use, as Minecraft's § codes.
package org.bukkit;

public enum ChatColor {
    GOLD('6'), GREEN('a'), LIGHT_PURPLE('d'), RED('c'), WHITE('f');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
