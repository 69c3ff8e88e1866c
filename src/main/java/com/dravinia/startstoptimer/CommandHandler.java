/*
 * Turns the plugin's five slash commands into calls on the shared TimerManager and reports each
 * outcome to the sender in Dutch chat messages. onCommand picks a handler by the command's
 * lowercased registered name. Create parses and validates a name, a duration in seconds and a
 * pipe-separated start/stop pair before storing it. Run and delete first check that the timer
 * exists, list prints each timer with its active state, and reload rereads the config file and
 * rebuilds the timer map. onTabComplete uses the same name switch to offer placeholder hints or
 * matching timer keys.
 */
package com.dravinia.startstoptimer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * One instance serves as both executor and tab completer for every command, so both methods branch
 * on the command's registered name rather than on the label or alias the sender typed.
 */
public class CommandHandler implements CommandExecutor, TabCompleter {
    private final StartStopTimer plugin;
    private final TimerManager timerManager;

    /**
     * Every handler reads and changes this manager's state directly, so it should be the same
     * manager the plugin loads and saves.
     */
    public CommandHandler(StartStopTimer plugin, TimerManager timerManager) {
        this.plugin = plugin;
        this.timerManager = timerManager;
    }

    /**
     * Must run after the manager is built; each of the five command names gets this object as both
     * executor and completer.
     */
    public void registerCommands() {
        plugin.getCommand("startstopcreate").setExecutor(this);
        plugin.getCommand("startstopcreate").setTabCompleter(this);
        plugin.getCommand("startstoprun").setExecutor(this);
        plugin.getCommand("startstoprun").setTabCompleter(this);
        plugin.getCommand("startstoplist").setExecutor(this);
        plugin.getCommand("startstoplist").setTabCompleter(this);
        plugin.getCommand("startstopdelete").setExecutor(this);
        plugin.getCommand("startstopdelete").setTabCompleter(this);
        plugin.getCommand("startstopreload").setExecutor(this);
        plugin.getCommand("startstopreload").setTabCompleter(this);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Switching on getName rather than on the label means aliases reach the same case.
        String cmdName = command.getName().toLowerCase();

        switch (cmdName) {
            case "startstopcreate":
                return handleCreate(sender, args);
            case "startstoprun":
                return handleRun(sender, args);
            case "startstoplist":
                return handleList(sender);
            case "startstopdelete":
                return handleDelete(sender, args);
            case "startstopreload":
                return handleReload(sender);
        }

        // Reached only for a name outside the switch; returning false lets Bukkit show the
        // command's usage text, while each handler returns true even on bad input because it
        // prints its own error.
        return false;
    }

    private boolean handleCreate(CommandSender sender, String[] args) {
        // Three arguments is the minimum because the name, the seconds and at least one word of
        // the command part are needed; the pipe itself is checked further down.
        if (args.length < 3) {
            sender.sendMessage(ChatColor.RED + "Gebruik: /startstopcreate <naam> <seconden> <start command> | <stop command>");
            return true;
        }

        String name = args[0];

        // Valideer timer naam (alleen letters, cijfers en underscores)
        if (!name.matches("^[a-zA-Z0-9_]+$")) {
            sender.sendMessage(ChatColor.RED + "Timer naam mag alleen letters, cijfers en underscores bevatten!");
            return true;
        }

        // Parse duration
        int duration;
        try {
            duration = Integer.parseInt(args[1]);
            // The upper bound is 24 hours in seconds; zero and negatives are refused, and a number
            // beyond int range fails parsing and lands in the catch.
            if (duration <= 0 || duration > 86400) { // Max 24 uur
                sender.sendMessage(ChatColor.RED + "Seconden moet tussen 1 en 86400 (24 uur) liggen!");
                return true;
            }
        } catch (NumberFormatException e) {
            sender.sendMessage(ChatColor.RED + "Ongeldig aantal seconden!");
            return true;
        }

        // Voeg alle args samen na de duration
        String commandPart = String.join(" ", Arrays.copyOfRange(args, 2, args.length));

        if (!commandPart.contains("|")) {
            sender.sendMessage(ChatColor.RED + "Je moet start en stop commando's scheiden met |");
            sender.sendMessage(ChatColor.RED + "Voorbeeld: say Start | say Stop");
            return true;
        }

        // The limit of 2 splits only at the first pipe, so "a | b | c" gives start "a" and stop "b
        // | c"; the contains check above guarantees there are two parts.
        String[] commands = commandPart.split("\\|", 2);
        String startCommand = commands[0].trim();
        String stopCommand = commands[1].trim();

        // A pipe at either end, as in "say hi |", leaves one side empty after trimming.
        if (startCommand.isEmpty() || stopCommand.isEmpty()) {
            sender.sendMessage(ChatColor.RED + "Start en stop commando's mogen niet leeg zijn!");
            return true;
        }

        // Verwijder eventuele leading slashes
        if (startCommand.startsWith("/")) startCommand = startCommand.substring(1);
        // Only one leading slash is removed; the commands are dispatched without it and shown
        // below with one added back.
        if (stopCommand.startsWith("/")) stopCommand = stopCommand.substring(1);

        // createTimer compares names case-insensitively, so "Door" is refused when "door" already
        // exists.
        if (timerManager.createTimer(name, duration, startCommand, stopCommand)) {
            sender.sendMessage(ChatColor.GREEN + "Timer '" + name + "' is aangemaakt!");
            sender.sendMessage(ChatColor.GRAY + "  Duur: " + duration + " seconden");
            sender.sendMessage(ChatColor.GRAY + "  Start: /" + startCommand);
            sender.sendMessage(ChatColor.GRAY + "  Stop: /" + stopCommand);
        } else {
            sender.sendMessage(ChatColor.RED + "Er bestaat al een timer met de naam '" + name + "'!");
        }

        return true;
    }

    private boolean handleRun(CommandSender sender, String[] args) {
        if (args.length < 1) {
            sender.sendMessage(ChatColor.RED + "Gebruik: /startstoprun <naam>");
            return true;
        }

        String name = args[0];
        // A null player makes the manager substitute "Console" for {player}, which covers the
        // console and any other non-player sender.
        Player player = sender instanceof Player ? (Player) sender : null;

        if (timerManager.getTimer(name) == null) {
            sender.sendMessage(ChatColor.RED + "Timer '" + name + "' bestaat niet!");
            return true;
        }

        // These two checks repeat those in startTimer so the sender gets a specific message; the
        // failure branch below is reached only if the state changes in between.
        if (timerManager.isTimerRunning(name)) {
            sender.sendMessage(ChatColor.RED + "Timer '" + name + "' is al bezig!");
            return true;
        }

        if (timerManager.startTimer(name, player)) {
            TimerManager.Timer timer = timerManager.getTimer(name);
            sender.sendMessage(ChatColor.GREEN + "Timer '" + name + "' is gestart!");
            // At this point the stop command is only scheduled; the start command itself runs on
            // the next server tick.
            sender.sendMessage(ChatColor.GRAY + "  Stop commando wordt uitgevoerd over " + timer.getDuration() + " seconden.");
        } else {
            sender.sendMessage(ChatColor.RED + "Kon timer '" + name + "' niet starten!");
        }

        return true;
    }

    private boolean handleList(CommandSender sender) {
        // getTimers returns a copy, so iterating it cannot clash with timers created or deleted
        // meanwhile.
        Map<String, TimerManager.Timer> timers = timerManager.getTimers();

        if (timers.isEmpty()) {
            sender.sendMessage(ChatColor.YELLOW + "Er zijn geen timers aangemaakt.");
            return true;
        }

        sender.sendMessage(ChatColor.GOLD + "=== Alle Timers (" + timers.size() + ") ===");

        for (TimerManager.Timer timer : timers.values()) {
            // Active tasks are keyed by lowercased name, so the display name is lowercased before
            // the lookup.
            String status = timerManager.isTimerRunning(timer.getName().toLowerCase())
                ? ChatColor.GREEN + "[ACTIEF]"
                : ChatColor.GRAY + "[IDLE]";

            sender.sendMessage(ChatColor.YELLOW + "- " + timer.getName() + " " + status);
            sender.sendMessage(ChatColor.GRAY + "  Duur: " + timer.getDuration() + "s");
        }

        return true;
    }

    private boolean handleDelete(CommandSender sender, String[] args) {
        if (args.length < 1) {
            sender.sendMessage(ChatColor.RED + "Gebruik: /startstopdelete <naam>");
            return true;
        }

        String name = args[0];

        if (timerManager.getTimer(name) == null) {
            sender.sendMessage(ChatColor.RED + "Timer '" + name + "' bestaat niet!");
            return true;
        }

        // Deleting also cancels a pending stop, so a running timer's stop command never fires
        // after this.
        if (timerManager.deleteTimer(name)) {
            sender.sendMessage(ChatColor.GREEN + "Timer '" + name + "' is verwijderd!");
        } else {
            sender.sendMessage(ChatColor.RED + "Kon timer '" + name + "' niet verwijderen!");
        }

        return true;
    }

    private boolean handleReload(CommandSender sender) {
        try {
            // The file must be reread first, because loadTimers reads the in-memory config rather
            // than the file on disk.
            plugin.reloadConfig();
            timerManager.loadTimers();
            sender.sendMessage(ChatColor.GREEN + "StartStopTimer configuratie is herladen!");
        } catch (Exception e) {
            // Any exception from reading or parsing is reported to the sender and logged, and the
            // command still counts as handled.
            sender.sendMessage(ChatColor.RED + "Fout bij het herladen van de configuratie: " + e.getMessage());
            plugin.getLogger().warning("Fout bij herladen configuratie: " + e.getMessage());
        }

        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        String cmdName = command.getName().toLowerCase();
        // An empty list tells the client there are no suggestions; for list and reload it stays
        // empty.
        List<String> completions = new ArrayList<>();

        switch (cmdName) {
            case "startstopcreate":
                // args.length counts the argument being typed, so 1 means the name slot; the
                // angle-bracket entries are hints shown as suggestions, not valid input.
                if (args.length == 1) {
                    completions.add("<naam>");
                } else if (args.length == 2) {
                    completions.add("<seconden>");
                    completions.add("60");
                    completions.add("300");
                    completions.add("600");
                } else if (args.length == 3) {
                    // Only the third slot gets this hint; from the fourth word on nothing is
                    // suggested.
                    completions.add("<start command> | <stop command>");
                }
                break;

            case "startstoprun":
            case "startstopdelete":
                if (args.length == 1) {
                    String input = args[0].toLowerCase();
                    // Suggestions are the map keys, which are lowercase, filtered by a
                    // case-insensitive prefix; typing "Do" offers "door".
                    completions = timerManager.getTimerNames().stream()
                        .filter(name -> name.toLowerCase().startsWith(input))
                        .collect(Collectors.toList());
                }
                break;

            case "startstoplist":
            case "startstopreload":
                // Deze commando's hebben geen tab completion nodig
                break;
        }

        return completions;
    }
}
