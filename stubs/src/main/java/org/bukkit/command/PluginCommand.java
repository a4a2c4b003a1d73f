package org.bukkit.command;

import java.util.List;

/**
 * Stand-in for the game server's plug-in command: runs and completes through its executor.
 */
public class PluginCommand extends Command {
	private CommandExecutor executor;

	public void setExecutor(CommandExecutor executor) {
		this.executor = executor;
	}

	public boolean execute(CommandSender sender, String label, String[] args) {
		// Skips Bukkit's plugin.yml permission check.
		return executor.onCommand(sender, this, label, args);
	}

	/**
	 * Completes through the executor when it is a TabCompleter.
	 */
	public List<String> tabComplete(CommandSender sender, String label, String[] args) {
		return executor instanceof TabCompleter ? ((TabCompleter) executor).onTabComplete(sender, this, label, args) : List.of();
	}
}
