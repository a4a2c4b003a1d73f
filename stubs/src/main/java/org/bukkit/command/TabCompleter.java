package org.bukkit.command;

import java.util.List;

/**
 * Stand-in for the game server's tab completion handler.
 */
public interface TabCompleter {
	List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args);
}
