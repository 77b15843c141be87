// Stand-in of a Bukkit server, not a Minecraft one: no world, no network. It loads one plug-in
// from its jar (or classes folder) and plugin.yml, runs 20 ticks a second and reads console lines.
// Commands for other plug-ins, such as WorldGuard's region flags, are only printed.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server
{
	private final File folder;
	private final PrintStream out;
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final PluginManager pluginManager = new PluginManager();
	private final Set<String> ops = new HashSet<>();
	private final Map<String, String> bans = new HashMap<>();
	private final Map<String, String> usages = new HashMap<>();
	private final Map<String, String> displayNames = new HashMap<>();
	private final CommandSender console = new CommandSender()
	{
		public void sendMessage(String message)
		{
			print("console", message);
		}

		public boolean hasPermission(String permission)
		{
			return true;
		}

		public String getName()
		{
			return "CONSOLE";
		}
	};
	private JavaPlugin plugin;
	private boolean running = true;

	public Server(File folder, PrintStream out)
	{
		this.folder = folder;
		this.out = out;
		Bukkit.server = this;
	}

	@SuppressWarnings("unchecked")
	public void load(File jar) throws Exception
	{
		URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
		Map<String, Object> description;
		try(InputStream in = loader.findResource("plugin.yml").openStream())
		{
			description = new Yaml().load(in);
		}
		Map<String, Map<String, String>> commands = (Map<String, Map<String, String>>) description.getOrDefault("commands", Map.of());
		// Only each command's usage is read from plugin.yml; a permission or aliases set there are
		// ignored here, while Bukkit checks the permission before onCommand runs and accepts the
		// aliases.
		commands.forEach((name, command) -> usages.put(name.toLowerCase(), command == null ? null : command.get("usage")));
		plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(this, new File(folder, "plugins/" + description.get("name")));
		plugin.onEnable();
	}

	public void print(String who, String message)
	{
		out.println("[" + who + "] " + message.replaceAll("\u00a7.", ""));
	}

	public boolean isOp(String name)
	{
		return ops.contains(name);
	}

	public String getDisplayName(String name)
	{
		return displayNames.getOrDefault(name, name);
	}

	public BukkitScheduler getScheduler()
	{
		return scheduler;
	}

	public PluginManager getPluginManager()
	{
		return pluginManager;
	}

	public CommandSender getConsoleSender()
	{
		return console;
	}

	/**
	 * Only prints once under [broadcast] and returns nothing, unlike Bukkit, whose
	 * broadcastMessage sends the message to online players and returns how many received it.
	 */
	public void broadcastMessage(String message)
	{
		print("broadcast", message);
	}

	public boolean dispatchCommand(CommandSender sender, String line)
	{
		String[] words = line.trim().split(" +");
		String label = words[0].toLowerCase();
		if(usages.containsKey(label))
		{
			if(!plugin.onCommand(sender, new Command(label), words[0], Arrays.copyOfRange(words, 1, words.length)) && usages.get(label) != null)
			{
				sender.sendMessage(usages.get(label).replace("<command>", words[0]));
			}
			return true;
		}
		// A command the plug-in does not declare is printed and reported as handled here, unlike
		// Bukkit, where dispatchCommand returns false when no command matches; a ban line is also
		// recorded so that later lines from that player are refused.
		print("command", line);
		if(label.equals("ban") && words.length > 1)
		{
			String[] ban = line.trim().split(" +", 3);
			bans.put(ban[1], ban.length > 2 ? ban[2] : "Banned");
		}
		return true;
	}

	// One console line: "NAME: /command", "op NAME", "nick NAME DISPLAYNAME", "death NAME [KILLER]",
	// "stop", or a command run as the console.
	public void console(String line)
	{
		String[] words = line.trim().split(" +");
		try
		{
			if(words[0].endsWith(":") && words.length > 1 && words[1].startsWith("/"))
			{
				String name = words[0].substring(0, words[0].length() - 1);
				if(bans.containsKey(name))
				{
					print(name, "Refused, you are banned: " + bans.get(name));
				}else
				{
					dispatchCommand(new Player(this, name, null), line.substring(line.indexOf('/') + 1));
				}
			}else if(words[0].equals("op") && words.length == 2)
			{
				ops.add(words[1]);
			}else if(words[0].equals("nick") && words.length == 3)
			{
				displayNames.put(words[1], words[2]);
			}else if(words[0].equals("death") && words.length > 1)
			{
				Player killer = words.length > 2 ? new Player(this, words[2], null) : null;
				PlayerDeathEvent event = new PlayerDeathEvent(new Player(this, words[1], killer), words[1] + (killer == null ? " died" : " was slain by " + words[2]));
				pluginManager.callEvent(event);
				print("death", event.getDeathMessage());
			}else if(line.trim().equals("stop"))
			{
				running = false;
				plugin.onDisable();
			}else
			{
				dispatchCommand(console, line);
			}
		}catch(Exception e)
		{
			print("error", line + ": " + (e.getCause() != null ? e.getCause() : e));
		}
	}

	public void tick(int ticks)
	{
		for(int i = 0; i < ticks; i++)
		{
			scheduler.tick();
		}
	}

	// Usage: java org.bukkit.Server <plug-in jar>; the plug-in's data folder is under plugins/ here.
	public static void main(String[] args) throws Exception
	{
		Server server = new Server(new File("."), System.out);
		server.load(new File(args[0]));
		BlockingQueue<String> lines = new LinkedBlockingQueue<>();
		Thread reader = new Thread(() ->
		{
			try(BufferedReader in = new BufferedReader(new InputStreamReader(System.in)))
			{
				for(String line; (line = in.readLine()) != null;)
				{
					lines.add(line);
				}
			}catch(Exception e)
			{
			}
			lines.add("stop");
		});
		reader.setDaemon(true);
		reader.start();
		while(server.running)
		{
			server.tick(1);
			Thread.sleep(50);
			for(String line; server.running && (line = lines.poll()) != null;)
			{
				server.console(line);
			}
		}
	}
}
