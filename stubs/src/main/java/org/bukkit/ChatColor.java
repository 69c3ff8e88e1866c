// Stand-in for the Bukkit API: the colours that the plugin uses.
package org.bukkit;

public enum ChatColor {
    RED('c'), GREEN('a'), GRAY('7'), YELLOW('e'), GOLD('6');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
