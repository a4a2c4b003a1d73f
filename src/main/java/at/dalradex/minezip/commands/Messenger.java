package at.dalradex.minezip.commands;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

public class Messenger {

	/**
	 * Sends a message from the config, with its & colour codes turned into the game's.
	 * @param message
	 * 		the message to send
	 * @param sender
	 * 		who gets it
	 */
	public static void sendMessage(String message, CommandSender sender) {
		// Only an & followed by a colour or format code is converted; any other & stays as
		// written.
		sender.sendMessage(ChatColor.translateAlternateColorCodes('&', message));
	}
	
}
