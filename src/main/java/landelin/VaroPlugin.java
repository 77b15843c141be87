/*
 * Provides the /varo command and the config setup for a game in which registered players get two
 * lives. onEnable registers the death listener, writes the English message defaults, adds the file
 * header and publishes the instance through a static field. The create, start, register, stats and
 * help subcommands work with that config. create locks a world with console region-flag commands,
 * and start reopens it after a ten-second countdown. register writes the life flags and stats
 * reads them. All state lives in config.yml, and the changes made here are saved and then reloaded
 * through inConfigSpeichern.
 */
package landelin;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

public class VaroPlugin extends JavaPlugin
{
	/**
	 * Assigned at the end of onEnable and read by VaroNachricht; it stays null until then.
	 */
	public static VaroPlugin plugin;
	
	public void onEnable()
	{
		new VaroNachricht(this);
		// The defaults are saved into config.yml before configLaden reloads, so every message key
		// survives the reload that replaces the in-memory config.
		englischeStandardwerte();
		configLaden();
		plugin = this;
	}
	
	public void onDisable()
	{
		// Writes whatever is held in memory back to config.yml on shutdown.
		saveConfig();
	}
	
	/**
	 * Reloads from disk and saves again so the header is written at the top of config.yml. Turning
	 * on copyDefaults afterwards only affects later saves.
	 */
	private void configLaden()
	{
	    reloadConfig();
	    getConfig().options().header("VaroPlugin - Config.yml > Be careful when changing things!");
	    saveConfig();
	    getConfig().options().copyDefaults(true);
	}
	
	/*
	 * neue Befehle: /varo create, 
	 * /varo help,
	 * /varo stats, 
	 * /varo register,
	 * /varo start
	 */
	public boolean onCommand(CommandSender p, Command command, String label, String[] args)
	{
		// Any other command name routed to this plugin ends at the final return false.
		if(command.getName().equalsIgnoreCase("varo"))
		{

			//Start Befehl ohne Argumente oder "help"
			if(args.length == 0)
			{
				// Returning true after the hint keeps the server from also printing the command's
				// usage text.
				p.sendMessage(ChatColor.AQUA + "[" + ChatColor.GREEN + "Varo" + ChatColor.AQUA + "] " + ChatColor.RED + "Type " + ChatColor.AQUA + "/varo help" + ChatColor.RED + "!");
				return true;
			}
			// Each subcommand branch needs a matching name and permission, and create and register
			// also need exactly two arguments. A sender who fails any check falls through to
			// return false.
			if(args[0].equalsIgnoreCase("help") && p.hasPermission("varo.help"))
			{
				//Hilfeinfos
				//Commands: /varo create <Weltname>
				// /varo register <Spieler>
				// /varo stats [Spieler]
				// /varo start
				p.sendMessage(ChatColor.AQUA + "[" + ChatColor.GREEN + "Varo" + ChatColor.AQUA + "] " + ChatColor.BLUE + "Varo Help");
				p.sendMessage(ChatColor.GOLD + "   Commands:");
				p.sendMessage(ChatColor.AQUA + "      /varo create <worldname>");
				p.sendMessage(ChatColor.AQUA + "      /varo register <player>");
				p.sendMessage(ChatColor.AQUA + "      /varo stats [player]");
				p.sendMessage(ChatColor.AQUA + "      /varo start");
				p.sendMessage(ChatColor.AQUA + "[" + ChatColor.GREEN + "Varo" + ChatColor.AQUA + "]");
				return true;
			}
			//Create Befehl
			if(args[0].equalsIgnoreCase("create") && p.hasPermission("varo.create") && args.length == 2)
			{
				// Only the __global__ region of the named world is changed, and the name goes into
				// the command text as typed.
				String worldname = args[1];
				// The three commands deny building and PVP and allow invincibility; the start task
				// later reverses all of them.
				getServer().dispatchCommand(getServer().getConsoleSender(), "rg flag __global__ build -w " + worldname + " deny");
				getServer().dispatchCommand(getServer().getConsoleSender(), "rg flag __global__ pvp -w " + worldname + " deny");
				getServer().dispatchCommand(getServer().getConsoleSender(), "region flag __global__ invincible -w " + worldname + " allow");
				// Kept in config.yml for /varo start, which opens this world again.
				getConfig().set("VaroConfig.world", worldname);
				// Saving and reloading puts the world name on disk before the confirmation below
				// reads its message.
				inConfigSpeichern();
				p.sendMessage(ChatColor.AQUA + "[" + ChatColor.GREEN + "Varo" + ChatColor.AQUA + "] " + ChatColor.GOLD + getConfig().getString("VaroConfig.messages.create"));
				return true;
			}
			
			//Stats Befehle
			if(args[0].equalsIgnoreCase("stats") && p.hasPermission("varo.stats"))
			{
				// With a name, lives are looked up under that name exactly as typed. Without one,
				// they are looked up under the sender's name.
				if(args.length == 2)
				{
					//Stats eines bestimmten Spielers anzeigen
					reloadConfig();
					// Only this branch reloads before reading. The own-stats branch uses the
					// in-memory config, which inConfigSpeichern keeps equal to disk after its
					// saves.
					String targetplayer = args[1];

					String headerMessage = getConfig().getString("VaroConfig.messages.stats.header");
					headerMessage = headerMessage.replace("%player%", targetplayer);
					p.sendMessage(ChatColor.AQUA + "[" + ChatColor.GREEN + "Varo" + ChatColor.AQUA + "] " + ChatColor.GREEN + headerMessage);
					// Three outcomes: 2Leben true gives "twolives", otherwise 1Leben true gives
					// "onelife", and otherwise "nolives". The last also covers names never
					// registered, because getBoolean yields false for a missing path. Example:
					// after one death the flags are false and true, so "onelife" is shown.
					if(getConfig().getBoolean("2Leben." + targetplayer))
					{
						String statsMessage = getConfig().getString("VaroConfig.messages.stats.twolives");
						statsMessage = statsMessage.replace("%player%", targetplayer);
						p.sendMessage(ChatColor.AQUA + "[" + ChatColor.GREEN + "Varo" + ChatColor.AQUA + "] " + ChatColor.GREEN + statsMessage);
					}else
					{
						if(getConfig().getBoolean("1Leben." + targetplayer))
						{
							String statsMessage = getConfig().getString("VaroConfig.messages.stats.onelife");
							statsMessage = statsMessage.replace("%player%", targetplayer);
							p.sendMessage(ChatColor.AQUA + "[" + ChatColor.GREEN + "Varo" + ChatColor.AQUA + "] " + ChatColor.GREEN + statsMessage);
						}else
						{
							String statsMessage = getConfig().getString("VaroConfig.messages.stats.nolives");
							statsMessage = statsMessage.replace("%player%", targetplayer);
							p.sendMessage(ChatColor.AQUA + "[" + ChatColor.GREEN + "Varo" + ChatColor.AQUA + "] " + ChatColor.GREEN + statsMessage);
						}
					}
					return true;
				}else
				{
					//Eigene Stats anzeigen
					String targetplayer = p.getName();
					
					String headerMessage = getConfig().getString("VaroConfig.messages.stats.header");
					headerMessage = headerMessage.replace("%player%", targetplayer);
					p.sendMessage(ChatColor.AQUA + "[" + ChatColor.GREEN + "Varo" + ChatColor.AQUA + "] " + ChatColor.GREEN + headerMessage);
					// The sender's own name is used in the same way whether it is a player or the
					// console.
					if(getConfig().getBoolean("2Leben." + targetplayer))
					{
						String statsMessage = getConfig().getString("VaroConfig.messages.stats.twolives");
						statsMessage = statsMessage.replace("%player%", targetplayer);
						p.sendMessage(ChatColor.AQUA + "[" + ChatColor.GREEN + "Varo" + ChatColor.AQUA + "] " + ChatColor.GREEN + statsMessage);
					}else
					{
						if(getConfig().getBoolean("1Leben." + targetplayer))
						{
							String statsMessage = getConfig().getString("VaroConfig.messages.stats.onelife");
							statsMessage = statsMessage.replace("%player%", targetplayer);
							p.sendMessage(ChatColor.AQUA + "[" + ChatColor.GREEN + "Varo" + ChatColor.AQUA + "] " + ChatColor.GREEN + statsMessage);
						}else
						{
							String statsMessage = getConfig().getString("VaroConfig.messages.stats.nolives");
							statsMessage = statsMessage.replace("%player%", targetplayer);
							p.sendMessage(ChatColor.AQUA + "[" + ChatColor.GREEN + "Varo" + ChatColor.AQUA + "] " + ChatColor.GREEN + statsMessage);
						}
					}
					return true;
				}
			}
			
			
			//Register Befehle
			if(args[0].equalsIgnoreCase("register") && p.hasPermission("varo.register") && args.length == 2)
			{
				// The name is stored exactly as typed, so it must match the player's name for the
				// death listener to find it.
				String playername = args[1];
				// Setting both flags resets any earlier state, so registering a player again after
				// a death restores two lives.
				getConfig().set("2Leben." + playername, true);
				getConfig().set("1Leben." + playername, false);
				String registerMessage = getConfig().getString("VaroConfig.messages.register");
				registerMessage = registerMessage.replace("%player%", playername);
				p.sendMessage(ChatColor.AQUA + "[" + ChatColor.GREEN + "Varo" + ChatColor.AQUA + "] " + ChatColor.GOLD + registerMessage);
				// Saved after the reply, so the reply text comes from the config before the save
				// and reload.
				inConfigSpeichern();
				return true;
			}
			
			//Start Befehl
			if(args[0].equalsIgnoreCase("start") && p.hasPermission("varo.start"))
			{
				// All eleven tasks are queued at once on the main thread, 20 ticks apart. At the
				// normal 20 ticks per second that is one second each: delay 0 says 10s, 180 says
				// 1s, and 200 starts the game. Every task reads the countdown text when it runs,
				// not when it is queued.
				Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() 
				{
					public void run() 
					{
						Bukkit.broadcastMessage(ChatColor.AQUA + "[" + ChatColor.GREEN + "Varo" + ChatColor.AQUA + "] " + ChatColor.RED + getConfig().getString("VaroConfig.messages.start.countdown") + " 10s!");
					}
				}, 0);
				
				Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() 
				{
					public void run() 
					{
						Bukkit.broadcastMessage(ChatColor.AQUA + "[" + ChatColor.GREEN + "Varo" + ChatColor.AQUA + "] " + ChatColor.RED + getConfig().getString("VaroConfig.messages.start.countdown") + " 9s!");
					}
				}, 20L);
				
				Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() 
				{
					public void run() 
					{
						Bukkit.broadcastMessage(ChatColor.AQUA + "[" + ChatColor.GREEN + "Varo" + ChatColor.AQUA + "] " + ChatColor.RED + getConfig().getString("VaroConfig.messages.start.countdown") + " 8s!");
					}
				}, 40L);
				
				Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() 
				{
					public void run() 
					{
						Bukkit.broadcastMessage(ChatColor.AQUA + "[" + ChatColor.GREEN + "Varo" + ChatColor.AQUA + "] " + ChatColor.RED + getConfig().getString("VaroConfig.messages.start.countdown") + " 7s!");
					}
				}, 60L);
				
				Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() 
				{
					public void run() 
					{
						Bukkit.broadcastMessage(ChatColor.AQUA + "[" + ChatColor.GREEN + "Varo" + ChatColor.AQUA + "] " + ChatColor.RED + getConfig().getString("VaroConfig.messages.start.countdown") + " 6s!");
					}
				}, 80L);
				
				Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() 
				{
					public void run() 
					{
						Bukkit.broadcastMessage(ChatColor.AQUA + "[" + ChatColor.GREEN + "Varo" + ChatColor.AQUA + "] " + ChatColor.RED + getConfig().getString("VaroConfig.messages.start.countdown") + " 5s!");
					}
				}, 100L);
				
				Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() 
				{
					public void run() 
					{
						Bukkit.broadcastMessage(ChatColor.AQUA + "[" + ChatColor.GREEN + "Varo" + ChatColor.AQUA + "] " + ChatColor.RED + getConfig().getString("VaroConfig.messages.start.countdown") + " 4s!");
					}
				}, 120L);
				
				Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() 
				{
					public void run() 
					{
						Bukkit.broadcastMessage(ChatColor.AQUA + "[" + ChatColor.GREEN + "Varo" + ChatColor.AQUA + "] " + ChatColor.RED + getConfig().getString("VaroConfig.messages.start.countdown") + " 3s!");
					}
				}, 140L);
				
				Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() 
				{
					public void run() 
					{
						Bukkit.broadcastMessage(ChatColor.AQUA + "[" + ChatColor.GREEN + "Varo" + ChatColor.AQUA + "] " + ChatColor.RED + getConfig().getString("VaroConfig.messages.start.countdown") + " 2s!");
					}
				}, 160L);
				
				Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() 
				{
					public void run() 
					{
						Bukkit.broadcastMessage(ChatColor.AQUA + "[" + ChatColor.GREEN + "Varo" + ChatColor.AQUA + "] " + ChatColor.RED + getConfig().getString("VaroConfig.messages.start.countdown") + " 1s!");
					}
				}, 180L);
				
				// At 200 ticks building and PVP open and invincibility ends in the world that
				// /varo create was given last, or in "world" if it never ran.
				Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() 
				{
					public void run() 
					{
						Bukkit.broadcastMessage(ChatColor.AQUA + "[" + ChatColor.GREEN + "Varo" + ChatColor.AQUA + "] " + ChatColor.RED + getConfig().getString("VaroConfig.messages.start.start"));
						String worldname = getConfig().getString("VaroConfig.world", "world");
						// These three commands undo the ones from /varo create: building and PVP
						// are allowed again and invincibility is denied.
						getServer().dispatchCommand(getServer().getConsoleSender(), "rg flag __global__ build -w " + worldname + " allow");
						getServer().dispatchCommand(getServer().getConsoleSender(), "rg flag __global__ pvp -w " + worldname + " allow");
						getServer().dispatchCommand(getServer().getConsoleSender(), "region flag __global__ invincible -w " + worldname + " deny");
					}
				}, 200L);
				return true;
			}
		}
		// Reached by unknown commands, unknown subcommands, missing permissions or wrong argument
		// counts.
		return false;
	}
	
	/**
	 * Saves the in-memory config to config.yml and then reloads it, so later reads see exactly
	 * what is on disk. Used after life flags or the world name change.
	 */
	public void inConfigSpeichern()
	{
			this.saveConfig();
			this.reloadConfig();
	}

	/**
	 * addDefault never overwrites a value already in the file. With copyDefaults on, saveConfig
	 * writes only the missing keys, so edited texts are kept. The %player%, %killed% and %killer%
	 * placeholders are replaced by the code that reads each message.
	 */
	public void englischeStandardwerte() {
		reloadConfig();
		getConfig().addDefault("VaroConfig.messages.start.countdown", "The game starts in");
		getConfig().addDefault("VaroConfig.messages.start.start", "The game starts!");
		getConfig().addDefault("VaroConfig.messages.register", "You have registered %player% successfully!");
		getConfig().addDefault("VaroConfig.messages.create", "The world has been configured for the Varo Event! Building and PVP is denied and Invincibility is allowed until the game starts with /varo start!");
		getConfig().addDefault("VaroConfig.messages.stats.header", "Show stats from %player%:");
		getConfig().addDefault("VaroConfig.messages.stats.twolives", "The player %player% has two lives left!");
		getConfig().addDefault("VaroConfig.messages.stats.onelife", "The player %player% has one life left!");
		getConfig().addDefault("VaroConfig.messages.stats.nolives", "The player %player% has no lives left or didn't join the Varo game!");
		getConfig().addDefault("VaroConfig.messages.deathmessage", "The player %killed% has been killed by %killer%!");
		getConfig().addDefault("VaroConfig.messages.lifeless", "The player %killed% has a life less!");
        // Used as the ban reason when a player loses the last life.
        getConfig().addDefault("VaroConfig.messages.ban", "You have no lives left.");
        getConfig().addDefault("VaroConfig.messages.losemessage", "The player %killed% has lost the game, because he has no lives left!");
        getConfig().options().copyDefaults(true);
        saveConfig();
	}
	
	
}
