// Stand-in for the Bukkit API: the one server that the stand-in runs.
package org.bukkit;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    static final Map<String, PluginCommand> commands = new HashMap<>();
    static BukkitScheduler scheduler = new BukkitScheduler();
    private static final Logger GAME = Logger.getLogger("StandInServer");
    private static final CommandSender CONSOLE = message -> System.out.println(message.replaceAll("\u00a7.", ""));

    private Bukkit() {
    }

    public static BukkitScheduler getScheduler() {
        return scheduler;
    }

    public static CommandSender getConsoleSender() {
        return CONSOLE;
    }

    // A plugin's command runs through its PluginCommand; the game is not rebuilt, so its own
    // commands are only logged.
    public static void dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split(" +");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) {
            GAME.info(commandLine);
            return;
        }
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }
}
