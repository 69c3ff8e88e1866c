// Stand-in for a Bukkit server: loads one plugin, ticks 20 times a second and runs console lines.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public final class StandInServer {
    private StandInServer() {
    }

    // Loads the plugin whose plugin.yml the loader finds, with its data folder under the given
    // folder, registers its commands and enables it.
    @SuppressWarnings("unchecked")
    public static JavaPlugin load(ClassLoader loader, File folder) throws Exception {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        File dataFolder = new File(folder, "plugins/" + name);
        dataFolder.mkdirs();

        Bukkit.scheduler = new BukkitScheduler();
        Bukkit.commands.clear();
        Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.get("commands");
        declared.forEach((command, properties) -> Bukkit.commands.put(command,
            new PluginCommand(command, properties == null ? null : (String) properties.get("usage"))));

        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main"), true, loader)
            .getDeclaredConstructor().newInstance();
        plugin.init(name, dataFolder, Bukkit.commands);
        plugin.onEnable();
        return plugin;
    }

    // Usage: java -jar <this jar> <plugin jar>; "stop" or the end of input disables the plugin.
    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %5$s%n");
        URL jar = new File(args[0]).toURI().toURL();
        ClassLoader loader = new URLClassLoader(new URL[] {jar}, StandInServer.class.getClassLoader());
        JavaPlugin plugin = load(loader, new File("."));

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread console = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            lines.add("stop");
        });
        console.setDaemon(true);
        console.start();

        // One thread runs the due tasks and the typed lines, as a server's main thread does.
        while (true) {
            Bukkit.getScheduler().tick();
            for (String line; (line = lines.poll()) != null; ) {
                if (line.trim().equals("stop")) {
                    plugin.onDisable();
                    return;
                }
                if (!line.isBlank()) Bukkit.dispatchCommand(Bukkit.getConsoleSender(), line);
            }
            Thread.sleep(50);
        }
    }
}
