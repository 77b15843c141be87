// Stand-in of the Bukkit API: a player's death, with the message the server shows for it.
package org.bukkit.event.entity;

import org.bukkit.entity.Player;

public class PlayerDeathEvent
{
	private final Player player;
	private String deathMessage;

	public PlayerDeathEvent(Player player, String deathMessage)
	{
		this.player = player;
		this.deathMessage = deathMessage;
	}

	public Player getEntity()
	{
		return player;
	}

	public String getDeathMessage()
	{
		return deathMessage;
	}

	public void setDeathMessage(String deathMessage)
	{
		this.deathMessage = deathMessage;
	}
}
