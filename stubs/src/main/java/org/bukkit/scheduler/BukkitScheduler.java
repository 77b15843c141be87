// Stand-in of the Bukkit API: runs each task on the server tick its delay names.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler
{
	private record Task(long due, Runnable runnable)
	{
	}

	private final List<Task> tasks = new ArrayList<>();
	private long now;
	private int ids;

	// A delay of 0 runs on the next tick, as a delay of 1 does.
	public int scheduleSyncDelayedTask(JavaPlugin plugin, Runnable runnable, long delay)
	{
		tasks.add(new Task(now + Math.max(delay, 1), runnable));
		return ++ids;
	}

	public void tick()
	{
		now++;
		List<Task> due = new ArrayList<>();
		tasks.removeIf(task -> task.due <= now && due.add(task));
		due.forEach(task -> task.runnable.run());
	}
}
