// Stand-in for the Bukkit API: a tick counter that runs the tasks that are due.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;

    BukkitTask schedule(Runnable runnable, long delay) {
        BukkitTask task = new BukkitTask(runnable, currentTick + delay);
        tasks.add(task);
        return task;
    }

    /**
     * plugin is ignored here, while Bukkit refuses a disabled plugin.
     */
    public BukkitTask runTask(JavaPlugin plugin, Runnable runnable) {
        return schedule(runnable, 1);
    }

    // Advances one tick and runs each task that is due and not cancelled.
    public void tick() {
        currentTick++;
        for (BukkitTask task : new ArrayList<>(tasks)) {
            if (task.cancelled || task.dueTick <= currentTick) {
                tasks.remove(task);
                if (!task.cancelled) task.runnable.run();
            }
        }
    }
}
