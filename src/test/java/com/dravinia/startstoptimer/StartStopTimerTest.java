package com.dravinia.startstoptimer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.StandInServer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.yaml.snakeyaml.Yaml;

// Loads the plugin as the stand-in server does and types its commands.
class StartStopTimerTest {
    // The stand-in logs each game command that the plugin dispatches here.
    static final Logger GAME = Logger.getLogger("StandInServer");

    /**
     * A new folder for each test, so a config.yml written by one test is never read by another.
     */
    @TempDir
    Path dir;
    final List<String> replies = new ArrayList<>();
    final List<String> fired = new ArrayList<>();
    /**
     * Records each message in arrival order, which is the order the scheduler ran the plugin's
     * dispatches.
     */
    final Handler recorder = new Handler() {
        @Override
        public void publish(LogRecord record) {
            fired.add(record.getMessage());
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };
    JavaPlugin plugin;

    @BeforeEach
    void enable() throws Exception {
        // Attached before loading, so commands dispatched during onEnable are recorded too.
        GAME.addHandler(recorder);
        // load replaces the scheduler and clears the command table, so no task or executor from an
        // earlier test survives.
        plugin = StandInServer.load(getClass().getClassLoader(), dir.toFile());
    }

    @AfterEach
    void stopRecording() {
        // The logger is static and shared by every test instance, so without removal each finished
        // test's handler would stay attached.
        GAME.removeHandler(recorder);
    }

    /**
     * Replies are cleared first, so the result holds only what this one line produced, joined by
     * newlines; this sender is not a Player, so the plugin names it Console.
     */
    String type(String line) {
        replies.clear();
        Bukkit.dispatchCommand(replies::add, line);
        return String.join("\n", replies);
    }

    /**
     * At 20 ticks a second, a duration of n seconds takes 20·n ticks here.
     */
    void ticks(int count) {
        for (int i = 0; i < count; i++) Bukkit.getScheduler().tick();
    }

    Path configFile() {
        return dir.resolve("plugins/StartStopTimer/config.yml");
    }

    List<String> complete(String command, String... args) {
        // The command name is passed as the alias; args holds the words typed so far, the last one
        // possibly empty.
        return plugin.getCommand(command).tabComplete(replies::add, command, args);
    }

    @Test
    void enableWritesConfigAndTimersSurviveRestart() throws Exception {
        assertTrue(Files.exists(configFile()));
        type("startstopcreate Keep 5 a | b");
        // Disabling and loading again in the same folder shows that timers are read back from
        // config.yml.
        plugin.onDisable();
        plugin = StandInServer.load(getClass().getClassLoader(), dir.toFile());
        assertTrue(type("startstoplist").contains("- Keep"));
    }

    @Test
    void createStoresTimerUnderLowerCasedKey() throws Exception {
        assertTrue(type("startstopcreate MyTimer 5 /say a | /say b | c")
            .startsWith(ChatColor.GREEN + "Timer 'MyTimer' is aangemaakt!"));
        Map<String, Map<String, Object>> timers = new Yaml().<Map<String, Map<String, Map<String, Object>>>>load(
            Files.readString(configFile())).get("timers");
        // The leading slash is stripped and the line splits at the first |, so the stop command
        // keeps 'say b | c'; the key is lower-cased while name keeps the typed case.
        assertEquals(Map.of("name", "MyTimer", "duration", 5, "startCommand", "say a", "stopCommand", "say b | c"),
            timers.get("mytimer"));
    }

    @Test
    void createRejectsBadInput() {
        assertTrue(type("startstopcreate a 5").contains("Gebruik: /startstopcreate"));
        assertTrue(type("startstopcreate a-b 5 x | y").contains("alleen letters, cijfers en underscores"));
        assertTrue(type("startstopcreate a 0 x | y").contains("tussen 1 en 86400"));
        assertTrue(type("startstopcreate a 86401 x | y").contains("tussen 1 en 86400"));
        assertTrue(type("startstopcreate a vijf x | y").contains("Ongeldig aantal seconden"));
        assertTrue(type("startstopcreate a 5 x y").contains("scheiden met |"));
        assertTrue(type("startstopcreate a 5 x |").contains("mogen niet leeg zijn"));
        // Duplicates match case-insensitively: Dup and dUP share the key dup.
        type("startstopcreate Dup 5 x | y");
        assertTrue(type("startstopcreate dUP 5 x | y").contains("bestaat al"));
        // A count of (1) shows that none of the rejected lines stored a timer.
        assertTrue(type("startstoplist").contains("(1)"));
    }

    @Test
    void runFiresStartNextTickAndStopAfterDuration() {
        // Duration 2 puts the stop 40 ticks after the run: start at tick 1, nothing through tick
        // 39, stop at tick 40.
        type("startstopcreate t 2 say start {player} | say stop {player}");
        assertTrue(type("startstoprun T").contains("is gestart"));
        assertEquals(List.of(), fired);
        ticks(1);
        assertEquals(List.of("say start Console"), fired);
        ticks(38);
        assertEquals(1, fired.size());
        ticks(1);
        assertEquals(List.of("say start Console", "say stop Console"), fired);
        // Disabling while this second run is active fires its stop at once, without another tick.
        type("startstoprun t");
        ticks(1);
        plugin.onDisable();
        assertEquals(List.of("say start Console", "say stop Console"), fired.subList(2, fired.size()));
    }

    @Test
    void runReplacesPlayerWithRunnerName() {
        type("startstopcreate t 1 give {player} | take {player}");
        // A Player sender makes {player} its own name instead of Console.
        Bukkit.dispatchCommand(new Player() {
            @Override
            public String getName() {
                return "Steve";
            }

            @Override
            public void sendMessage(String message) {
                replies.add(message);
            }
        }, "startstoprun t");
        ticks(20);
        assertEquals(List.of("give Steve", "take Steve"), fired);
    }

    @Test
    void runRejectsUnknownAndRunningTimers() {
        assertTrue(type("startstoprun").contains("Gebruik: /startstoprun"));
        assertTrue(type("startstoprun nope").contains("bestaat niet"));
        type("startstopcreate t 1 a | b");
        type("startstoprun t");
        assertTrue(type("startstoprun t").contains("is al bezig"));
        // After 20 ticks the one-second timer has stopped, so it may run again.
        ticks(20);
        assertTrue(type("startstoprun t").contains("is gestart"));
    }

    @Test
    void listShowsEachTimerWithStatus() {
        assertTrue(type("startstoplist").contains("geen timers"));
        type("startstopcreate Busy 1 a | b");
        type("startstopcreate Idle 1 a | b");
        type("startstoprun busy");
        String list = type("startstoplist");
        assertTrue(list.contains("(2)"));
        assertTrue(list.contains("- Busy " + ChatColor.GREEN + "[ACTIEF]"));
        assertTrue(list.contains("- Idle " + ChatColor.GRAY + "[IDLE]"));
    }

    @Test
    void deleteRemovesTimerAndCancelsItsStop() throws Exception {
        assertTrue(type("startstopdelete").contains("Gebruik: /startstopdelete"));
        assertTrue(type("startstopdelete nope").contains("bestaat niet"));
        type("startstopcreate Gone 1 a | b");
        type("startstoprun gone");
        // Deleted before the first tick: the queued start still fires, but the pending stop is
        // cancelled, so only a is recorded.
        assertTrue(type("startstopdelete GONE").contains("is verwijderd"));
        ticks(20);
        assertEquals(List.of("a"), fired);
        assertFalse(Files.readString(configFile()).contains("gone"));
        assertTrue(type("startstoplist").contains("geen timers"));
    }

    @Test
    void reloadReadsFileAndKeepsRunningTimers() throws Exception {
        type("startstopcreate Old 1 a | b");
        type("startstoprun old");
        // The incomplete entry half is left out, as the count (1) shows, and Old is gone from the
        // file while still running.
        Files.writeString(configFile(), "timers:\n  New:\n    name: New\n    duration: 2\n"
            + "    startCommand: c\n    stopCommand: d\n  half:\n    startCommand: e\n");
        assertTrue(type("startstopreload").contains("herladen"));
        String list = type("startstoplist");
        assertTrue(list.contains("(1)") && list.contains("- New"));
        assertTrue(type("startstoprun new").contains("is gestart"));
        ticks(20);
        // a and c fire on tick 1 in the order they were scheduled; Old's stop b still fires at
        // tick 20, and New's stop is not due until tick 40.
        assertEquals(List.of("a", "c", "b"), fired);
    }

    @Test
    void tabCompletesHintsAndNames() {
        type("startstopcreate Alpha 1 a | b");
        type("startstopcreate beta 1 a | b");
        assertEquals(List.of("<naam>"), complete("startstopcreate", ""));
        assertEquals(List.of("<seconden>", "60", "300", "600"), complete("startstopcreate", "x", ""));
        assertEquals(List.of("<start command> | <stop command>"), complete("startstopcreate", "x", "1", ""));
        // Names complete from the lower-cased keys, matched by prefix regardless of case.
        assertEquals(List.of("alpha"), complete("startstoprun", "AL"));
        assertEquals(List.of("beta"), complete("startstopdelete", "b"));
    }
}
