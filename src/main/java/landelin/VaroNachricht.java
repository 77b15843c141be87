/*
 * Keeps a two-life count for players who die to another player. When a death has a player killer,
 * the listener replaces the death message with a configured, prefixed text. It then moves the
 * victim from the "2Leben" flag to the "1Leben" flag, or from "1Leben" to no flag with a console
 * ban. The flags are booleans in the plugin's config.yml under the player's name. VaroPlugin's
 * register command sets them and its stats command reads them. The listener reaches the plugin
 * through the static VaroPlugin.plugin field.
 */
package landelin;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;

public class VaroNachricht implements Listener
{

	public VaroNachricht(VaroPlugin plugin)
	{
		// Registering here means that constructing the object is enough to start receiving death
		// events.
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
	}
	
	// A player killed by another player loses one life; losing the last one bans them
	@EventHandler
	public void onPlayerTot(PlayerDeathEvent ev)
	{
		Player killed = ev.getEntity().getPlayer();
		Player killer = ev.getEntity().getKiller();
		// Deaths with no player killer keep the server's default message and leave all life flags
		// untouched.
		if(killer != null)
		{
			// Reloading first makes the message and the flags come from config.yml as it is on
			// disk.
			VaroPlugin.plugin.reloadConfig();
			String deathMessage = VaroPlugin.plugin.getConfig().getString("VaroConfig.messages.deathmessage");
			deathMessage = deathMessage.replace("%killed%", killed.getDisplayName());
			deathMessage = deathMessage.replace("%killer%", killer.getDisplayName());
			
			ev.setDeathMessage(ChatColor.AQUA + "[" + ChatColor.GREEN + "Varo" + ChatColor.AQUA + "] " + ChatColor.RED + deathMessage);
			// Example: a registered player has 2Leben true and 1Leben false. The first kill gives
			// false and true, and the second kill gives false and false plus a ban. A name with
			// neither flag gets the message and nothing else.
			if(VaroPlugin.plugin.getConfig().getBoolean("2Leben." + killed.getName()))
			{
	            String lifeLessMessage = VaroPlugin.plugin.getConfig().getString("VaroConfig.messages.lifeless");
	            lifeLessMessage = lifeLessMessage.replace("%killed%", killed.getDisplayName());
	            
	            VaroPlugin.plugin.getServer().broadcastMessage(ChatColor.AQUA + "[" + ChatColor.GREEN + "Varo" + ChatColor.AQUA + "] " + lifeLessMessage);
	            VaroPlugin.plugin.reloadConfig();
				VaroPlugin.plugin.getConfig().set("2Leben." + killed.getName(), false);
				VaroPlugin.plugin.getConfig().set("1Leben." + killed.getName(), true);
				VaroPlugin.plugin.inConfigSpeichern();
			}else
			{
				if(VaroPlugin.plugin.getConfig().getBoolean("1Leben." + killed.getName()))
				{
					VaroPlugin.plugin.reloadConfig();
					VaroPlugin.plugin.getConfig().set("1Leben." + killed.getName(), false);
					VaroPlugin.plugin.saveConfig();
					VaroPlugin.plugin.inConfigSpeichern();
					// The console runs ban with the player's name and the configured "ban" text as
					// the reason.
					VaroPlugin.plugin.getServer().dispatchCommand(VaroPlugin.plugin.getServer().getConsoleSender(), "ban " + killed.getName() + " " + VaroPlugin.plugin.getConfig().getString("VaroConfig.messages.ban"));
		            String loseMessage = VaroPlugin.plugin.getConfig().getString("VaroConfig.messages.losemessage");
		            loseMessage = loseMessage.replace("%killed%", killed.getDisplayName());
		            Bukkit.broadcastMessage(ChatColor.AQUA + "[" + ChatColor.GREEN + "Varo" + ChatColor.AQUA + "] " + ChatColor.GOLD + loseMessage);
				}
			}
		}
	}

}
