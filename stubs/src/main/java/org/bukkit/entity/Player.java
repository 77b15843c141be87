// Stand-in of the Bukkit API: a player known by name to the stand-in server, which prints what
// the player is sent and gives the permissions of an operator.
package org.bukkit.entity;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender
{
	private final Server server;
	private final String name;
	private final Player killer;

	public Player(Server server, String name, Player killer)
	{
		this.server = server;
		this.name = name;
		this.killer = killer;
	}

	public void sendMessage(String message)
	{
		server.print(name, message);
	}

	public boolean hasPermission(String permission)
	{
		return server.isOp(name);
	}

	public String getName()
	{
		return name;
	}

	// The name unless a "nick" console line gave another.
	public String getDisplayName()
	{
		return server.getDisplayName(name);
	}

	public Player getPlayer()
	{
		return this;
	}

	public Player getKiller()
	{
		return killer;
	}
}
