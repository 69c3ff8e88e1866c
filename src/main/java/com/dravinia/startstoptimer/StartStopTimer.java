/*
 * Plugin entry point that builds the TimerManager from the saved config on enable and, on disable,
 * fires any stop commands still waiting before writing the timers back.
 */
package com.dravinia.startstoptimer;

import org.bukkit.plugin.java.JavaPlugin;

public class StartStopTimer extends JavaPlugin {
    private static StartStopTimer instance;
    private TimerManager timerManager;
    private CommandHandler commandHandler;

    @Override
    public void onEnable() {
        // The static instance is set first so getInstance works for anything that runs later in
        // startup.
        instance = this;

        // Zorg dat de config bestand bestaat
        saveDefaultConfig();

        // Initialiseer de timer manager
        timerManager = new TimerManager(this);
        // saveDefaultConfig above must run first so that a fresh server has a config file to read.
        timerManager.loadTimers();

        // Registreer commando's
        commandHandler = new CommandHandler(this, timerManager);
        commandHandler.registerCommands();

        getLogger().info("StartStopTimer has been enabled!");
    }

    @Override
    public void onDisable() {
        // Sla alle timers op
        if (timerManager != null) {
            // Stops still waiting are run now, since their delayed tasks would otherwise never
            // fire; the null check covers a disable after enable failed before the manager
            // existed.
            timerManager.runPendingStops();
            timerManager.saveTimers();
        }

        getLogger().info("StartStopTimer has been disabled!");
    }

    public static StartStopTimer getInstance() {
        return instance;
    }

    public TimerManager getTimerManager() {
        return timerManager;
    }
}
