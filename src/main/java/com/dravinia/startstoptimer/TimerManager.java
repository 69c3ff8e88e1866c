/*
 * Holds the named timers and their pending stop tasks, and persists the timers under the config's
 * "timers" section. Both maps are keyed by the lowercased name, which makes every lookup
 * case-insensitive while Timer keeps the name as typed. Starting a timer dispatches its start
 * command as the console on the next tick. It also schedules a task that, after the duration,
 * dispatches the stop command and removes itself from the active map, and membership in that map
 * is what "running" means. Create and delete save to disk at once, and loadTimers replaces the map
 * from the config.
 */
package com.dravinia.startstoptimer;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class TimerManager {
    private final StartStopTimer plugin;
    private final Map<String, Timer> timers;
    /**
     * Maps a lowercased name to its scheduled stop task; an entry exists from startTimer until the
     * stop runs, is run early on disable, or the timer is deleted.
     */
    private final Map<String, BukkitRunnable> activeTasks;

    public TimerManager(StartStopTimer plugin) {
        this.plugin = plugin;
        this.timers = new ConcurrentHashMap<>();
        this.activeTasks = new ConcurrentHashMap<>();
    }

    public boolean createTimer(String name, int duration, String startCommand, String stopCommand) {
        if (timers.containsKey(name.toLowerCase())) {
            return false; // Timer bestaat al
        }

        Timer timer = new Timer(name, duration, startCommand, stopCommand);
        // saveTimers follows every change so that the file on disk matches the map.
        timers.put(name.toLowerCase(), timer);
        saveTimers();
        return true;
    }

    public boolean deleteTimer(String name) {
        String key = name.toLowerCase();

        if (!timers.containsKey(key)) {
            return false;
        }

        // Annuleer actieve taak als die bestaat
        if (activeTasks.containsKey(key)) {
            // Cancelling before removal keeps the stop command from firing for a timer that no
            // longer exists.
            activeTasks.get(key).cancel();
            activeTasks.remove(key);
        }

        timers.remove(key);
        saveTimers();
        return true;
    }

    public boolean startTimer(String name, Player player) {
        String key = name.toLowerCase();

        if (!timers.containsKey(key)) {
            return false;
        }

        if (activeTasks.containsKey(key)) {
            return false; // Timer is al bezig
        }

        Timer timer = timers.get(key);

        // Voer start commando uit ({player} wordt de speler of "Console")
        String playerName = player != null ? player.getName() : "Console";
        // The {player} placeholder is filled once here, and the stop command reuses the same name
        // when it fires.
        String startCmd = timer.getStartCommand().replace("{player}", playerName);
        // runTask defers the start command to the next main-thread tick.
        Bukkit.getScheduler().runTask(plugin, () -> {
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), startCmd);
        });

        // Start timer voor stop commando
        long delayTicks = timer.getDuration() * 20L; // Omreken naar ticks
        // The delay is in ticks at 20 per second, so a 300-second timer waits 6000 ticks.
        BukkitRunnable task = new BukkitRunnable() {
            @Override
            public void run() {
                // Voer stop commando uit (met placeholder)
                String stopCmd = timer.getStopCommand().replace("{player}", playerName);
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), stopCmd);
                // Removing its own entry after dispatch is what lets the same timer be started
                // again.
                activeTasks.remove(key);
            }
        };
        task.runTaskLater(plugin, delayTicks);

        // Recording the task makes isTimerRunning true and blocks a second start until the stop
        // fires.
        activeTasks.put(key, task);
        return true;
    }

    public void runPendingStops() {
        // Wachtende stop commando's nu uitvoeren, anders blijft het effect van de start hangen
        for (BukkitRunnable task : activeTasks.values()) {
            // cancel keeps the scheduler from running the task later, and run then dispatches the
            // stop at once and removes the entry, which the concurrent map allows during this
            // loop.
            task.cancel();
            task.run();
        }
    }

    public boolean isTimerRunning(String name) {
        return activeTasks.containsKey(name.toLowerCase());
    }

    public Timer getTimer(String name) {
        return timers.get(name.toLowerCase());
    }

    public Set<String> getTimerNames() {
        // Returns the live key view, so the names are lowercase and reflect later changes.
        return timers.keySet();
    }

    public Map<String, Timer> getTimers() {
        // A copy, so callers can iterate without seeing or affecting later changes.
        return new HashMap<>(timers);
    }

    public void loadTimers() {
        // Clearing first drops timers removed from the file; activeTasks is left as is, so a
        // running stop still fires after a reload.
        timers.clear();
        ConfigurationSection timersSection = plugin.getConfig().getConfigurationSection("timers");

        if (timersSection == null) {
            return;
        }

        for (String key : timersSection.getKeys(false)) {
            ConfigurationSection timerSection = timersSection.getConfigurationSection(key);
            if (timerSection == null) continue;

            // The stored name defaults to the section key, and the duration to 60 seconds.
            String name = timerSection.getString("name", key);
            int duration = timerSection.getInt("duration", 60);
            String startCommand = timerSection.getString("startCommand", "");
            String stopCommand = timerSection.getString("stopCommand", "");

            // Entries missing either command are skipped rather than loaded.
            if (!startCommand.isEmpty() && !stopCommand.isEmpty()) {
                Timer timer = new Timer(name, duration, startCommand, stopCommand);
                timers.put(key.toLowerCase(), timer);
            }
        }

        plugin.getLogger().info("Loaded " + timers.size() + " timers from config.");
    }

    public void saveTimers() {
        // Setting the section to null drops deleted timers before the current ones are written
        // under their lowercase keys.
        plugin.getConfig().set("timers", null); // Wis oude timers

        for (Map.Entry<String, Timer> entry : timers.entrySet()) {
            Timer timer = entry.getValue();
            String path = "timers." + entry.getKey();

            plugin.getConfig().set(path + ".name", timer.getName());
            plugin.getConfig().set(path + ".duration", timer.getDuration());
            plugin.getConfig().set(path + ".startCommand", timer.getStartCommand());
            plugin.getConfig().set(path + ".stopCommand", timer.getStopCommand());
        }

        // saveConfig writes the in-memory config to the plugin's config file.
        plugin.saveConfig();
    }

    /**
     * Immutable timer definition; the duration is in seconds, and commands made through the create
     * command are stored without a leading slash.
     */
    public static class Timer {
        private final String name;
        private final int duration; // in seconden
        private final String startCommand;
        private final String stopCommand;

        public Timer(String name, int duration, String startCommand, String stopCommand) {
            this.name = name;
            this.duration = duration;
            this.startCommand = startCommand;
            this.stopCommand = stopCommand;
        }

        public String getName() {
            return name;
        }

        public int getDuration() {
            return duration;
        }

        public String getStartCommand() {
            return startCommand;
        }

        public String getStopCommand() {
            return stopCommand;
        }
    }
}
