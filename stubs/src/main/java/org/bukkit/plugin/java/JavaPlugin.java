// Stand-in for the Bukkit API: a plugin with its commands and its config.yml.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin {
    private String name;
    private File dataFolder;
    private Map<String, PluginCommand> commands;
    private Map<String, Object> config;

    // Called by the stand-in server before onEnable.
    public void init(String name, File dataFolder, Map<String, PluginCommand> commands) {
        this.name = name;
        this.dataFolder = dataFolder;
        this.commands = commands;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public Logger getLogger() {
        return Logger.getLogger(name);
    }

    // Null for a command that plugin.yml does not declare.
    public PluginCommand getCommand(String name) {
        return commands.get(name);
    }

    private File configFile() {
        return new File(dataFolder, "config.yml");
    }

    // Copies the config.yml inside the plugin jar when the data folder has none yet.
    public void saveDefaultConfig() {
        if (configFile().exists()) return;
        // A jar without config.yml gives a NullPointerException here, where Bukkit throws
        // IllegalArgumentException.
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            Files.copy(in, configFile().toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public ConfigurationSection getConfig() {
        if (config == null) reloadConfig();
        return new ConfigurationSection(config);
    }

    /**
     * Unlike Bukkit, which also sets the jar's config.yml as defaults, this stub reads only the
     * data folder's file; a missing or empty file gives an empty map.
     */
    public void reloadConfig() {
        config = null;
        if (configFile().exists()) {
            try (Reader in = Files.newBufferedReader(configFile().toPath())) {
                config = new Yaml().load(in);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        if (config == null) config = new LinkedHashMap<>();
    }

    public void saveConfig() {
        if (config == null) reloadConfig();
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        try (Writer out = Files.newBufferedWriter(configFile().toPath())) {
            new Yaml(options).dump(config, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
